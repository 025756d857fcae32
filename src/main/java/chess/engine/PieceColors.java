/*
 * Piece codes with helpers for their colour; the white and black codes of one kind differ by
 * exactly 6.
 */
package chess.engine;

/**
 * Piece codes: 0 empty, 1-6 white K Q R B N P, 7-12 black k q r b n p.
 */
public final class PieceColors {
    public static final int EMPTY = 0;
    public static final int WKING = 1, WQUEEN = 2, WROOK = 3, WBISHOP = 4, WKNIGHT = 5, WPAWN = 6;
    public static final int BKING = 7, BQUEEN = 8, BROOK = 9, BBISHOP = 10, BKNIGHT = 11, BPAWN = 12;

    /** The FEN letter of each piece code, upper case for white. */
    public static final char[] pieceLetters = " KQRBNPkqrbnp".toCharArray();

    private PieceColors() {
    }

    public static boolean isWhite(int piece) {
        return piece >= WKING && piece <= WPAWN;
    }

    /** The piece of the same kind in the given colour. */
    public static int withColor(int piece, boolean white) {
        if (piece == EMPTY) {
            return EMPTY;
        }
        // Example: BROOK 9 becomes kind 3, which stays 3 for white or goes back to 9 for black;
        // EMPTY stays 0.
        int kind = isWhite(piece) ? piece : piece - 6;
        return white ? kind : kind + 6;
    }
}
