/*
 * Keeps ActorClickListener's press tint and onRelease, but its clicks make no sound.
 */
package app.input;

/**
 * A button's click listener whose user plays its own sound, such as the back button's.
 */
public class SoundClickListener extends ActorClickListener {
    @Override
    protected void playSound() {
    }
}
