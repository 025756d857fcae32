/*
 * Generates chess moves for a Position by scanning all 64 squares. Helpers for stepping pieces,
 * sliding pieces, castling and pawns all append to one shared list. Attack tests work the other
 * way round: they ask, for each occupied square, whether its piece reaches a target, and they
 * serve both check detection and castling. King-safety filtering plays each move on the given
 * position and takes it back, so the position changes during the call and must not be used
 * elsewhere meanwhile.
 */
package engine;

import chess.engine.Move;
import chess.engine.PieceColors;
import chess.engine.Position;

import java.util.ArrayList;

/**
 * Move generation and attacks.
 * <p>
 * legalMoves lists every move that the pieces' rules allow, whether or not it leaves the mover's
 * king attacked; pseudoMoves lists the moves the side to move can actually play, those that leave
 * its king attacked taken out. A pawn reaching the last rank gives four moves, kind Q, R, B and N
 * of its colour.
 */
public final class MoveRules {
    /**
     * The single shared instance; the constructor is private and the class holds no mutable
     * fields.
     */
    public static final MoveRules rules = new MoveRules();

    /**
     * Offsets are {row, column}; steps drops targets that fall off the board.
     */
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    private MoveRules() {
    }

    /** The moves the side to move can play. */
    public ArrayList<Move> pseudoMoves(Position pos) {
        ArrayList<Move> moves = legalMoves(pos);
        ArrayList<Move> playable = new ArrayList<>(moves.size());
        MoveRecord record = new MoveRecord();
        // The mover's colour is read before any move is played, so the king tested is always the
        // mover's.
        boolean white = pos.whiteToMove;
        for (Move move : moves) {
            // The move is played and undone on pos itself; one record serves every move because
            // each undo comes before the next doMove.
            pos.doMove(move, record);
            int king = pos.findKingSquare(white);
            // If the mover has no king, every move is kept.
            if (king < 0 || !isAttacked(pos, king, !white)) {
                playable.add(move);
            }
            pos.undoMove(move, record);
        }
        return playable;
    }

    /** Every move the pieces of the side to move can make, king safety aside. */
    public ArrayList<Move> legalMoves(Position pos) {
        // 48 is only a starting capacity; the list grows as needed.
        ArrayList<Move> moves = new ArrayList<>(48);
        boolean white = pos.whiteToMove;
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.pieceAt(sq);
            if (piece == PieceColors.EMPTY || PieceColors.isWhite(piece) != white) {
                continue;
            }
            // Mapping each piece to its white kind lets one switch serve both colours; anything
            // not matched, which includes pawns, goes to pawnMoves.
            switch (PieceColors.withColor(piece, true)) {
                case PieceColors.WKING:
                    steps(pos, sq, KING, moves);
                    castles(pos, sq, moves);
                    break;
                case PieceColors.WQUEEN:
                    slides(pos, sq, ROOK, moves);
                    slides(pos, sq, BISHOP, moves);
                    break;
                case PieceColors.WROOK:
                    slides(pos, sq, ROOK, moves);
                    break;
                case PieceColors.WBISHOP:
                    slides(pos, sq, BISHOP, moves);
                    break;
                case PieceColors.WKNIGHT:
                    steps(pos, sq, KNIGHT, moves);
                    break;
                default:
                    pawnMoves(pos, sq, moves);
            }
        }
        return moves;
    }

    /** Whether the side to move has its king attacked. */
    public static boolean isInCheck(Position pos) {
        int king = pos.findKingSquare(pos.whiteToMove);
        // Gives false when the side to move has no king.
        return king >= 0 && isAttacked(pos, king, !pos.whiteToMove);
    }

    /** The squares of the pieces of the side other than white that attack the square. */
    public static ArrayList<Integer> targetsFrom(Position pos, int square, boolean white) {
        ArrayList<Integer> attackers = new ArrayList<>();
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.pieceAt(sq);
            // Collects every attacker in square order, whereas isAttacked stops at the first one.
            if (piece != PieceColors.EMPTY && PieceColors.isWhite(piece) != white && attacks(pos, sq, square)) {
                attackers.add(sq);
            }
        }
        return attackers;
    }

    /**
     * Whether any piece of the given colour attacks the square; the first attacker found ends the
     * scan.
     */
    public static boolean isAttacked(Position pos, int square, boolean byWhite) {
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.pieceAt(sq);
            if (piece != PieceColors.EMPTY && PieceColors.isWhite(piece) == byWhite && attacks(pos, sq, square)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the piece on from attacks the target square. */
    private static boolean attacks(Position pos, int from, int target) {
        int piece = pos.pieceAt(from);
        // Offsets are in rows and columns; a piece never attacks its own square.
        int dr = Position.row(target) - Position.row(from);
        int dc = Position.col(target) - Position.col(from);
        if (dr == 0 && dc == 0) {
            return false;
        }
        switch (PieceColors.withColor(piece, true)) {
            case PieceColors.WKING:
                return Math.abs(dr) <= 1 && Math.abs(dc) <= 1;
            case PieceColors.WKNIGHT:
                // Only (1,2) and (2,1) shapes, with any signs, give a product of 2.
                return Math.abs(dr * dc) == 2;
            case PieceColors.WPAWN:
                // A white pawn attacks the row above (dr 1) and a black pawn the row below (dr
                // −1), one column to either side; straight pushes are not attacks.
                return Math.abs(dc) == 1 && dr == (PieceColors.isWhite(piece) ? 1 : -1);
            case PieceColors.WROOK:
                return (dr == 0 || dc == 0) && clearLine(pos, from, dr, dc);
            case PieceColors.WBISHOP:
                return Math.abs(dr) == Math.abs(dc) && clearLine(pos, from, dr, dc);
            default:
                // The remaining kinds, the queen among them, attack along any rank, file or
                // diagonal.
                return (dr == 0 || dc == 0 || Math.abs(dr) == Math.abs(dc)) && clearLine(pos, from, dr, dc);
        }
    }

    private static boolean clearLine(Position pos, int from, int dr, int dc) {
        // Only the squares strictly between are tested, so the target itself may be occupied; for
        // dr 3 and dc −3, steps 1 and 2 are checked.
        int steps = Math.max(Math.abs(dr), Math.abs(dc));
        int stepR = Integer.signum(dr);
        int stepC = Integer.signum(dc);
        for (int i = 1; i < steps; i++) {
            int sq = Position.squareAt(Position.row(from) + i * stepR, Position.col(from) + i * stepC);
            if (pos.pieceAt(sq) != PieceColors.EMPTY) {
                return false;
            }
        }
        return true;
    }

    private static boolean own(Position pos, int sq) {
        int piece = pos.pieceAt(sq);
        // Compared against the side to move, which is also the colour of every piece that
        // legalMoves expands.
        return piece != PieceColors.EMPTY && PieceColors.isWhite(piece) == pos.whiteToMove;
    }

    private static void steps(Position pos, int from, int[][] deltas, ArrayList<Move> moves) {
        for (int[] d : deltas) {
            int r = Position.row(from) + d[0];
            int c = Position.col(from) + d[1];
            // Bounds are checked on row and column rather than on the index, so a knight on column
            // 7 cannot wrap to column 0. Empty squares and enemy pieces both give a move.
            if (r >= 0 && r < 8 && c >= 0 && c < 8 && !own(pos, Position.squareAt(r, c))) {
                moves.add(new Move(from, Position.squareAt(r, c), 0));
            }
        }
    }

    private static void slides(Position pos, int from, int[][] directions, ArrayList<Move> moves) {
        for (int[] d : directions) {
            int r = Position.row(from) + d[0];
            int c = Position.col(from) + d[1];
            while (r >= 0 && r < 8 && c >= 0 && c < 8) {
                int to = Position.squareAt(r, c);
                if (own(pos, to)) {
                    break;
                }
                // An enemy square is added as a capture and then ends the ray; an own piece ends
                // the ray before it is added.
                moves.add(new Move(from, to, 0));
                if (pos.pieceAt(to) != PieceColors.EMPTY) {
                    break;
                }
                r += d[0];
                c += d[1];
            }
        }
    }

    private static void castles(Position pos, int from, ArrayList<Move> moves) {
        boolean white = pos.whiteToMove;
        // Castling is offered only from the king's start square, 4 or 60, and never while that
        // square is attacked.
        int home = white ? 4 : 60;
        if (from != home || isAttacked(pos, home, !white)) {
            return;
        }
        int kingSide = white ? Position.CASTLE_WHITE_KING : Position.CASTLE_BLACK_KING;
        int queenSide = white ? Position.CASTLE_WHITE_QUEEN : Position.CASTLE_BLACK_QUEEN;
        // King side: the two squares between king and rook must be empty, the rook must stand
        // three squares away, and the square passed over must be unattacked. The landing square is
        // not tested here; pseudoMoves tests the king wherever it stands after the move is played.
        if ((pos.castleMask & kingSide) != 0 && pos.pieceAt(home + 1) == 0 && pos.pieceAt(home + 2) == 0
                && pos.pieceAt(home + 3) == PieceColors.withColor(PieceColors.WROOK, white)
                && !isAttacked(pos, home + 1, !white)) {
            // Castling is written as the king moving two squares, e.g. 4 to 6 for white.
            moves.add(new Move(home, home + 2, 0));
        }
        // Queen side needs three empty squares, the rook four squares away and home − 1
        // unattacked; the king lands on home − 2.
        if ((pos.castleMask & queenSide) != 0 && pos.pieceAt(home - 1) == 0 && pos.pieceAt(home - 2) == 0 && pos.pieceAt(home - 3) == 0
                && pos.pieceAt(home - 4) == PieceColors.withColor(PieceColors.WROOK, white)
                && !isAttacked(pos, home - 1, !white)) {
            moves.add(new Move(home, home - 2, 0));
        }
    }

    private static void pawnMoves(Position pos, int from, ArrayList<Move> moves) {
        boolean white = pos.whiteToMove;
        // ±8 is one row forward as the code counts rows, so a white pawn on square 12 pushes to 20
        // and, from row 1, also to 28.
        int dir = white ? 8 : -8;
        int startRow = white ? 1 : 6;
        int to = from + dir;
        // A pawn already on the far row has no moves.
        if (to < 0 || to > 63) {
            return;
        }
        if (pos.pieceAt(to) == PieceColors.EMPTY) {
            pawnMove(from, to, white, moves);
            // The double step is tried only when the single step is free, so a pawn cannot jump
            // over a blocker.
            if (Position.row(from) == startRow && pos.pieceAt(to + dir) == PieceColors.EMPTY) {
                moves.add(new Move(from, to + dir, 0));
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            int c = Position.col(from) + side;
            // The column test keeps a capture from wrapping across the edge of the board.
            if (c < 0 || c > 7) {
                continue;
            }
            int target = to + side;
            int piece = pos.pieceAt(target);
            // A capture needs an enemy piece or the en passant square; an epSquare of -1 never
            // matches, because target is always on the board.
            if ((piece != PieceColors.EMPTY && PieceColors.isWhite(piece) != white) || target == pos.epSquare) {
                pawnMove(from, target, white, moves);
            }
        }
    }

    private static void pawnMove(int from, int to, boolean white, ArrayList<Move> moves) {
        // Reaching row 0 or 7 gives four moves, one per promotion kind; the loop relies on the
        // kinds from WQUEEN to WKNIGHT being consecutive values.
        if (Position.row(to) == 0 || Position.row(to) == 7) {
            for (int kind = PieceColors.WQUEEN; kind <= PieceColors.WKNIGHT; kind++) {
                moves.add(new Move(from, to, PieceColors.withColor(kind, white)));
            }
        } else {
            // A promotion value of 0 marks an ordinary move.
            moves.add(new Move(from, to, 0));
        }
    }
}
