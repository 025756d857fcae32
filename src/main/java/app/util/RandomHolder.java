/*
 * Creates one shared Random on the first getRandom call and reuses it.
 */
package app.util;

import java.util.Random;

public class RandomHolder {

    public static Random random;

    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }
}
