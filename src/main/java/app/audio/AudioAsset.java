/*
 * Base type holding an asset path; create() always returns a new SoundEffect.
 */
package app.audio;

public abstract class AudioAsset {
    public String path;

    public static SoundEffect create(String str) {
        return new SoundEffect(str);
    }
}
