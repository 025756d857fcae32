/*
 * Game mode constants and the test of which sides a person plays.
 */
package chess.api;

/**
 * The game mode: who plays which side.
 */
public class Engine {
    public static final int HUMAN_WHITE = 1;
    public static final int HUMAN_BLACK = 2;
    public static final int TWO_PLAYERS = 3;

    public final int mode;

    public Engine(int mode) {
        this.mode = mode;
    }

    /** Whether a person moves for the given side. */
    public boolean humanPlays(boolean white) {
        // Example: with HUMAN_BLACK and white true, false is compared to true, so the engine plays
        // white.
        return mode == TWO_PLAYERS || (mode == HUMAN_WHITE) == white;
    }
}
