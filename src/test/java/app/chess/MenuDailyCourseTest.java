package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialog.CourseConfirmDialog;
import app.dialog.DailyPuzzleSuccessDialog;
import app.dialog.SuccessCourseDialog;
import app.screen.BaseScreen;
import app.screen.MenuScreen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import engine.Squares;

import gamestore.DailyPuzzleStore;
import gamestore.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J1 menu, J8 daily puzzle, J9 course. */
public class MenuDailyCourseTest {
    private GameRunner runner = new GameRunner();

    @Before
    public void wipe() {
        GameRunner.wipe();
    }

    @After
    public void stop() throws InterruptedException {
        runner.stop();
    }

    private String tip(BaseScreen screen) {
        return runner.run(() -> ((Label) screen.tipGroup.findActor("content_label")).getText().toString());
    }

    private String levelState(MenuScreen menu, int level) {
        return runner.run(() -> ((Label) ((Group) menu.levelItems.get(level - 1).getActor()).findActor("state")).getText().toString());
    }

    /** Level 1 to 3 won, then the game started again. */
    private MenuScreen restartWithThreeLevelsWon() throws InterruptedException {
        runner.run(() -> {
            for (int level = 1; level <= 3; level++) {
                SettingsStore.setLevelState(level, 4);
            }
        });
        runner.stop();
        runner = new GameRunner();
        return runner.start().screen(MenuScreen.class);
    }

    @Test
    public void menuShowsTheLevelsAndWhatIsLocked() throws InterruptedException {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        runner.waitFor(() -> menu.screenStack.size() == 1 && menu.screenStack.peek() instanceof CourseConfirmDialog);
        runner.key(Input.Keys.ESCAPE);
        runner.idle(400);

        assertEquals("New", levelState(menu, 1));
        assertEquals("Locked", levelState(menu, 5));
        runner.tap(runner.run(() -> menu.levelItems.get(4).getActor()));
        assertEquals("Win level 4 to unlock.", tip(menu));
        assertTrue(runner.run(() -> ((Group) menu.findActorInStage("daily")).findActor("gray").isVisible()));
        runner.tap(runner.run(() -> menu.findActorInStage("daily")));
        assertEquals("Win level 3 to unlock daily puzzle.", tip(menu));

        MenuScreen again = restartWithThreeLevelsWon();
        assertEquals("Won", levelState(again, 1));
        assertFalse(runner.run(() -> ((Group) again.findActorInStage("daily")).findActor("gray").isVisible()));
        assertTrue(runner.run(() -> again.screenStack.isEmpty()));

        runner.key(Input.Keys.ESCAPE);
        runner.app.loop().join(10000);
        assertFalse(runner.app.loop().isAlive());
    }

    @Test
    public void dailyPuzzleIsPlayedFromItsRowAndMarkedSolved() throws InterruptedException {
        runner.start();
        MenuScreen menu = restartWithThreeLevelsWon();
        runner.run(() -> DailyPuzzleStore.setDailyPuzzleId(1));
        runner.tap(runner.run(() -> menu.findActorInStage("daily")));
        GameScreen screen = runner.screen(GameScreen.class);
        runner.waitFor(() -> screen.ready);
        assertEquals("White to move!", tip(screen));
        assertTrue(runner.run(DailyPuzzleStore::isDailyEntered));

        runner.waitFor(() -> screen.mGame.isInputEnabled());
        for (String name : new String[]{"d1", "d8"}) {
            runner.run(() -> {
                grid.Square square = screen.mView.squares.getSquare(Squares.parseSquare(name));
                Vector2 point = screen.mView.localToStageCoordinates(new Vector2(square.getCenterX(), square.getCenterY()));
                runner.tapStage(screen.stage, point.x, point.y);
            });
        }
        runner.waitFor(() -> !screen.screenStack.isEmpty() && screen.screenStack.peek() instanceof DailyPuzzleSuccessDialog);
        assertTrue(runner.run(DailyPuzzleStore::isDailyPassed));
    }

    @Test
    public void courseRunsItsLessonsToTheEnd() {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        runner.key(Input.Keys.ESCAPE);
        runner.idle(400);
        runner.tap(runner.run(() -> menu.findActorInStage("course")));
        TutorialScreen course = runner.screen(TutorialScreen.class);
        runner.waitFor(() -> course.board.lessons != null && course.board.animations.size == 1);
        assertEquals("The rook moves any number of squares along a rank or a file.", runner.run(() -> course.tipLabel.getText().toString()));

        tapSquare(course, "e4");
        assertEquals(-1, (int) runner.run(() -> course.board.moveTargetSquare));
        for (String name : new String[]{"a1", "a6", "f6"}) {
            runner.waitFor(() -> !course.board.animating);
            tapSquare(course, name);
        }
        runner.waitFor(() -> course.board.lessonIndex == 1 && !course.board.animating);
        assertEquals("Bishop", runner.run(() -> ((Label) course.tipGroup2.findActor("tip_title")).getText().toString()));

        runner.run(() -> {
            course.board.lessonIndex = course.board.lessons.size - 1;
            course.board.startLesson();
        });
        for (String name : new String[]{"e1", "e2", "f3"}) {
            runner.waitFor(() -> !course.board.animating);
            tapSquare(course, name);
        }
        runner.waitFor(() -> !course.screenStack.isEmpty() && course.screenStack.peek() instanceof SuccessCourseDialog);
    }

    @Test
    public void skippingAFirstCourseStartsLevelOne() {
        MenuScreen menu = runner.start().screen(MenuScreen.class);
        runner.tap(runner.run(() -> ((CourseConfirmDialog) menu.screenStack.peek()).root.findActor("btn_yes")));
        TutorialScreen course = runner.screen(TutorialScreen.class);
        runner.tap(runner.run(() -> course.findActorInStage("btn_back")));
        GameScreen level = runner.screen(GameScreen.class);
        assertEquals(1, (int) runner.run(() -> level.mLevelProgress.getLevelId()));
    }

    private void tapSquare(TutorialScreen course, String name) {
        runner.run(() -> {
            grid.Square square = course.board.squares.getSquare(Squares.parseSquare(name));
            Vector2 point = course.board.localToStageCoordinates(new Vector2(square.getCenterX(), square.getCenterY()));
            runner.tapStage(course.stage, point.x, point.y);
        });
    }
}
