package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.screen.MenuScreen;

import org.junit.After;
import org.junit.Test;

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
    }
}
