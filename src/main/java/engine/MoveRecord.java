/*
 * One record serves one doMove/undoMove pair; it can be reused only after the move is undone.
 */
package engine;

/**
 * What Position.doMove overwrites, kept so that undoMove can restore it.
 */
public class MoveRecord {
    public int capturedPiece;
    public int captureSquare;
    public int castleMask;
    public int epSquare;
    public int halfMoveClock;
}
