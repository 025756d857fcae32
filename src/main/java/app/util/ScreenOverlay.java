/*
 * Builds full-screen dimming overlays. The atlas region "white" is wrapped in a nine-patch Image,
 * sized to the world dimensions and tinted black with the given alpha.
 */
package app.util;

import app.game.GameAssets;
import app.game.GameSettings;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Builds overlays for different screens
 */

public class ScreenOverlay {

    public static Image createDefaultOverlay() {
        return createOverlay(0.75f);
    }

    public static Image createOverlay(float alpha) {
        TextureAtlas.AtlasRegion region = GameAssets.instance.uiAtlas.findRegion("white");
        // The 2-pixel borders on each side let the small region stretch to any size.
        NinePatch np = new NinePatch(region, 2, 2, 2, 2);
        NinePatchDrawable npd = new NinePatchDrawable(np);
        Image overlay = new Image(npd);
        overlay.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
        overlay.setPosition(0, 0);
        // A black tint over a white region draws black; the default alpha 0.75 darks the content
        // behind to a quarter of its brightness.
        overlay.setColor(0.0f, 0.0f, 0.0f, alpha);
        return overlay;
    }

}
