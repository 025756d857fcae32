/*
 * Decides whether a game is over from its current position and the positions before it. No moves
 * means mate or stalemate; otherwise repetition, the fifty-move rule and material that can't mate
 * are checked in that order, and ALIVE is returned if none applies.
 */
package chess.engine;

import engine.MoveRules;

import java.util.List;

/**
 * How a game stands.
 */
public class GameStatus {
    public enum Outcome {
        ALIVE,
        /** White mates. */
        WHITE_MATE,
        /** Black mates. */
        BLACK_MATE,
        /** White is to move and has no move, not in check. */
        WHITE_STALEMATE,
        BLACK_STALEMATE,
        DRAW_REP,
        DRAW_50,
        DRAW_NO_MATE,
        DRAW_AGREE
    }

    private GameStatus() {
    }

    /**
     * The outcome of the position reached after the given earlier positions of the game (the
     * current one last).
     */
    public static Outcome of(Position pos, List<Position> history) {
        // Checked first, so a mate on the hundredth half-move or on a third repetition is still
        // reported as mate.
        if (MoveRules.rules.pseudoMoves(pos).isEmpty()) {
            if (MoveRules.isInCheck(pos)) {
                // The side to move is the one mated: white to move and in check gives BLACK_MATE.
                return pos.whiteToMove ? Outcome.BLACK_MATE : Outcome.WHITE_MATE;
            }
            return pos.whiteToMove ? Outcome.WHITE_STALEMATE : Outcome.BLACK_STALEMATE;
        }
        int repeats = 0;
        for (Position earlier : history) {
            // history ends with pos itself, so 3 means it has now occurred three times;
            // Position.equals ignores the clocks.
            if (earlier.equals(pos)) {
                repeats++;
            }
        }
        if (repeats >= 3) {
            return Outcome.DRAW_REP;
        }
        if (pos.halfMoveClock >= 100) {
            return Outcome.DRAW_50;
        }
        if (!canMate(pos)) {
            return Outcome.DRAW_NO_MATE;
        }
        return Outcome.ALIVE;
    }

    /** False for bare kings, a lone minor piece, or bishops all on squares of one colour. */
    private static boolean canMate(Position pos) {
        int minors = 0;
        int knights = 0;
        int bishopColors = 0;
        for (int sq = 0; sq < 64; sq++) {
            int kind = PieceColors.withColor(pos.pieceAt(sq), true);
            if (kind == PieceColors.WQUEEN || kind == PieceColors.WROOK || kind == PieceColors.WPAWN) {
                return true;
            }
            if (kind == PieceColors.WKNIGHT) {
                minors++;
                knights++;
            } else if (kind == PieceColors.WBISHOP) {
                minors++;
                bishopColors |= 1 << ((Position.row(sq) + Position.col(sq)) & 1);
            }
        }
        // Pieces of both sides count together: with no queen, rook or pawn, mate needs two minors
        // including a knight, or bishops on both square colours.
        return minors > 1 && (knights > 0 || bishopColors == 3);
    }
}
