/*
 * Holds the settings of one game: the start position FEN, opponent level, strength, which side is
 * played and the think time. These are public fields with getters and setters.
 */
package gamestore;

public class LevelConfig {
	public String startFen;
	public int opponentLevel;
	public int strength;
	public int playAs;
	public int thinkTime;

	/**
	 * Defaults: the standard chess starting position in FEN, level 1, strength 600, playing
	 * white, think time 110000.
	 */
	public LevelConfig() {
		super();
		// The same text as Squares.START_FEN.
		this.startFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		this.opponentLevel = 1;
		this.strength = 600;
		this.playAs = 0;
		this.thinkTime = 110000;
	}

	public String getStartFen() {
		return this.startFen;
	}

	public int getPlayAs() {
		return this.playAs;
	}

	public int getStrength() {
		return this.strength;
	}

	public int getThinkTime() {
		return this.thinkTime;
	}

	public void setOpponentLevel(int opponentLevel) {
		this.opponentLevel = opponentLevel;
	}

	public void setStartFen(String startFen) {
		this.startFen = startFen;
	}

	public void setPlayAs(int playAs) {
		this.playAs = playAs;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void setThinkTime(int thinkTime) {
		this.thinkTime = thinkTime;
	}
}
