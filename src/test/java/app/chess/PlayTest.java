/*
 * Plays levels from the menu the way a player does. Each test wipes the stores, starts on the menu
 * and dismisses the first-run offer, then opens a level by tapping its menu entry and plays it by
 * tapping squares. Most tests preload a level with a position where one move ends the game, then
 * take the dialog that appears on top of the screen stack and tap its buttons. The helpers wait
 * before every step: a move waits until the game takes input and the board is still, and a dialog
 * is used only after its entrance actions have run, so each tap lands on a settled screen.
 */
package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.ConfirmDialog;
import app.dialog.DialogBase;
import app.dialog.DrawBackDialog;
import app.dialog.FailureBackDialog;
import app.dialog.PromoteDialog;
import app.dialog.TwoPlayEndDialog;
import app.dialog.WinDialog;
import app.game.GameSettings;
import app.screen.MenuScreen;

import chess.board.ChessPiece;
import chess.engine.PieceColors;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import engine.Squares;

import gamestore.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing levels from the menu, the way a player does. */
public class PlayTest {
    private final GameRunner runner = new GameRunner();
    private MenuScreen menu;

    @Before
    public void start() {
        GameRunner.wipe();
        menu = runner.start().screen(MenuScreen.class);
        runner.key(Input.Keys.ESCAPE); // the first-run course offer
    }

    @After
    public void stop() throws InterruptedException {
        runner.stop();
    }

    /**
     * Level numbers start at 1 while levelItems is indexed from 0, so level 12 taps the twelfth
     * entry; the screen is returned only once it reports ready.
     */
    private GameScreen open(int level) {
        runner.tap(runner.run(() -> menu.levelItems.get(level - 1).getActor()));
        GameScreen screen = runner.screen(GameScreen.class);
        runner.waitFor(() -> screen.ready);
        return screen;
    }

    private void move(GameScreen screen, String from, String to) {
        // Both squares are tapped only when the game takes input and nothing is moving, so the
        // second tap is read as the destination of the first.
        runner.waitFor(() -> screen.mGame.isInputEnabled() && !screen.mView.isAnimating());
        runner.tapSquare(screen.mView, screen.mView.squares, from);
        runner.tapSquare(screen.mView, screen.mView.squares, to);
    }

    @Test
    public void levelOneAgainstTheComputer() {
        GameScreen screen = open(1);
        // The landscape start shows the piece group named "3D".
        assertEquals("3D", runner.run(() -> screen.mPieceGroup.getName()));

        // d2-d5 is a three-square pawn push, so the game refuses it and shows the tip instead.
        move(screen, "d2", "d5");
        assertEquals("Invalid Move d2-d5.", runner.tip(screen));

        move(screen, "e2", "e4");
        // Waits through the computer's reply: a last move exists, it is the human's turn again,
        // and the board is still.
        runner.waitFor(() -> screen.mGame.getLastMove() != null && screen.mGame.isHumanTurn() && !screen.mView.isAnimating());
        assertEquals(6, (int) runner.run(() -> screen.mView.position.pieceAt(Squares.parseSquare("e4"))));
        // One move by each side has been played, so the counter reads move 2 with White to play.
        assertEquals("2.White's Move", runner.run(() -> screen.mMoveInfo.getText().toString()));
    }

    private <T extends DialogBase> T dialog(GameScreen screen, Class<T> type) {
        // Waits for the top of the screen stack to be a dialog of the requested type, so the cast
        // that follows cannot fail.
        runner.waitFor(() -> !screen.screenStack.isEmpty() && type.isInstance(screen.screenStack.peek()));
        T dialog = type.cast(runner.run(() -> screen.screenStack.peek()));
        runner.waitFor(() -> dialog.root.getActions().size == 0); // its entrance
        return dialog;
    }

    private void tapButton(DialogBase dialog, String name) {
        runner.tap(runner.run(() -> dialog.root.findActor(name)));
    }

    /**
     * The same wait as in move, for steps that read state or tap buttons instead of moving.
     */
    private void waitForTurn(GameScreen screen) {
        runner.waitFor(() -> screen.mGame.isInputEnabled() && !screen.mView.isAnimating());
    }

    @Test
    public void rejectedMovesAreExplained() {
        // The white knight on e2 is pinned between the black rook on e8 and the white king on e1,
        // so moving it is refused for exposing the king.
        runner.preload(1, "4r1k1/8/8/8/8/8/4N3/4K3 w - - 0 1");
        GameScreen screen = open(1);
        move(screen, "e2", "c3");
        assertEquals("Your King would be in check.", runner.tip(screen));
    }

    @Test
    public void playingBlackTheComputerMovesFirstAndPortraitShowsTheFlatBoard() {
        // Play-as 1 gives the computer the white side, so by the time it is the human's turn the
        // computer has moved and Black is to move.
        runner.run(() -> SettingsStore.setPlayAs(1));
        GameScreen screen = open(1);
        waitForTurn(screen);
        assertNotNull(runner.run(() -> screen.mGame.getLastMove()));
        assertFalse(runner.run(() -> screen.mView.position.whiteToMove));

        // Portrait at 720 by 1280 switches the board to the flat view: the "2D" group and view
        // mode 1.
        runner.orientation = 1;
        runner.resize(720, 1280);
        assertEquals("2D", runner.run(() -> screen.mPieceGroup.getName()));
        assertEquals(1, (int) runner.run(() -> screen.mView.viewMode));
    }

    @Test
    public void twoPlayersAlternateCaptureAndEndWithTheirDialog() {
        // Level 12 is played by two humans, so the test moves both colours in turn.
        GameScreen screen = open(12);
        // 1.e4 f5 2.exf5 g5 opens the e8-h5 diagonal; the capture on f5 is waited for in the
        // captured list before 3.Qh5 mates.
        String[] moves = {"e2", "e4", "f7", "f5", "e4", "f5", "g7", "g5"};
        for (int i = 0; i < moves.length; i += 2) {
            move(screen, moves[i], moves[i + 1]);
        }
        runner.waitFor(() -> screen.mCapturedPieces.contains(12));
        move(screen, "d1", "h5");

        TwoPlayEndDialog end = dialog(screen, TwoPlayEndDialog.class);
        assertEquals("WHITE WIN !", runner.run(() -> end.titleLabel.getText().toString()));
        // btn_menu leaves the game, and runner.screen waits until the menu is shown.
        tapButton(end, "btn_menu");
        runner.screen(MenuScreen.class);
    }

    @Test
    public void aPawnOnTheLastRankBecomesThePiecePicked() {
        // Besides the two kings there is only a white pawn on b7, so b7-b8 reaches the last rank
        // and opens the promotion choice.
        runner.preload(12, "4k3/1P6/8/8/8/8/8/4K3 w - - 0 1");
        GameScreen screen = open(12);
        move(screen, "b7", "b8");
        PromoteDialog promote = dialog(screen, PromoteDialog.class);
        // The second image in the choice yields a white rook on b8, which the wait checks once the
        // board is still.
        runner.tap(runner.run(() -> promote.images[1]));
        runner.waitFor(() -> !screen.mView.isAnimating() && screen.mView.position.pieceAt(Squares.parseSquare("b8")) == PieceColors.WROOK);
    }

    @Test
    public void winningUnlocksTheNextLevelAndNextPlaysIt() {
        // Rd1-d8 is a back-rank mate, because the black king on g8 is shut in by its own pawns.
        runner.preload(1, "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1");
        GameScreen screen = open(1);
        move(screen, "d1", "d8");

        WinDialog win = dialog(screen, WinDialog.class);
        // Winning level 1 sets level 2's state to 1 in the store and stores a time under
        // game_time_1.
        assertEquals("Level 2: unlocked!", runner.run(() -> win.contentLabel.getText().toString()));
        assertEquals(1, (int) runner.run(() -> SettingsStore.getLevelState(2)));
        assertTrue(runner.run(() -> SettingsStore.prefs.getLong("game_time_1", 0)) > 0);

        // ESCAPE closes the dialog; tapping the control layer of the finished game brings the win
        // dialog back, and its next button opens level 2 in a new GameScreen.
        runner.key(Input.Keys.ESCAPE);
        runner.waitFor(() -> screen.screenStack.isEmpty());
        runner.tap(runner.run(() -> screen.findActorInStage("control_layer")));
        WinDialog again = dialog(screen, WinDialog.class);
        tapButton(again, "btn_next");
        GameScreen next = runner.screen(GameScreen.class);
        assertEquals(2, (int) runner.run(() -> next.mLevelProgress.getLevelId()));
    }

    @Test
    public void losingOffersToTakeTheMoveBack() {
        // After a3-a4 the computer can answer Rd1, a back-rank mate, so White loses.
        runner.preload(1, "3r2k1/8/8/8/8/P7/5PPP/6K1 w - - 0 1");
        GameScreen screen = open(1);
        move(screen, "a3", "a4");

        FailureBackDialog failure = dialog(screen, FailureBackDialog.class);
        tapButton(failure, "btn_video");
        runner.waitFor(() -> !screen.finished && !screen.mView.isAnimating()); // undo waits for the board
        // Undo after the loss must bring the white pawn back to a3 once it is White's turn again.
        runner.tap(runner.run(() -> screen.findActorInStage("btn_undo")));
        waitForTurn(screen);
        assertEquals(PieceColors.WPAWN, (int) runner.run(() -> screen.mView.position.pieceAt(Squares.parseSquare("a3"))));
    }

    @Test
    public void stalemateShowsItsRuleAndReplayStartsAgain() {
        // Qf1-f7 leaves the black king on h8 without a legal move while not in check: g8 is
        // covered by the queen, h7 by the white king, and g7 by both.
        runner.preload(12, "7k/8/6K1/8/8/8/8/5Q2 w - - 0 1");
        GameScreen screen = open(12);
        move(screen, "f1", "f7");

        DrawBackDialog draw = dialog(screen, DrawBackDialog.class);
        assertEquals("Black is stalemated.", runner.run(() -> draw.contentLabel.getText().toString()));
        assertTrue(runner.run(() -> screen.ruleString).contains("stalemate"));
        tapButton(draw, "btn_replay");
        // Replay restarts from the full 32-piece setup, not from the preloaded position.
        runner.waitFor(() -> !screen.finished && screen.mView.position != null && screen.mView.position.pieceCount() == 32);
        // Counting piece actors, not only board pieces, shows that no actor from the preloaded
        // game was left behind.
        assertEquals(32, pieceActors(screen));
    }

    /** The piece actors standing on the board. */
    private int pieceActors(GameScreen screen) {
        return runner.run(() -> {
            int count = 0;
            // Only the ChessPiece children of the board view are counted; squares and other actors
            // are ignored.
            for (Actor actor : screen.mView.getChildren()) {
                count += actor instanceof ChessPiece ? 1 : 0;
            }
            return count;
        });
    }

    @Test
    public void retryAfterAMoveShowsOnlyTheNewGamesPieces() {
        GameScreen screen = open(12);
        move(screen, "f2", "f3");
        waitForTurn(screen);
        runner.tap(runner.run(() -> screen.findActorInStage("btn_retry")));
        tapButton(dialog(screen, ConfirmDialog.class), "btn_yes");
        // After the confirmation the game has no last move again, and exactly 32 piece actors must
        // stand on the board, none left over from f2-f3.
        runner.waitFor(() -> screen.mGame.getLastMove() == null && !screen.mView.isAnimating());
        assertEquals(32, pieceActors(screen));
    }

    @Test
    public void undoHintAndRetry() {
        GameScreen screen = open(1);
        move(screen, "e2", "e4");
        runner.waitFor(() -> screen.mGame.getLastMove() != null && screen.mGame.isHumanTurn() && !screen.mView.isAnimating());
        runner.tap(runner.run(() -> screen.findActorInStage("btn_undo")));
        // Undo takes back both the human move and the computer's reply, leaving no last move and
        // all 32 pieces.
        runner.waitFor(() -> screen.mGame.getLastMove() == null && screen.mView.position.pieceCount() == 32 && !screen.mView.isAnimating());

        waitForTurn(screen);
        runner.tap(runner.run(() -> screen.findActorInStage("btn_hint")));
        // The hint is finished when it is no longer pending and has selected a square with exactly
        // one legal move shown.
        runner.waitFor(() -> !screen.hintPending && screen.mView.pendingSquare >= 0 && screen.mView.legalMoves.size == 1);

        runner.tap(runner.run(() -> screen.findActorInStage("btn_retry")));
        ConfirmDialog confirm = dialog(screen, ConfirmDialog.class);
        tapButton(confirm, "btn_yes");
        // Confirming the retry must have asked the platform for an interstitial.
        assertTrue(runner.platformCalls.contains("interstitial"));
        // the banner showed while the dialog was open
        assertTrue(runner.platformCalls.indexOf("banner true") < runner.platformCalls.lastIndexOf("banner false"));
    }

    @Test
    public void backAfterMoveFourSavesAndTheGameResumes() throws InterruptedException {
        GameScreen screen = open(12);
        // The six move pairs give 1.e4 e5 2.Nf3 Nc6 3.Bc4 Bc5, which leaves White free to castle
        // on move four.
        String[] moves = {"e2", "e4", "e7", "e5", "g1", "f3", "b8", "c6", "f1", "c4", "f8", "c5"};
        for (int i = 0; i < moves.length; i += 2) {
            move(screen, moves[i], moves[i + 1]);
        }
        waitForTurn(screen);
        String played = runner.run(() -> screen.mView.position.toString());

        runner.tap(runner.run(() -> screen.findActorInStage("btn_back")));
        ConfirmDialog save = dialog(screen, ConfirmDialog.class);
        assertEquals("Do you want to save the progress?", runner.run(() -> save.contentLabel.getText().toString()));
        assertEquals("SAVE", runner.run(() -> ((Label) save.root.findActor("btn_yes_label")).getText().toString()));
        tapButton(save, "btn_yes");
        // The field is reassigned because open taps entries in this field's level list.
        menu = runner.screen(MenuScreen.class);

        GameScreen resumed = open(12);
        // The resume waits until the board's text matches the position that was saved on leaving.
        runner.waitFor(() -> resumed.mView.position != null && played.equals(resumed.mView.position.toString()));
        // e1-g1 castles, so the position left afterwards differs from the one saved earlier.
        move(resumed, "e1", "g1");
        waitForTurn(resumed);
        String left = runner.run(() -> resumed.mView.position.toString());

        // The runner is stopped without a wipe, so a fresh runner opens straight on a GameScreen
        // holding the position left after castling.
        runner.stop();
        GameScreen restarted = new GameRunner().start().screen(GameScreen.class);
        runner.waitFor(() -> restarted.mView.position != null && left.equals(restarted.mView.position.toString()));
    }

    @Test
    public void desktopRKeyClearsTheStores() {
        runner.run(() -> SettingsStore.setLevelState(2, 1));
        // Debug mode is on only around the key press and is reset in finally, because it is a
        // static flag that other tests would also see.
        GameSettings.debugMode = true;
        try {
            runner.key(Input.Keys.R);
        } finally {
            GameSettings.debugMode = false;
        }
        // After R, level 2's stored state, set to 1 above, must read 0.
        assertEquals(0, (int) runner.run(() -> SettingsStore.getLevelState(2)));
    }
}
