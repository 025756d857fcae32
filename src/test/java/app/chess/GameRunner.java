/*
 * Test harness that boots ChessGame in libGDX's headless application over a Mockito GL and lets
 * tests act on it from the JUnit thread. Every read or change of game state goes through run,
 * which posts work to the render thread and blocks on a latch, and waitFor polls a condition that
 * way. The guard wrapper stores anything the game throws in failure so waits fail fast with the
 * cause. The runner is also the game's ActionCallback and logs its platform requests in
 * platformCalls. Tests call wipe, start, act, then stop; restart relaunches on the stores left
 * behind.
 */
package app.chess;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import app.game.GameSettings;
import app.game.LevelRecord;
import app.game.LevelProgress;
import app.screen.BaseScreen;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import chess.engine.GameController;

import engine.Squares;

import gamestore.HistoryStore;
import gamestore.SettingsStore;

import grid.Square;
import grid.SquareGrid;

import org.mockito.Mockito;
import org.mockito.stubbing.Answer;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the real ChessGame in libGDX's headless backend (a mock stands in for the device's GL), as
 * a fresh process would: its stores empty unless a test fills them first, and its static state
 * reset. Work is done on the game's render thread; taps go to the game's input processors.
 */
public class GameRunner implements ActionCallback {
    /**
     * The preferences directory the game writes to; wipe removes it.
     */
    public static final File PREFS = new File("target/test-prefs");

    public ChessGame game;
    public App app;
    /**
     * Set directly by tests or by the game through setOrientation; getOrientation reports only 1
     * or 0.
     */
    public int orientation;
    /**
     * One entry per platform request in the order made, such as "banner true" or "orientation 1".
     */
    public final List<String> platformCalls = new ArrayList<>();
    /**
     * Volatile because the render thread writes it and the test thread reads it.
     */
    private volatile Throwable failure;

    /** Empties the stores and the files a game writes; call before start. */
    public static void wipe() {
        deleteAll(PREFS);
        deleteAll(new File("history"));
        deleteAll(new File("themes_local"));
    }

    /**
     * Deletes children before the parent, since a directory must be empty to delete; a missing
     * file gives null children and a failed delete, both ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public GameRunner start() {
        // Clears the static singletons so a new start does not see the previous run's state.
        ChessGame.batch = null;
        LevelProgress.instance = null;
        ThemeManager.instance = null;
        GL20 gl = Mockito.mock(GL20.class);
        // shaders and programs report that they compiled and linked
        Answer<Void> ok = call -> {
            // Argument 1 is the queried parameter and argument 2 the output buffer; answering 1
            // only for compile and link status lets shaders load.
            int query = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        };
        Mockito.doAnswer(ok).when(gl).glGetShaderiv(Mockito.anyInt(), Mockito.anyInt(), Mockito.any(IntBuffer.class));
        Mockito.doAnswer(ok).when(gl).glGetProgramiv(Mockito.anyInt(), Mockito.anyInt(), Mockito.any(IntBuffer.class));
        // Nonzero handles, since 0 would read as a failed creation.
        Mockito.when(gl.glCreateShader(Mockito.anyInt())).thenReturn(1);
        Mockito.when(gl.glCreateProgram()).thenReturn(1);
        Gdx.gl = Gdx.gl20 = gl;
        // the headless backend has no buffer format, so the game clears only the colour buffer
        GameSettings.lowEnd = true;
        game = new ChessGame(this);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        Path home = new File(System.getProperty("user.home")).getAbsoluteFile().toPath();
        // The headless backend resolves this path from the user's home directory, so the path is
        // made relative to home, with a trailing slash.
        config.preferencesDirectory = home.relativize(PREFS.getAbsoluteFile().toPath()) + "/";
        app = new App(guard(game), config);
        // Replaces the backend's graphics so tests control the reported size, while timing and
        // frame id still come from the backend.
        Gdx.graphics = new Window(app.getGraphics());
        // Waits until create has set a screen, then sizes the window to 1280 by 720 landscape.
        waitFor(() -> game.getScreen() != null);
        resize(1280, 720);
        return this;
    }

    /** The game, with whatever it throws kept for the test. */
    private ApplicationListener guard(final ApplicationListener listener) {
        return new ApplicationListener() {
            public void create() { call(listener::create); }
            public void resize(int width, int height) { call(() -> listener.resize(width, height)); }
            public void render() { call(listener::render); }
            public void pause() { call(listener::pause); }
            public void resume() { call(listener::resume); }
            public void dispose() { call(listener::dispose); }
        };
    }

    private void call(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            failure = t;
            // Rethrown so the backend still sees the failure; the stored copy lets the test thread
            // report it.
            throw t;
        }
    }

    /** The game started again on the stores it left, as the next launch would. */
    public GameRunner restart() throws InterruptedException {
        // Stores and files are kept; start clears the static state, and the failure and platform
        // log are cleared here so the new run starts with neither.
        stop();
        failure = null;
        platformCalls.clear();
        return start();
    }

    /** Levels 1 to last won. */
    public void winLevels(int last) {
        run(() -> {
            // Inclusive from 1, so last 0 writes nothing; runs on the render thread like the
            // game's own store writes.
            for (int level = 1; level <= last; level++) {
                SettingsStore.setLevelState(level, 4);
            }
        });
    }

    /** Saves a game of the level that starts from the position, as a saved game would be kept. */
    public void preload(int level, String fen) {
        run(() -> {
            // A standalone controller turns the position into a snapshot without any screen being
            // open.
            GameController controller = new GameController(null);
            controller.loadPosition(fen);
            LevelRecord record = new LevelRecord();
            record.setLevel(level);
            record.setSnapshot(controller.saveSnapshot());
            HistoryStore.saveHistory(record);
        });
    }

    /** The text of the screen's last tip. */
    public String tip(BaseScreen screen) {
        // Answers null when the screen has never shown a tip.
        return run(() -> screen.tipGroup == null ? null : ((Label) screen.tipGroup.findActor("content_label")).getText().toString());
    }

    public void stop() throws InterruptedException {
        if (app != null) {
            app.exit();
            // Waits at most a minute for the main loop thread to end and does not fail if it is
            // still alive.
            app.loop().join(60000);
        }
    }

    public static class App extends HeadlessApplication {
        App(ApplicationListener listener, HeadlessApplicationConfiguration config) {
            super(listener, config);
        }

        /**
         * Exposes the backend's loop thread so callers can join it.
         */
        Thread loop() {
            return mainLoopThread;
        }
    }

    public <T> T run(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The work runs on the render thread in a later frame; exceptions are caught there so the
        // latch still counts down and the error can be rethrown here as an AssertionError.
        Gdx.app.postRunnable(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
            done.countDown();
        });
        try {
            // No answer within a minute fails the test, naming the game's stored failure if there
            // is one.
            if (!done.await(1, TimeUnit.MINUTES)) {
                fail("the render thread did not answer" + (failure == null ? "" : ": " + failure));
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    public void run(Runnable work) {
        run(() -> {
            work.run();
            return null;
        });
    }

    /** Waits up to a minute for the condition, checked on the render thread. */
    public void waitFor(BooleanSupplier condition) {
        // Polls every 30 ms, each check its own render-thread round trip; a stored failure ends
        // the wait at once, and the null check covers the time before the application exists.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (failure != null) {
                throw new AssertionError("the game failed", failure);
            }
            if (Gdx.app != null && run(condition::getAsBoolean)) {
                return;
            }
            sleep(30);
        }
        fail("timed out waiting" + (failure == null ? "" : ": " + failure));
    }

    /** Lets the game run for a while; whatever it throws fails the test. */
    public void idle(long millis) {
        // Only the test thread sleeps; the game keeps rendering meanwhile.
        sleep(millis);
        if (failure != null) {
            throw new AssertionError("the game failed", failure);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void resize(int width, int height) {
        // The new size is stored before game.resize so layout code that reads Gdx.graphics sees
        // it.
        run(() -> {
            ((Window) Gdx.graphics).width = width;
            ((Window) Gdx.graphics).height = height;
            game.resize(width, height);
        });
    }

    /** The headless backend's graphics, with the size of the window the game runs in. */
    static class Window extends MockGraphics {
        /**
         * The backend's own graphics, used only for timing and frame id.
         */
        private final Graphics loop;
        /**
         * Volatile because resize writes it on the render thread while other threads read it; the
         * defaults match the size start sets.
         */
        volatile int width = 1280;
        volatile int height = 720;

        Window(Graphics loop) {
            this.loop = loop;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getBackBufferWidth() {
            // The back buffer matches the logical size, so there is no density scaling.
            return width;
        }

        @Override
        public int getBackBufferHeight() {
            return height;
        }

        @Override
        public float getDeltaTime() {
            return loop.getDeltaTime();
        }

        @Override
        public float getRawDeltaTime() {
            return loop.getRawDeltaTime();
        }

        @Override
        public long getFrameId() {
            return loop.getFrameId();
        }
    }

    public BaseScreen screen() {
        return run(() -> (BaseScreen) game.getScreen());
    }

    /** The screen once it is of that type and taking input. */
    public <T extends BaseScreen> T screen(Class<T> type) {
        // A screen already set may still be opening, so the wait also requires its state to be
        // start.
        waitFor(() -> type.isInstance(game.getScreen()) && ((BaseScreen) game.getScreen()).state == BaseScreen.ScreenState.start);
        return type.cast(screen());
    }

    /** Taps the middle of the actor, as a finger would. */
    public void tap(Actor actor) {
        tap(actor, 0.5f);
    }

    /** Taps the actor halfway up, at that fraction of its width from its left edge. */
    public void tap(Actor actor, float fractionOfWidth) {
        assertNotNull(actor);
        run(() -> {
            // A point halfway up at the given fraction of the width, in the actor's own
            // coordinates, converted to stage coordinates.
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fractionOfWidth, actor.getHeight() / 2));
            tapStage(actor.getStage(), point.x, point.y);
        });
    }

    /** Taps the middle of a board's square. */
    public void tapSquare(Group board, SquareGrid squares, String name) {
        run(() -> {
            // The square's centre comes from the grid's last layout and lies in the board group's
            // coordinates, so it is converted through the board.
            Square square = squares.getSquare(Squares.parseSquare(name));
            Vector2 point = board.localToStageCoordinates(new Vector2(square.getCenterX(), square.getCenterY()));
            tapStage(board.getStage(), point.x, point.y);
        });
    }

    /** Taps a point of the stage; call on the render thread. */
    public void tapStage(com.badlogic.gdx.scenes.scene2d.Stage stage, float x, float y) {
        // Stage coordinates are converted to screen coordinates, whose y runs downward, and
        // truncated to ints.
        Vector2 screen = stage.stageToScreenCoordinates(new Vector2(x, y));
        // Down then up at the same point with pointer 0 and button 0 makes a tap on whichever
        // input processor takes it.
        ChessGame.getInputMultiplexer().touchDown((int) screen.x, (int) screen.y, 0, 0);
        ChessGame.getInputMultiplexer().touchUp((int) screen.x, (int) screen.y, 0, 0);
    }

    public void key(int keycode) {
        run(() -> {
            // Down then up, as one key press.
            ChessGame.getInputMultiplexer().keyDown(keycode);
            ChessGame.getInputMultiplexer().keyUp(keycode);
        });
    }

    @Override
    public void showRating() {
        platformCalls.add("rate");
    }

    @Override
    public int getOrientation() {
        // Any value other than 1 is reported as 0.
        return orientation == 1 ? 1 : 0;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Records the requested value even when it is neither 0 nor 1.
        platformCalls.add("orientation " + orientation);
    }

    @Override
    public void showInterstitial() {
        platformCalls.add("interstitial");
    }

    @Override
    public void showBanner(boolean show) {
        platformCalls.add("banner " + show);
    }
}
