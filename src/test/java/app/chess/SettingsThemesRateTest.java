/*
 * Checks the settings dialog on the menu and the game screen, theme download with its failure
 * case, and the rating prompt. Each test wipes the stores, starts on the menu, dismisses the
 * first-run offer and idles; openSettings taps the settings button and returns the dialog once it
 * is on top of the screen stack and its entrance actions have run. The theme test runs a local
 * HTTP server that serves zipped themes by file name and points DownloadTask.host at it; stop
 * shuts the server down and clears host so no later test downloads from it. Results are checked in
 * SettingsStore, in the platform calls the runner records, and in the game the settings change.
 */
package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.dialog.DialogBase;
import app.dialog.RateDialog;
import app.dialog.SettingsDialog;
import app.dialog.WinDialog;
import app.game.GameAssets;
import app.game.LevelProgress;
import app.screen.BaseScreen;
import app.screen.MenuScreen;

import board.ThemeItem;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.sun.net.httpserver.HttpServer;

import download.DownloadTask;

import engine.Squares;

import gamestore.DailyPuzzleStore;
import gamestore.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Settings, themes and their download, rating. */
public class SettingsThemesRateTest {
    private final GameRunner runner = new GameRunner();
    private MenuScreen menu;
    /**
     * Set only by the theme test; stop checks it for null before shutting it down.
     */
    private HttpServer server;

    @Before
    public void start() {
        GameRunner.wipe();
        menu = runner.start().screen(MenuScreen.class);
        runner.key(Input.Keys.ESCAPE); // the first-run course offer
        runner.idle(400);
    }

    @After
    public void stop() throws InterruptedException {
        runner.stop();
        if (server != null) {
            server.stop(0);
        }
        // host is static, so it is cleared after every test.
        DownloadTask.host = null;
    }

    private SettingsDialog openSettings(BaseScreen screen) {
        runner.tap(runner.run(() -> screen.findActorInStage("btn_setting")));
        runner.waitFor(() -> !screen.screenStack.isEmpty() && screen.screenStack.peek() instanceof SettingsDialog);
        SettingsDialog dialog = (SettingsDialog) runner.run(() -> screen.screenStack.peek());
        runner.waitFor(() -> dialog.root.getActions().size == 0);
        return dialog;
    }

    private void tapName(DialogBase dialog, String name) {
        runner.tap(runner.run(() -> dialog.root.findActor(name)));
    }

    @Test
    public void settingsAreStoredAndFollowed() {
        SettingsDialog settings = openSettings(menu);
        // Before any option is tapped, the dialog's root has slid in to panX, within half a unit.
        assertEquals(runner.run(() -> settings.panX), runner.run(() -> settings.root.getX()), 0.5f);
        // Each name ending in _1 picks the second choice of its option, so the store reads 1 for
        // each of them below.
        tapName(settings, "view_label_1");
        tapName(settings, "playAs_label_1");
        tapName(settings, "sound_label_1");
        tapName(settings, "help_label_1");
        tapName(settings, "notification_label_1");
        assertEquals(1, (int) runner.run(SettingsStore::getOrientation));
        assertEquals(1, (int) runner.run(SettingsStore::getPlayAs));
        assertEquals(1, (int) runner.run(SettingsStore::getSound));
        assertEquals(1, (int) runner.run(SettingsStore::getNotification));
        // The orientation is not sent to the platform while the dialog is open; closing it with
        // ESCAPE sends "orientation 1" and removes the "layer" actor.
        assertFalse(runner.platformCalls.contains("orientation 1"));

        runner.key(Input.Keys.ESCAPE);
        runner.waitFor(() -> runner.platformCalls.contains("orientation 1") && menu.stage.getRoot().findActor("layer") == null);

        runner.tap(runner.run(() -> menu.levelItems.get(0).getActor()));
        GameScreen screen = runner.screen(GameScreen.class);
        // Play-as 1 makes the computer move first, so input is enabled only after its move.
        runner.waitFor(() -> screen.ready && screen.mGame.isInputEnabled() && !screen.mView.isAnimating());
        assertEquals(1, (int) runner.run(() -> screen.mLevelProgress.getPlayAs()));
        // With the help option switched to 1, tapping e7 selects that square but legalMoves stays
        // empty.
        runner.tapSquare(screen.mView, screen.mView.squares, "e7");
        assertEquals(Squares.parseSquare("e7"), (int) runner.run(() -> screen.mView.pendingSquare));
        assertEquals(0, (int) runner.run(() -> screen.mView.legalMoves.size));
    }

    @Test
    public void inPortraitTheMenusSetButtonIsNotCoveredByTheLevelList() {
        // The test has no assertion of its own: openSettings waits for the dialog, so the test
        // does not pass if the tap on the settings button lands on the level list.
        runner.orientation = 1;
        runner.resize(720, 1280);
        openSettings(menu);
    }

    @Test
    public void playAsIsRefusedInTheDailyPuzzle() throws InterruptedException {
        runner.winLevels(3);
        // The game is restarted after three wins so the menu is built from the updated store;
        // daily puzzle 1 is set before the tap.
        menu = runner.restart().screen(MenuScreen.class);
        runner.run(() -> DailyPuzzleStore.setDailyPuzzleId(1));
        runner.tap(runner.run(() -> menu.findActorInStage("daily")));
        GameScreen screen = runner.screen(GameScreen.class);
        runner.waitFor(() -> screen.ready);

        SettingsDialog settings = openSettings(screen);
        tapName(settings, "playAs_label_1");
        // The change is refused with a tip, and the stored play-as stays 0.
        assertEquals("You can't change the play role in daily puzzle.", runner.tip(screen));
        assertEquals(0, (int) runner.run(SettingsStore::getPlayAs));
    }

    /** A theme's zip as the server holds it: the default theme's atlas and image under its name. */
    private static byte[] themeZip(String name) throws Exception {
        // The default theme is read from assets/desktop relative to the working directory.
        File dir = new File("assets/desktop");
        String atlas = new String(Files.readAllBytes(new File(dir, "theme_default.atlas").toPath()), "UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + ".atlas"));
            // The atlas text names its page image, so that reference is renamed to match the png
            // entry written next.
            zip.write(atlas.replace("theme_default.png", name + ".png").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry(name + ".png"));
            zip.write(Files.readAllBytes(new File(dir, "theme_default.png").toPath()));
        }
        return bytes.toByteArray();
    }

    @Test
    public void aDownloadedThemeIsAppliedAndAFailedOneLeavesTheCurrentTheme() throws Exception {
        // A concurrent map, because the server's handler reads it on its own thread while the test
        // adds the gray theme later.
        Map<String, byte[]> served = new ConcurrentHashMap<>();
        served.put("theme_brown.zip", themeZip("theme_brown"));
        // Port 0 lets the system pick a free port, which is read back to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment is looked up, so any prefix before the file name is
            // ignored.
            byte[] zip = served.get(path.substring(path.lastIndexOf('/') + 1));
            // Unknown names get a 404 with length -1, which sends no body.
            exchange.sendResponseHeaders(zip != null ? 200 : 404, zip != null ? zip.length : -1);
            if (zip != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            }
            exchange.close();
        });
        server.start();
        DownloadTask.host = "http://127.0.0.1:" + server.getAddress().getPort();

        SettingsDialog settings = openSettings(menu);
        runner.tap(runner.run(() -> settings.themeItems.get(1)));
        runner.waitFor(() -> ThemeManager.getInstance().getTheme() == 1);
        // The zip ends up unpacked under themes_local, the store holds theme 1, and the current
        // atlas is the same instance localAssets loaded for brown.
        assertTrue(new File("themes_local/theme_brown.atlas").exists());
        assertEquals(1, (int) runner.run(SettingsStore::getThemeId));
        TextureAtlas brownAtlas = runner.run(() -> GameAssets.instance.localAssets.get("themes_local/theme_brown.atlas", TextureAtlas.class));
        assertSame(brownAtlas, runner.run(() -> GameAssets.instance.currentAtlas));

        ThemeItem grayItem = runner.run(() -> settings.themeItems.get(4));
        runner.tap(grayItem);
        // The gray theme (item 4) is not served yet, so its download fails and the item shows its
        // "failed" actor; theme 1, its stored id, its atlas and its loaded asset all stay.
        runner.waitFor(() -> grayItem.findActor("failed").isVisible());
        assertEquals(1, (int) runner.run(() -> ThemeManager.getInstance().getTheme()));
        assertEquals(1, (int) runner.run(SettingsStore::getThemeId));
        assertSame(brownAtlas, runner.run(() -> GameAssets.instance.currentAtlas));
        assertTrue(runner.run(() -> GameAssets.instance.localAssets.isLoaded("themes_local/theme_brown.atlas")));

        served.put("theme_gray.zip", themeZip("theme_gray")); // the server is back
        // The same item is tapped again once its zip is served, and this time the theme switches
        // to 4.
        runner.tap(grayItem);
        runner.waitFor(() -> ThemeManager.getInstance().getTheme() == 4);
    }

    @Test
    public void firstLevelThreeWinAsksForARating() {
        runner.winLevels(2);
        // Levels 1 and 2 are won, level 3 is unlocked and loaded with a back-rank mate position,
        // and the game screen is entered directly rather than from the menu.
        runner.preload(3, "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1");
        runner.run(() -> {
            SettingsStore.setLevelState(3, 1);
            LevelProgress.getInstance().loadLevel(3);
            menu.transitionTo(GameScreen.class);
        });
        GameScreen screen = runner.screen(GameScreen.class);
        runner.waitFor(() -> screen.ready && screen.mGame.isInputEnabled());
        runner.tapSquare(screen.mView, screen.mView.squares, "d1");
        runner.tapSquare(screen.mView, screen.mView.squares, "d8");
        // The win pushes a WinDialog and then a RateDialog over it, so the stack holds two dialogs
        // with the rating one on top.
        runner.waitFor(() -> screen.screenStack.size() == 2 && screen.screenStack.get(0) instanceof WinDialog
                && screen.screenStack.peek() instanceof RateDialog);
        RateDialog rate = (RateDialog) runner.run(() -> screen.screenStack.peek());
        // The rated flag is already set when the dialog shows, before any button is tapped.
        assertTrue(runner.run(SettingsStore::isRated));
        runner.waitFor(() -> rate.root.getActions().size == 0); // its entrance
        tapName(rate, "btn_ok");
        assertTrue(runner.platformCalls.contains("rate"));

        // The calls are cleared so that the second "rate" can only come from the settings button.
        runner.platformCalls.clear();
        // ESCAPE closes the rating dialog before settings are opened over the game.
        runner.key(Input.Keys.ESCAPE);
        SettingsDialog settings = openSettings(screen);
        runner.run(() -> { // scrolled down to the button, as a finger would
            ScrollPane pane = settings.root.findActor("pane");
            // Scrolling to the bottom brings btn_rate into the pane's view; updateVisualScroll
            // applies the scroll at once instead of easing toward it.
            pane.setScrollPercentY(1);
            pane.updateVisualScroll();
        });
        tapName(settings, "btn_rate");
        assertTrue(runner.platformCalls.contains("rate"));
    }
}
