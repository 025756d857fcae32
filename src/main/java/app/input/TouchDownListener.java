/*
 * Plays the tap sound as soon as a touch goes down and ClickListener accepts it, so the sound
 * comes before the release; clicked and touchUp keep ClickListener's own behaviour.
 */
package app.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.audio.AudioManager;

/**
 * Click listener that answers as soon as a touch goes down, with the tap sound.
 */
public class TouchDownListener extends ClickListener {
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean accepted = super.touchDown(event, x, y, pointer, button);
        if (accepted) {
            AudioManager.play("tap");
        }
        return accepted;
    }
}
