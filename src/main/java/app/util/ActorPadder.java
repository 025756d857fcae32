/*
 * Builds larger, invisible hit areas for small actors.
 */
package app.util;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorPadder {
    /**
     * An empty actor over the given one, larger by padding on every side, to take its touches.
     */
    public static Actor createPaddedActor(Actor actor, float padding) {
        Actor padded = new Actor();
        // Example: a 40×40 actor at (10,10) with padding 8 gives bounds at (2,2) of size 56×56.
        // The new actor is not added to any stage or group here.
        padded.setBounds(actor.getX() - padding, actor.getY() - padding,
                actor.getWidth() + 2 * padding, actor.getHeight() + 2 * padding);
        return padded;
    }
}
