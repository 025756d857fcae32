/*
 * Checks the move generator together with Position's make and undo. perft counts every line of
 * play to a fixed depth over pseudoMoves, and the other tests probe castling, en passant, pins,
 * promotions, FEN round trips and refused input. The tests show that pseudoMoves leaves out moves
 * that would leave the mover's king attacked, while legalMoves keeps them, so perft counts only
 * playable moves. Each undoMove must follow its doMove with the same move and the same MoveRecord.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chess.engine.Move;
import chess.engine.Position;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MoveRulesTest {

    /**
     * Counts leaf positions: depth 0 is one node, and each level adds up the counts after every
     * move. Each move is undone before the next, so the loop always walks the same position. A new
     * record for each depth keeps deeper calls from overwriting what this level's undo needs.
     */
    private static long perft(Position pos, int depth) {
        if (depth == 0) {
            return 1;
        }
        long count = 0;
        MoveRecord record = new MoveRecord();
        for (Move move : MoveRules.rules.pseudoMoves(pos)) {
            pos.doMove(move, record);
            count += perft(pos, depth - 1);
            pos.undoMove(move, record);
        }
        return count;
    }

    /**
     * Compares squares only, so any promotion kind of a from/to pair matches.
     */
    private static boolean has(ArrayList<Move> moves, String from, String to) {
        for (Move m : moves) {
            if (m.from == Squares.parseSquare(from) && m.to == Squares.parseSquare(to)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void moveCountsOfKnownPositions() {
        // Fixed totals for these positions; one missing or extra move of any kind changes them.
        assertEquals(8902, perft(Squares.parsePosition(Squares.START_FEN), 3));
        // castling, en passant and promotions all in play
        assertEquals(2039, perft(Squares.parsePosition("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 2));
        assertEquals(2812, perft(Squares.parsePosition("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 3));
        assertEquals(9467, perft(Squares.parsePosition("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
    }

    @Test
    public void doAndUndoLeaveThePositionAsItWas() {
        Position pos = Squares.parsePosition("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1");
        String fen = Squares.toFen(pos);
        MoveRecord record = new MoveRecord();
        // legalMoves is used so that moves left out of pseudoMoves are also done and undone. The
        // FEN must match after each one, and the failure message names the move.
        for (Move move : MoveRules.rules.legalMoves(pos)) {
            pos.doMove(move, record);
            pos.undoMove(move, record);
            assertEquals(move.toString(), fen, Squares.toFen(pos));
        }
    }

    @Test
    public void castlingThroughOrOutOfCheckIsRefused() {
        // the black rook on f8 watches f1
        ArrayList<Move> through = MoveRules.rules.pseudoMoves(Squares.parsePosition("5r1k/8/8/8/8/8/8/R3K2R w KQ - 0 1"));
        assertFalse(has(through, "e1", "g1"));
        assertTrue(has(through, "e1", "c1"));
        ArrayList<Move> inCheck = MoveRules.rules.pseudoMoves(Squares.parsePosition("4r2k/8/8/8/8/8/8/R3K2R w KQ - 0 1"));
        // A king in check may castle neither way.
        assertFalse(has(inCheck, "e1", "g1") || has(inCheck, "e1", "c1"));

        Position castled = Squares.parsePosition("4k3/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        // Squares count from a1 = 0 along each rank (12 is e2 below), so 4 to 6 is e1 to g1. The
        // rook moves to f1, the castling rights are dropped and the halfmove clock becomes 1.
        castled.doMove(new Move(4, 6, 0), new MoveRecord());
        assertEquals("4k3/8/8/8/8/8/8/R4RK1 b - - 1 1", Squares.toFen(castled));
    }

    @Test
    public void enPassantTakesThePawnBeside() {
        Position pos = Squares.parsePosition("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1");
        pos.doMove(new Move(Squares.parseSquare("d7"), Squares.parseSquare("d5"), 0), new MoveRecord());
        // A double step sets the en passant square to the square it skipped.
        assertEquals(Squares.parseSquare("d6"), pos.epSquare);
        Move ep = new Move(Squares.parseSquare("e5"), Squares.parseSquare("d6"), 0);
        assertTrue(MoveRules.rules.pseudoMoves(pos).contains(ep));
        MoveRecord record = new MoveRecord();
        pos.doMove(ep, record);
        assertEquals(0, pos.pieceAt(Squares.parseSquare("d5")));
        // The record keeps the code of the pawn taken beside the landing square, and undo puts
        // that same code back on d5.
        assertEquals(12, record.capturedPiece);
        pos.undoMove(ep, record);
        assertEquals(12, pos.pieceAt(Squares.parseSquare("d5")));
    }

    @Test
    public void pinnedMovesAreListedButNotPlayable() {
        // the white knight on e2 is pinned by the rook on e8
        Position pos = Squares.parsePosition("4r1k1/8/8/8/8/8/4N3/4K3 w - - 0 1");
        assertTrue(has(MoveRules.rules.legalMoves(pos), "e2", "c3"));
        // The knight on e2 is pinned on the e-file, so pseudoMoves drops its moves while
        // legalMoves still lists them.
        assertFalse(has(MoveRules.rules.pseudoMoves(pos), "e2", "c3"));
        assertFalse(MoveRules.isInCheck(pos));
        // From e3, an empty square on the e-file, this query reaches only the rook on e8.
        assertEquals(Arrays.asList(Squares.parseSquare("e8")), MoveRules.targetsFrom(pos, Squares.parseSquare("e3"), true));
    }

    @Test
    public void promotionsGiveFourKinds() {
        ArrayList<Move> moves = MoveRules.rules.pseudoMoves(Squares.parsePosition("4k3/1P6/8/8/8/8/8/4K3 w - - 0 1"));
        int promotions = 0;
        for (Move m : moves) {
            if (m.to == Squares.parseSquare("b8")) {
                promotions++;
                // Each from/to pair appears once for every promotion kind, from 2 to 5.
                assertTrue(m.kind >= 2 && m.kind <= 5);
            }
        }
        assertEquals(4, promotions);
    }

    @Test
    public void badFenAndSquareNamesAreRefused() {
        // An off-board name gives -1 rather than throwing.
        assertEquals(-1, Squares.parseSquare("i9"));
        assertEquals("e2", Squares.squareName(12));
        // Too few ranks, a rank of nine files and an unknown piece letter must each raise
        // IllegalArgumentException.
        for (String fen : new String[]{"8/8/8 w - - 0 1", "9/8/8/8/8/8/8/8 w", "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNX w"}) {
            try {
                Squares.parsePosition(fen);
                // Only IllegalArgumentException is caught, so this error escapes and fails the
                // test when a FEN parses.
                throw new AssertionError(fen);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
