/*
 * Loads whole internal game files as byte arrays through libGDX.
 */
package assetdata;

import com.badlogic.gdx.Gdx;

public class AssetBytes {
    /** The bytes of a file among the game's internal files. */
    public static byte[] read(String path) {
        return Gdx.files.internal(path).readBytes();
    }
}
