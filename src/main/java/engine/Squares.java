/*
 * Converts between square indices and names like "e4", and between Position objects and FEN text.
 * parsePosition fills a fresh Position field by field from whitespace-separated FEN fields and
 * throws IllegalArgumentException on a bad placement, side or clock. toFen writes all six fields
 * back, in the form parsePosition reads.
 */
package engine;

import chess.engine.PieceColors;
import chess.engine.Position;

/**
 * Square names ("e4") and FEN text of positions.
 */
public final class Squares {
    /**
     * The standard starting position with all four castling rights.
     */
    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    private Squares() {
    }

    public static String squareName(int square) {
        // The column picks the letter and the row the digit: column 4, row 3 gives "e4".
        return "" + (char) ('a' + Position.col(square)) + (char) ('1' + Position.row(square));
    }

    /** The square of a name such as "e4", or -1 when it names none. */
    public static int parseSquare(String name) {
        if (name == null) {
            return -1;
        }
        name = name.trim();
        // Anything other than exactly two characters after trimming is rejected. Only lowercase
        // files are accepted, so "E4" gives -1.
        if (name.length() != 2) {
            return -1;
        }
        int col = name.charAt(0) - 'a';
        int row = name.charAt(1) - '1';
        if (col < 0 || col > 7 || row < 0 || row > 7) {
            return -1;
        }
        return Position.squareAt(row, col);
    }

    /**
     * Reads a FEN. The placement is required; side, castling, en passant and the clocks may be
     * left off.
     *
     * @throws IllegalArgumentException when the text is no FEN
     */
    public static Position parsePosition(String fen) {
        if (fen == null) {
            throw new IllegalArgumentException("No FEN");
        }
        // Fields are split on any run of whitespace. An empty string leaves one empty field, which
        // then fails the eight-row test.
        String[] fields = fen.trim().split("\\s+");
        Position pos = new Position();
        String[] rows = fields[0].split("/");
        if (rows.length != 8) {
            throw new IllegalArgumentException("Bad FEN placement: " + fen);
        }
        // FEN lists rank 8 first, so text row r fills board row 7 − r.
        for (int r = 0; r < 8; r++) {
            int col = 0;
            for (char c : rows[r].toCharArray()) {
                if (c >= '1' && c <= '8') {
                    // A digit skips that many empty squares.
                    col += c - '0';
                } else {
                    // The letter's index in pieceLetters is the piece code. A letter that is not
                    // found (-1) or sits at index 0 is refused, as is a piece past the eighth
                    // column.
                    int piece = new String(PieceColors.pieceLetters).indexOf(c);
                    if (piece <= 0 || col > 7) {
                        throw new IllegalArgumentException("Bad FEN placement: " + fen);
                    }
                    pos.setPiece(Position.squareAt(7 - r, col++), piece);
                }
            }
            // Each row must cover exactly eight squares: "44" passes, "81" reaches 9 and fails,
            // and "7" reaches 7 and fails.
            if (col != 8) {
                throw new IllegalArgumentException("Bad FEN placement: " + fen);
            }
        }
        // Absent fields keep the values the new Position started with.
        if (fields.length > 1) {
            if (!fields[1].equals("w") && !fields[1].equals("b")) {
                throw new IllegalArgumentException("Bad FEN side to move: " + fen);
            }
            pos.whiteToMove = fields[1].equals("w");
        }
        if (fields.length > 2) {
            String castle = fields[2];
            // Each letter is looked for on its own, so order and extra characters do not matter,
            // and "-" gives no rights.
            pos.castleMask = (castle.contains("K") ? Position.CASTLE_WHITE_KING : 0) | (castle.contains("Q") ? Position.CASTLE_WHITE_QUEEN : 0)
                    | (castle.contains("k") ? Position.CASTLE_BLACK_KING : 0) | (castle.contains("q") ? Position.CASTLE_BLACK_QUEEN : 0);
        }
        if (fields.length > 3) {
            // A bad square name gives -1 through parseSquare rather than an error.
            pos.epSquare = fields[3].equals("-") ? -1 : parseSquare(fields[3]);
        }
        try {
            if (fields.length > 4) {
                pos.halfMoveClock = Integer.parseInt(fields[4]);
            }
            if (fields.length > 5) {
                // A move number below 1 is raised to 1.
                pos.moveNumber = Math.max(1, Integer.parseInt(fields[5]));
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad FEN move clocks: " + fen);
        }
        return pos;
    }

    public static String toFen(Position pos) {
        StringBuilder fen = new StringBuilder();
        // Ranks are written from 7 down to 0 to match FEN's order.
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int c = 0; c < 8; c++) {
                int piece = pos.pieceAt(Position.squareAt(r, c));
                if (piece == PieceColors.EMPTY) {
                    empty++;
                    continue;
                }
                // A run of empty squares is written as one digit when a piece follows it: two
                // empty squares and then a piece give "2" followed by the piece's letter.
                if (empty > 0) {
                    fen.append(empty);
                    empty = 0;
                }
                fen.append(PieceColors.pieceLetters[piece]);
            }
            if (empty > 0) {
                fen.append(empty);
            }
            if (r > 0) {
                fen.append('/');
            }
        }
        fen.append(pos.whiteToMove ? " w " : " b ");
        String castle = ((pos.castleMask & Position.CASTLE_WHITE_KING) != 0 ? "K" : "") + ((pos.castleMask & Position.CASTLE_WHITE_QUEEN) != 0 ? "Q" : "")
                + ((pos.castleMask & Position.CASTLE_BLACK_KING) != 0 ? "k" : "") + ((pos.castleMask & Position.CASTLE_BLACK_QUEEN) != 0 ? "q" : "");
        // No castling rights at all are written as "-".
        fen.append(castle.isEmpty() ? "-" : castle);
        fen.append(' ').append(pos.epSquare < 0 ? "-" : squareName(pos.epSquare));
        // The clocks are written as stored, with no range check.
        fen.append(' ').append(pos.halfMoveClock).append(' ').append(pos.moveNumber);
        return fen.toString();
    }
}
