package app.util;

import app.game.GameSettings;

/**
 * Handles all the crashes of the app
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.log("UncaughtException: " + t.getName(), e.getMessage());
        e.printStackTrace();
        // This saves settings before the thread dies. The exception is not rethrown.
        GameSettings.flushPrefs();
    }
}
