package app.util;

import com.badlogic.gdx.Gdx;

public class Logger {
    // Print only if this flag is set.
    public static boolean enabled;

    public static void log(String tag, String msg) {
        // This is off by default because a static boolean starts false.
        if (!enabled) return;

        // Falls back to standard output when no libGDX application exists.
        if (Gdx.app != null)
            Gdx.app.log(tag, msg);
        else
            System.out.println(tag + ":  " + msg);
    }

}
