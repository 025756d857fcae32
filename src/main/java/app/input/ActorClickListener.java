/*
 * Button listener built on libGDX ClickListener. touchDown tints the target grey when the touch is
 * accepted, touchUp restores white and calls onRelease, and clicked plays a sound through
 * playSound. The target is the actor given at construction, or else the actor the event's listener
 * sits on.
 */
package app.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.audio.AudioManager;

/**
 * Click listener of a button: the button darkens while pressed, onRelease runs when the touch
 * ends, and a click plays the button sound. The button is the given actor, or the one the listener
 * is added to.
 */
public class ActorClickListener extends ClickListener {
    /**
     * RGB used while pressed; alpha is taken from the actor so that any fade is kept.
     */
    private static final Color PRESSED = new Color(0.75f, 0.75f, 0.75f, 1f);

    private final Actor button;

    public ActorClickListener() {
        this(null);
    }

    public ActorClickListener(Actor button) {
        this.button = button;
    }

    private Actor target(InputEvent event) {
        return button != null ? button : event.getListenerActor();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean accepted = super.touchDown(event, x, y, pointer, button);
        // Only an accepted touch tints the button; a rejected one gets no touchUp to undo it.
        if (accepted) {
            Actor actor = target(event);
            actor.setColor(PRESSED.r, PRESSED.g, PRESSED.b, actor.getColor().a);
        }
        return accepted;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        Actor actor = target(event);
        // Resets to white, not to the colour the button had before the press, and keeps its
        // current alpha.
        actor.setColor(1f, 1f, 1f, actor.getColor().a);
        // Runs on every touch end, including when the pointer left the button and no click
        // follows.
        onRelease();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Replaces ClickListener.clicked, so subclasses that override clicked must call super to
        // keep the sound.
        playSound();
    }

    protected void playSound() {
        AudioManager.play("ui");
    }

    /** The touch on the button ended, clicked or not. */
    public void onRelease() {
    }
}
