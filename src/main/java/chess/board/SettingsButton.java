/*
 * Shows the UI atlas region named by the button, takes that name as its actor name, and scales or
 * rotates about its centre.
 */
package chess.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.game.GameAssets;

/**
 * A screen's image button, drawn from the UI atlas region of its name.
 */
public class SettingsButton extends Image {
    public SettingsButton(String name) {
        super(GameAssets.instance.uiAtlas.findRegion(name));
        setName(name);
        setOrigin(Align.center);
    }
}
