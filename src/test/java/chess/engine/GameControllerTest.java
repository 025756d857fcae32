/*
 * Drives GameController against a recording screen. Each test builds a game with the game()
 * helper, submits moves as pairs of square names, and checks what the controller sent back through
 * the GuiInterface callbacks. Computer moves and hints arrive from another thread, so those tests
 * block on the screen's queues for at most a minute. The end-of-game tests read the result
 * straight after submitMove, so they rely on it being reported before submitMove returns. The
 * tests show what each Engine mode does: in mode 1 the computer answers White's moves, in mode 2
 * it moves first, and in mode 3 the tests play both sides.
 */
package chess.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chess.api.Engine;
import chess.api.Evaluation;
import chess.api.GuiInterface;

import engine.MoveRules;
import engine.Squares;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameControllerTest {

    /** A screen that runs the controller's UI work at once and keeps what it was shown. */
    static class Screen implements GuiInterface {
        Position shown;
        GameStatus.Outcome result;
        Boolean promotionFor;
        Move invalid;
        /**
         * Plain fields keep only the latest value. The queues are for reports that come from the
         * engine's thread, where a test has to wait until they arrive.
         */
        final BlockingQueue<Move> animated = new LinkedBlockingQueue<>();
        final BlockingQueue<Move> hints = new LinkedBlockingQueue<>();

        public synchronized void setPosition(Position pos, String variantInfo, ArrayList<Move> moves) { shown = pos; }
        public void showHint(Move move) { hints.add(move); }
        public void updateTimeControlTitle() { }
        public void updateMaterialTitle(Evaluation.MaterialInfo mi) { }
        public void requestPromotion(boolean white) { promotionFor = white; }
        public void reportInvalidMove(Move m) { invalid = m; }
        /**
         * Running the task inline means a test sees each UI update as soon as the controller's
         * call returns. synchronized stops two threads from running UI work at the same time.
         */
        public synchronized void runOnUiThread(Runnable runnable) { runnable.run(); }
        public void reportEngineName(String engineName) { }
        public String getPlayerName() { return "Player"; }
        public void setRemainingTime(int wtime, int btime, int nextUpdate) { }
        public void onMoveListUpdated() { }
        /**
         * Only forward animations are queued, so the backward animation of an undo can never
         * satisfy a test that is waiting for the computer's move.
         */
        public void onAnimatedMove(Position oldPos, Move m, boolean forward) { if (forward) animated.add(m); }
        public void onMovePlayed(Position newPosition, Move move, boolean gameEnds) { }
        public boolean discardVariations() { return false; }
        public boolean isPonderMode() { return false; }
        public void setSelection(int selectedMove) { }
        public void setThinkingInfo(ThinkingInfo info) { }
        public boolean usesWhiteBasedScores() { return false; }
        public void showGameResult(ResultInfo info) { result = info.outcome; }
    }

    /**
     * One screen serves every game a test builds, so values from an earlier game stay until they
     * are overwritten. freshGame clears the result for that reason.
     */
    private final Screen screen = new Screen();

    /**
     * Builds a game in the given mode, from the FEN if one is given. The calls always run in the
     * order start, setup, optional loadPosition, endSetup.
     */
    private GameController game(int mode, String fen) {
        GameController game = new GameController(screen);
        game.start("", 2400);
        NextScreen timeControl = new NextScreen();
        timeControl.setup(30000, 60, 0);
        game.setup(new Engine(mode), timeControl);
        if (fen != null) {
            game.loadPosition(fen);
        }
        game.endSetup();
        return game;
    }

    /**
     * Every move here has kind 0. When a pawn reaches the last rank with kind 0, the controller
     * asks for a piece, as the promotion test shows.
     */
    private static Move move(String from, String to) {
        return new Move(Squares.parseSquare(from), Squares.parseSquare(to), 0);
    }

    /**
     * Reads square names in from/to pairs, so an odd number of names would index past the end of
     * the array.
     */
    private void play(GameController game, String... moves) {
        for (int i = 0; i < moves.length; i += 2) {
            game.submitMove(move(moves[i], moves[i + 1]));
        }
    }

    @Test
    public void computerAnswersTheHumansMoveInTime() throws Exception {
        GameController game = game(1, null);
        game.setPaused(true); // the computer waits, so that its turn can be seen
        play(game, "e2", "e4");
        // take() blocks until the human move is animated. Input then stays off while the paused
        // computer is to move.
        assertEquals(move("e2", "e4"), screen.animated.take());
        assertFalse(game.isInputEnabled());

        game.setPaused(false);
        // poll returns null if no reply comes within a minute, and the next line turns that into a
        // failure.
        Move reply = screen.animated.poll(1, TimeUnit.MINUTES);
        assertNotNull(reply);
        assertTrue(game.isHumanTurn());
        // After one ply by each side it is White's turn again, and the last move is the computer's
        // reply.
        assertEquals(reply, game.getLastMove());
        assertTrue(screen.shown.whiteToMove);
        game.release();
    }

    @Test
    public void computerMovesFirstWhenTheHumanPlaysBlack() throws Exception {
        GameController game = game(2, null);
        assertNotNull(screen.animated.poll(1, TimeUnit.MINUTES));
        assertTrue(game.isHumanTurn());
        game.release();
    }

    @Test
    public void computerTakesAHangingQueen() throws Exception {
        // The white rook on d2 can take the undefended queen on d5 straight up the file. In mode 2
        // the computer plays this first move for White.
        GameController game = game(2, "4k3/8/8/3q4/8/8/3R4/4K3 w - - 0 1");
        assertEquals(move("d2", "d5"), screen.animated.poll(1, TimeUnit.MINUTES));
        game.release();
    }

    @Test
    public void eachEndOfGameIsFound() {
        // f3, e5, g4, Qh4 is the quickest mate, given by Black.
        play(freshGame(3, null), "f2", "f3", "e7", "e5", "g2", "g4", "d8", "h4");
        assertEquals(GameStatus.Outcome.BLACK_MATE, screen.result);

        // The king on g6 guards g7, so the queen cannot be taken and the king on h8 has no free
        // square.
        play(freshGame(3, "7k/5Q2/6K1/8/8/8/8/8 w - - 0 1"), "f7", "g7");
        assertEquals(GameStatus.Outcome.WHITE_MATE, screen.result);

        // After Qf7 the king on h8 is not in check, but g8, g7 and h7 are all attacked, so Black
        // has no legal move.
        play(freshGame(3, "7k/8/6K1/8/8/8/8/5Q2 w - - 0 1"), "f1", "f7");
        assertEquals(GameStatus.Outcome.BLACK_STALEMATE, screen.result);

        // The FEN's halfmove clock is 99. A quiet rook move raises it to 100, which ends the game
        // under the fifty-move rule.
        play(freshGame(3, "4k3/8/8/8/8/8/4P3/R3K3 w - - 99 80"), "a1", "a2");
        assertEquals(GameStatus.Outcome.DRAW_50, screen.result);

        // These seven knight moves return to the start position once, after the fourth move.
        // Counting the initial position, it has now been seen twice, so there is no result yet.
        play(freshGame(3, null), "g1", "f3", "g8", "f6", "f3", "g1", "f6", "g8", "g1", "f3", "g8", "f6", "f3", "g1");
        assertNull(screen.result);
        // The eighth move brings the start position back a third time. It is played on the same
        // game, which is held in last.
        play(last, "f6", "g8");
        assertEquals(GameStatus.Outcome.DRAW_REP, screen.result);

        // the knight takes the last rook: king and knight can't mate a king
        play(freshGame(3, "4k3/8/8/8/8/1n6/3R4/4K3 b - - 0 1"), "b3", "d2");
        assertEquals(GameStatus.Outcome.DRAW_NO_MATE, screen.result);
    }

    /**
     * Holds the game that freshGame built last, so a test can keep playing it after checking a
     * result.
     */
    private GameController last;

    private GameController freshGame(int mode, String fen) {
        screen.result = null;
        last = game(mode, fen);
        return last;
    }

    @Test
    public void promotionAsksThenPlaysThePiecePicked() {
        // b7-b8 is submitted without a piece. The controller asks for White's choice and keeps
        // input off until promote is called, and index 1 gives a rook.
        GameController game = game(3, "4k3/1P6/8/8/8/8/8/4K3 w - - 0 1");
        play(game, "b7", "b8");
        assertEquals(Boolean.TRUE, screen.promotionFor);
        assertFalse(game.isInputEnabled());
        game.promote(1);
        assertEquals(PieceColors.WROOK, screen.shown.pieceAt(Squares.parseSquare("b8")));
        assertFalse(screen.shown.whiteToMove);
    }

    @Test
    public void illegalMovesAreReported() {
        GameController game = game(3, null);
        // A pawn cannot move three squares. The move is handed to reportInvalidMove and nothing is
        // played.
        play(game, "e2", "e5");
        assertEquals(move("e2", "e5"), screen.invalid);
        assertNull(game.getLastMove());
    }

    @Test
    public void undoReturnsToTheHumansTurn() throws Exception {
        GameController game = game(1, null);
        // The take is the human move. The timed poll that follows waits for the computer's reply.
        play(game, "d2", "d4");
        screen.animated.take();
        assertNotNull(screen.animated.poll(1, TimeUnit.MINUTES));

        // One undo restores the start position and gives input back, so it takes back the
        // computer's reply and the human move together.
        game.undoMove();

        assertEquals(Squares.parsePosition(Squares.START_FEN), screen.shown);
        assertTrue(game.isInputEnabled());
        assertNull(game.getLastMove());
        game.release();
    }

    @Test
    public void snapshotResumesTheGameMoveForMove() {
        GameController game = game(3, null);
        // e4 d5 exd5 Qxd5 Nc3: five plies, two of them captures.
        play(game, "e2", "e4", "d7", "d5", "e4", "d5", "d8", "d5", "b1", "c3");
        byte[] snapshot = game.saveSnapshot();
        Position before = screen.shown;

        // The new game on the same screen overwrites shown, so matching before afterwards proves
        // that the restore rebuilt the position.
        GameController resumed = game(3, null);
        resumed.restore(snapshot, 4);
        resumed.refreshState();

        assertEquals(before, screen.shown);
        assertEquals(move("b1", "c3"), resumed.getLastMove());
        assertEquals(2, resumed.getMoveHistory().size);
        assertEquals(PieceColors.WPAWN, resumed.getMoveHistory().get(0));
        // In mode 3 one undo takes back a single ply, which leaves the queen's capture on d5 as
        // the last move.
        resumed.undoMove();
        assertEquals(move("d8", "d5"), resumed.getLastMove());
    }

    @Test
    public void hintIsAPlayableMove() throws Exception {
        // Ra8 mates along the back rank, behind the king's own pawns. The hint comes from the
        // engine's thread through the hints queue.
        GameController game = game(1, "6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1");
        assertTrue(game.isHintAvailable());
        assertEquals(move("a1", "a8"), screen.hints.poll(1, TimeUnit.MINUTES));
        // pseudoMoves is the list that leaves out moves exposing the king, as MoveRulesTest shows,
        // so this proves the hint can really be played.
        assertTrue(MoveRules.rules.pseudoMoves(screen.shown).contains(move("a1", "a8")));
    }
}
