package gamestore;

import com.badlogic.gdx.utils.Array;

/**
 * One course lesson, a row of data/tutorial.csv: its id, start FEN, destination squares (the
 * "des" column), tip note and title.
 */
public class TagInfo {
    public String title;
    public Array<String> destinations;
    public String fen;

    public int id;

	public String note;
    
    public Array<String> getDestinations() {
		return destinations;
	}

	public String getFen() {
		return fen;
	}

	public String getNote() {
		return note;
	}

	public String getTitle() {
		return title;
	}

    /**
     * Lowercases, then splits on single spaces. Two spaces in a row add an empty entry, and
     * duplicates are kept.
     */
    public void addDestinations(String text) {
        String[] words = text.toLowerCase().split(" ");
        this.destinations.addAll(words);
    }

	public TagInfo() {
		super();
		this.destinations = new Array<String>();
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setTitle(String title) {
		this.title = title;
	}
    
}
