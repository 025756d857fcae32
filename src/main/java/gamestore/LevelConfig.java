package gamestore;

public class LevelConfig {
	public String startFen;
	public int opponentLevel;
	public int timeLimit;
	public int handicap;
	public int nodeLimit;

	/**
	 * Defaults: the standard chess starting position in FEN, level 1, 600 time limit, no handicap,
	 * 110000 nodes.
	 */
	public LevelConfig() {
		super();
		this.startFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		this.opponentLevel = 1;
		this.timeLimit = 600;
		this.handicap = 0;
		this.nodeLimit = 110000;
	}

	public String getStartFen() {
		return this.startFen;
	}

	public int getHandicap() {
		return this.handicap;
	}

	public int getTimeLimit() {
		return this.timeLimit;
	}

	public int getNodeLimit() {
		return this.nodeLimit;
	}

	public void setOpponentLevel(int opponentLevel) {
		this.opponentLevel = opponentLevel;
	}

	public void setStartFen(String startFen) {
		this.startFen = startFen;
	}

	public void setHandicap(int handicap) {
		this.handicap = handicap;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public void setNodeLimit(int nodeLimit) {
		this.nodeLimit = nodeLimit;
	}
}
