/*
 * Starts the game through a GameRunner and checks what the menu shows first: twelve level entries,
 * the settings and daily buttons, and that analytics never reach the listener on this platform.
 * The second test starts the game, restarts it in the same process, and checks two things against
 * the textures of the current GameAssets atlases: every atlas-backed image in the menu's stage
 * tree, and one region of the win skeleton. State is read through runner.run, and the runner is
 * stopped after each test so the next one starts from a fresh game.
 */
package app.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.GameAssets;
import app.screen.MenuScreen;
import app.util.Analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** S2: the game starts on the menu. */
public class MenuStartTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own runner and none is
     * shared.
     */
    private final GameRunner runner = new GameRunner();

    @After
    public void stop() throws InterruptedException {
        runner.stop();
    }

    @Test
    public void createReachesTheMenu() {
        // The stores are wiped first so the menu is reached as on a first run.
        GameRunner.wipe();
        MenuScreen menu = runner.start().screen(MenuScreen.class);

        assertEquals(12, (int) runner.run(() -> menu.levelItems.size));
        assertNotNull(runner.run(() -> menu.findActorInStage("btn_setting")));
        assertNotNull(runner.run(() -> menu.findActorInStage("daily")));
        runner.idle(300);

        // analytics events go to the listener on Android only
        List<String> events = new ArrayList<>();
        // The listener records only the category, so an empty list after trackLevelStart(1) shows
        // that no event reached it.
        Analytics.setListener((category, event) -> events.add(category));
        Analytics.trackLevelStart(1);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aGameCreatedAgainInTheSameProcessDrawsWithItsOwnAtlases() throws InterruptedException {
        GameRunner.wipe();
        runner.start().screen(MenuScreen.class);
        // The checked screen comes from the restart, so any atlas kept from the first game would
        // show up as a texture missing from the lists built below.
        MenuScreen menu = runner.restart().screen(MenuScreen.class);
        // for each layout image, then for a skeleton's region: whether it is drawn from this game's atlases
        List<Boolean> current = runner.run(() -> {
            List<Texture> textures = new ArrayList<>();
            GameAssets.instance.uiAtlas.getTextures().forEach(textures::add);
            GameAssets.instance.uiNewAtlas.getTextures().forEach(textures::add);
            List<TextureRegionDrawable> images = new ArrayList<>();
            collectImages(menu.stage.getRoot(), images);
            List<Boolean> found = new ArrayList<>();
            for (TextureRegionDrawable image : images) {
                found.add(textures.contains(image.getRegion().getTexture()));
            }
            Skin.SkinEntry entry = ChessGame.getSkeletonJson().readSkeletonData(Gdx.files.internal("animation/win.json"))
                    .getDefaultSkin().getAttachments().first();
            found.add(textures.contains(((RegionAttachment) entry.getAttachment()).getRegion().getTexture()));
            return found;
        });
        // The skeleton check always adds exactly one entry, so a size above one means at least one
        // layout image was found; any false marks an image drawn from some other texture.
        assertTrue(current.size() > 1);
        assertFalse(current.contains(false));
    }

    /** The layouts' images: those drawn from an atlas region. */
    private static void collectImages(Group group, List<TextureRegionDrawable> images) {
        for (Actor actor : group.getChildren()) {
            // An Image with another kind of drawable is neither collected nor descended into,
            // since an Image is not a Group.
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
                images.add((TextureRegionDrawable) ((Image) actor).getDrawable());
            } else if (actor instanceof Group) {
                // Recurses into nested groups so that images inside tables and containers are
                // found at any depth.
                collectImages((Group) actor, images);
            }
        }
    }
}
