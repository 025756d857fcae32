/*
 * End-to-end tests of the menu, the daily puzzle and the course on a game run by GameRunner. Each
 * test starts from wiped stores and stops the game afterwards, and restart relaunches on what the
 * game saved. A first launch shows the course prompt, which tests dismiss with ESCAPE or accept;
 * taps and keys then drive the screens, and assertions read labels, tips and store state on the
 * render thread.
 */
package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialog.CourseConfirmDialog;
import app.dialog.DailyPuzzleSuccessDialog;
import app.dialog.DialogBase;
import app.dialog.SuccessCourseDialog;
import app.screen.MenuScreen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import gamestore.DailyPuzzleStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The menu, the daily puzzle and the course. */
public class MenuDailyCourseTest {
    /**
     * JUnit builds a new instance per test, so each test has its own runner.
     */
    private final GameRunner runner = new GameRunner();

    @Before
    public void wipe() {
        GameRunner.wipe();
    }

    @After
    public void stop() throws InterruptedException {
        runner.stop();
    }

    private String levelState(MenuScreen menu, int level) {
        // levelItems is indexed from 0, so level 1 is item 0, whose "state" label is read.
        return runner.run(() -> ((Label) ((Group) menu.levelItems.get(level - 1).getActor()).findActor("state")).getText().toString());
    }

    @Test
    public void menuShowsTheLevelsAndWhatIsLocked() throws InterruptedException {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        // A first launch shows the course prompt alone on the screen stack.
        runner.waitFor(() -> menu.screenStack.size() == 1 && menu.screenStack.peek() instanceof CourseConfirmDialog);
        runner.key(Input.Keys.ESCAPE);
        // Gives the dialog time to close before the menu is tapped.
        runner.idle(400);

        assertEquals("New", levelState(menu, 1));
        assertEquals("Locked", levelState(menu, 5));
        // Item 4 is level 5, which is still locked.
        runner.tap(runner.run(() -> menu.levelItems.get(4).getActor()));
        assertEquals("Win level 4 to unlock.", runner.tip(menu));
        // The gray cover is shown while the daily puzzle is locked.
        assertTrue(runner.run(() -> ((Group) menu.findActorInStage("daily")).findActor("gray").isVisible()));
        runner.tap(runner.run(() -> menu.findActorInStage("daily")));
        assertEquals("Win level 3 to unlock daily puzzle.", runner.tip(menu));

        runner.winLevels(3);
        // After levels 1 to 3 are won and the game is relaunched, level 1 reads Won, the daily
        // puzzle is open and no prompt appears.
        MenuScreen again = runner.restart().screen(MenuScreen.class);
        assertEquals("Won", levelState(again, 1));
        assertFalse(runner.run(() -> ((Group) again.findActorInStage("daily")).findActor("gray").isVisible()));
        assertTrue(runner.run(() -> again.screenStack.isEmpty()));

        // ESCAPE on the menu with nothing stacked ends the game, so its loop thread finishes.
        runner.key(Input.Keys.ESCAPE);
        runner.app.loop().join(60000);
        assertFalse(runner.app.loop().isAlive());
    }

    @Test
    public void dailyPuzzleIsPlayedFromItsRowAndMarkedSolved() throws InterruptedException {
        // The first start only writes the wins; the restart lets the menu read them.
        runner.start().winLevels(3);
        MenuScreen menu = runner.restart().screen(MenuScreen.class);
        runner.run(() -> DailyPuzzleStore.setDailyPuzzleId(104)); // a day of the year with black to mate
        runner.tap(runner.run(() -> menu.findActorInStage("daily")));
        GameScreen screen = runner.screen(GameScreen.class);
        runner.waitFor(() -> screen.ready);
        assertEquals("Black to move!", runner.tip(screen));
        assertTrue(runner.run(DailyPuzzleStore::isDailyEntered));

        runner.waitFor(() -> screen.mGame.isInputEnabled());
        // The first tap picks the piece on g4 and the second moves it to f2, which solves the
        // puzzle.
        runner.tapSquare(screen.mView, screen.mView.squares, "g4");
        runner.tapSquare(screen.mView, screen.mView.squares, "f2");
        runner.waitFor(() -> !screen.screenStack.isEmpty() && screen.screenStack.peek() instanceof DailyPuzzleSuccessDialog);
        assertTrue(runner.run(DailyPuzzleStore::isDailyPassed));
        DailyPuzzleSuccessDialog success = (DailyPuzzleSuccessDialog) runner.run(() -> screen.screenStack.peek());
        // setContent replaces the dialog's text.
        runner.run(() -> success.setContent("Solved in one move."));
        assertEquals("Solved in one move.", runner.run(() -> success.puzzleContentLabel.getText().toString()));
    }

    @Test
    public void courseRunsItsLessonsToTheEnd() {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        runner.key(Input.Keys.ESCAPE);
        runner.idle(400);
        runner.tap(runner.run(() -> menu.findActorInStage("course")));
        TutorialScreen course = runner.screen(TutorialScreen.class);
        // One running animation marks the lesson as shown and ready for taps.
        runner.waitFor(() -> course.board.lessons != null && course.board.animations.size == 1);
        assertEquals("The rook moves any number of squares along a rank or a file.", runner.run(() -> course.tipLabel.getText().toString()));

        // e4 gives no move target, so moveTargetSquare stays -1.
        runner.tapSquare(course.board, course.board.squares, "e4");
        assertEquals(-1, (int) runner.run(() -> course.board.moveTargetSquare));
        for (String name : new String[]{"a1", "a6", "f6"}) {
            // Each tap waits until the previous move's animation has finished.
            runner.waitFor(() -> !course.board.animating);
            runner.tapSquare(course.board, course.board.squares, name);
        }
        runner.waitFor(() -> course.board.lessonIndex == 1 && !course.board.animating);
        assertEquals("Bishop", runner.run(() -> ((Label) course.courseTipGroup.findActor("tip_title")).getText().toString()));

        // Jumps to the last lesson on the render thread; startLesson must follow for the board to
        // show it.
        runner.run(() -> {
            course.board.lessonIndex = course.board.lessons.size - 1;
            course.board.startLesson();
        });
        for (String name : new String[]{"e1", "e2", "f3"}) {
            runner.waitFor(() -> !course.board.animating);
            runner.tapSquare(course.board, course.board.squares, name);
        }
        runner.waitFor(() -> !course.screenStack.isEmpty() && course.screenStack.peek() instanceof SuccessCourseDialog);

        // "Again" starts the course over from its first lesson
        DialogBase success = runner.run(() -> course.screenStack.peek());
        // Waits for the dialog's opening actions to end so the button is where the tap lands.
        runner.waitFor(() -> success.root.getActions().size == 0);
        runner.tap(runner.run(() -> success.root.findActor("btn_replay")));
        runner.waitFor(() -> course.board.lessonIndex == 0 && course.board.animations.size == 1 && course.screenStack.isEmpty());
        assertEquals("Rook", runner.run(() -> ((Label) course.courseTipGroup.findActor("tip_title")).getText().toString()));
        for (String name : new String[]{"a1", "a6", "f6"}) {
            runner.waitFor(() -> !course.board.animating);
            runner.tapSquare(course.board, course.board.squares, name);
        }
        runner.waitFor(() -> course.board.lessonIndex == 1);
    }

    @Test
    public void inPortraitEachModeButtonAnswersWhereItsPictureIsDrawn() {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        runner.waitFor(() -> menu.screenStack.size() == 1 && menu.screenStack.peek() instanceof CourseConfirmDialog);
        runner.key(Input.Keys.ESCAPE);
        runner.waitFor(() -> menu.screenStack.isEmpty() && menu.stage.getRoot().findActor("layer") == null);
        // Orientation is set before the resize so the game lays out for portrait.
        runner.orientation = 1;
        runner.resize(720, 1280);
        // just inside each picture's right edge, where the old 160-wide pictures ran past their button
        runner.tap(runner.run(() -> ((Group) menu.findActorInStage("daily")).findActor("gray")), 0.95f);
        assertEquals("Win level 3 to unlock daily puzzle.", runner.tip(menu));
        // A tap near the course picture's right edge opens the tutorial.
        runner.tap(runner.run(() -> ((Group) menu.findActorInStage("course")).findActor("bg")), 0.95f);
        runner.screen(TutorialScreen.class);
    }

    @Test
    public void skippingAFirstCourseStartsLevelOne() {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        // Accepts the course prompt shown on first launch.
        runner.tap(runner.run(() -> ((CourseConfirmDialog) menu.screenStack.peek()).root.findActor("btn_yes")));
        TutorialScreen course = runner.screen(TutorialScreen.class);
        // Backing out of a first course opens level 1 rather than returning to the menu.
        runner.tap(runner.run(() -> course.findActorInStage("btn_back")));
        GameScreen level = runner.screen(GameScreen.class);
        assertEquals(1, (int) runner.run(() -> level.mLevelProgress.getLevelId()));
    }
}
