/*
 * Holds a mutable board that doMove changes in place and undoMove restores, given the same Move
 * and the MoveRecord doMove filled, so moves must be undone in reverse order. The record carries
 * what the board can't rebuild: castling rights, en passant square, half-move clock, and the
 * captured piece with its square. equals and hashCode leave out the clocks, so repetition checks
 * compare only what decides the moves.
 */
package chess.engine;

import java.util.Arrays;

import engine.MoveRecord;
import engine.Squares;

/**
 * A chess position: the 64 squares (a1 = 0, b1 = 1, a2 = 8), the side to move, castling rights,
 * the en passant square and the move clocks.
 */
public class Position {
    /**
     * Bits of castleMask; castleLoss clears them when a king or rook leaves its start square or is
     * taken there.
     */
    public static final int CASTLE_WHITE_KING = 1, CASTLE_WHITE_QUEEN = 2, CASTLE_BLACK_KING = 4, CASTLE_BLACK_QUEEN = 8;

    private final int[] squares = new int[64];
    public boolean whiteToMove = true;
    public int castleMask;
    /** The square a pawn passed over in a double step, when an enemy pawn could take it; else -1. */
    public int epSquare = -1;
    /**
     * Half-moves since the last pawn move or capture; 100 meets the fifty-move rule.
     */
    public int halfMoveClock;
    /** The full move number, starting at 1 and rising after each black move. */
    public int moveNumber = 1;

    /** An empty board, white to move. */
    public Position() {
    }

    public Position(Position other) {
        // The board is copied element by element, so the copy and the original change
        // independently.
        System.arraycopy(other.squares, 0, squares, 0, 64);
        whiteToMove = other.whiteToMove;
        castleMask = other.castleMask;
        epSquare = other.epSquare;
        halfMoveClock = other.halfMoveClock;
        moveNumber = other.moveNumber;
    }

    /**
     * A square is row * 8 + col, so e4 = 28 has row 3 and col 4.
     */
    public static int row(int square) {
        return square >> 3;
    }

    public static int col(int square) {
        return square & 7;
    }

    public static int squareAt(int row, int col) {
        return row * 8 + col;
    }

    public int pieceAt(int square) {
        return squares[square];
    }

    public void setPiece(int square, int piece) {
        squares[square] = piece;
    }

    public void setWhiteToMove(boolean white) {
        whiteToMove = white;
    }

    /** The king's square of the given side, or -1 when it has none. */
    public int findKingSquare(boolean white) {
        int king = white ? PieceColors.WKING : PieceColors.BKING;
        for (int sq = 0; sq < 64; sq++) {
            if (squares[sq] == king) {
                return sq;
            }
        }
        return -1;
    }

    /** How many pieces stand on the board, kings and pawns included. */
    public int pieceCount() {
        int count = 0;
        for (int piece : squares) {
            if (piece != PieceColors.EMPTY) {
                count++;
            }
        }
        return count;
    }

    public void doMove(Move move, MoveRecord record) {
        int piece = squares[move.from];
        int pawn = whiteToMove ? PieceColors.WPAWN : PieceColors.BPAWN;
        // Saved before any change so undoMove can put them back.
        record.castleMask = castleMask;
        record.epSquare = epSquare;
        record.halfMoveClock = halfMoveClock;
        // Defaults to the target square; an en passant capture moves it just below.
        record.captureSquare = move.to;
        record.capturedPiece = squares[move.to];

        // A pawn moving onto an empty en passant square captures the pawn one rank behind: white
        // e5 takes on d6 (43) and removes the pawn on d5 (35).
        if (piece == pawn && move.to == epSquare && squares[move.to] == PieceColors.EMPTY) {
            record.captureSquare = move.to + (whiteToMove ? -8 : 8);
            record.capturedPiece = squares[record.captureSquare];
            squares[record.captureSquare] = PieceColors.EMPTY;
        }
        // Runs before the king is placed, while the rook still stands in its corner.
        moveCastlingRook(piece, move, false);
        // A promotion places kind, already coloured for the mover, in place of the pawn.
        squares[move.to] = move.kind != 0 ? move.kind : piece;
        squares[move.from] = PieceColors.EMPTY;

        // Leaving or landing on a king or rook start square drops the matching rights, which
        // covers king moves, rook moves and rook captures.
        castleMask &= ~(castleLoss(move.from) | castleLoss(move.to));
        epSquare = -1;
        // Set only when an enemy pawn stands beside the landing square, so positions differ by it
        // only when the capture is possible. Example: e2 (12) to e4 (28) beside a black pawn on d4
        // gives 20, e3.
        if (piece == pawn && Math.abs(move.to - move.from) == 16 && enemyPawnBeside(move.to, pawn)) {
            epSquare = (move.from + move.to) / 2;
        }
        halfMoveClock = (piece == pawn || record.capturedPiece != PieceColors.EMPTY) ? 0 : halfMoveClock + 1;
        if (!whiteToMove) {
            moveNumber++;
        }
        whiteToMove = !whiteToMove;
    }

    public void undoMove(Move move, MoveRecord record) {
        // The turn flips back first so whiteToMove names the side that made the move.
        whiteToMove = !whiteToMove;
        if (!whiteToMove) {
            moveNumber--;
        }
        int piece = squares[move.to];
        if (move.kind != 0) {
            // A promoted piece goes back as the mover's pawn.
            piece = whiteToMove ? PieceColors.WPAWN : PieceColors.BPAWN;
        }
        squares[move.from] = piece;
        // The target is cleared before the captured piece returns: for a normal capture
        // captureSquare is the target, for en passant the square behind it.
        squares[move.to] = PieceColors.EMPTY;
        squares[record.captureSquare] = record.capturedPiece;
        // piece is the king for a castling move, so its rook goes back to the corner.
        moveCastlingRook(piece, move, true);
        castleMask = record.castleMask;
        epSquare = record.epSquare;
        halfMoveClock = record.halfMoveClock;
    }

    /** A king's two-square step moves its rook beside it, or back when undone. */
    private void moveCastlingRook(int piece, Move move, boolean back) {
        if ((piece == PieceColors.WKING || piece == PieceColors.BKING) && Math.abs(move.to - move.from) == 2) {
            // Example: e1 (4) to g1 (6) moves the rook from h1 (7) to f1 (5); e1 to c1 (2) moves
            // it from a1 (0) to d1 (3).
            int corner = move.to > move.from ? move.to + 1 : move.to - 2;
            int beside = move.to > move.from ? move.to - 1 : move.to + 1;
            int from = back ? beside : corner;
            int to = back ? corner : beside;
            squares[to] = squares[from];
            squares[from] = PieceColors.EMPTY;
        }
    }

    private static int castleLoss(int square) {
        // The start squares of kings and rooks: a1, e1, h1, a8, e8, h8.
        switch (square) {
            case 0: return CASTLE_WHITE_QUEEN;
            case 4: return CASTLE_WHITE_KING | CASTLE_WHITE_QUEEN;
            case 7: return CASTLE_WHITE_KING;
            case 56: return CASTLE_BLACK_QUEEN;
            case 60: return CASTLE_BLACK_KING | CASTLE_BLACK_QUEEN;
            case 63: return CASTLE_BLACK_KING;
            default: return 0;
        }
    }

    private boolean enemyPawnBeside(int square, int ownPawn) {
        int enemy = ownPawn == PieceColors.WPAWN ? PieceColors.BPAWN : PieceColors.WPAWN;
        // The column tests keep a pawn on the a or h file from reading a square on the next row.
        return (col(square) > 0 && squares[square - 1] == enemy) || (col(square) < 7 && squares[square + 1] == enemy);
    }

    /** Equal when the board, the side to move, castling rights and en passant square are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Position)) {
            return false;
        }
        Position p = (Position) o;
        // The clocks and move number are left out, so a repeated position matches whenever it was
        // reached.
        return Arrays.equals(squares, p.squares) && whiteToMove == p.whiteToMove
                && castleMask == p.castleMask && epSquare == p.epSquare;
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal positions hash alike.
        return ((Arrays.hashCode(squares) * 31 + castleMask) * 31 + epSquare) * 2 + (whiteToMove ? 1 : 0);
    }

    @Override
    public String toString() {
        return Squares.toFen(this);
    }
}
