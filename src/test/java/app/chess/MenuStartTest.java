package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.screen.MenuScreen;
import app.util.Analytics;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** S2: the game starts on the menu. */
public class MenuStartTest {
    private final GameRunner runner = new GameRunner();

    @After
    public void stop() throws InterruptedException {
        runner.stop();
    }

    @Test
    public void createReachesTheMenu() {
        GameRunner.wipe();
        MenuScreen menu = runner.start().screen(MenuScreen.class);

        assertEquals(12, (int) runner.run(() -> menu.levelItems.size));
        assertNotNull(runner.run(() -> menu.findActorInStage("btn_setting")));
        assertNotNull(runner.run(() -> menu.findActorInStage("daily")));
        runner.idle(300);

        // analytics events go to the listener on Android only
        List<String> events = new ArrayList<>();
        Analytics.setListener((category, event) -> events.add(category));
        Analytics.trackLevelStart(1);
        assertTrue(events.isEmpty());
    }
}
