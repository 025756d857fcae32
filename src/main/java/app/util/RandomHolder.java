package app.util;

import java.util.Random;

public class RandomHolder {

    public static Random ran;

    public static Random getRandom() {
        // Created on first use, then one shared instance is returned every time.
        if (ran == null) {
            ran = new Random();
        }
        return ran;
    }
}
