/*
 * Keeps each side's remaining milliseconds and move count: moveMade charges a side and refills it
 * at each control, and moveBudget splits its time over the moves to go.
 */
package chess.engine;

/**
 * The game's time control: time in milliseconds for a number of moves, plus an increment per
 * move. Each side's clock runs while it is to move.
 */
public class NextScreen {
    public int time;
    public int moves;
    public int increment;
    private final int[] remaining = new int[2];
    private final int[] movesPlayed = new int[2];

    public void setup(int time, int moves, int increment) {
        this.time = time;
        this.moves = moves;
        this.increment = increment;
        reset();
    }

    public void reset() {
        remaining[0] = remaining[1] = time;
        movesPlayed[0] = movesPlayed[1] = 0;
    }

    public int getRemainingTime(boolean white) {
        return remaining[white ? 0 : 1];
    }

    /** A side finished a move that took elapsed milliseconds. */
    public void moveMade(boolean white, long elapsed) {
        int side = white ? 0 : 1;
        // Time spent is taken off and floored at 0 before the increment is added, so an overrun
        // still gets the increment.
        remaining[side] = (int) Math.max(0, remaining[side] - elapsed) + increment;
        movesPlayed[side]++;
        // Every moves-th move adds a fresh period: with 40, after the 40th, 80th and so on; 0
        // means a single period.
        if (moves > 0 && movesPlayed[side] % moves == 0) {
            remaining[side] += time;
        }
    }

    /** The time a side may spend on its next move: its share of the time to the next control. */
    public int moveBudget(boolean white) {
        int side = white ? 0 : 1;
        // With no move count, 30 moves to go are assumed. Example: 40 per control, 10 played,
        // 200000 left gives 200000 / 30 = 6666 plus the increment.
        int movesToGo = moves > 0 ? moves - movesPlayed[side] % moves : 30;
        return remaining[side] / Math.max(1, movesToGo) + increment;
    }
}
