package gamestore;

import com.badlogic.gdx.utils.Array;

/**
 * The int field mode and getMode() are unrelated: getMode() returns the tag list.
 */
public class TagInfo {
    public String description;
    public Array<String> tags;
    public String title;

    public int mode;

	public String subtitle;
    
    public Array<String> getMode() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

    /**
     * Lowercases, then splits on single spaces. Two spaces in a row add an empty tag, and
     * duplicates are kept.
     */
    public void addTags(String text) {
        String[] words = text.toLowerCase().split(" ");
        this.tags.addAll(words);
    }

	public TagInfo() {
		super();
		this.tags = new Array<String>();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}
    
}
