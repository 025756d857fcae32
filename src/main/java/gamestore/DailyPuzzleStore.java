/*
 * Persists the daily puzzle's id and its entered and passed flags in the "daily_data" preferences.
 * It keeps a copy of each in a public static field, which the getters and setters refresh from the
 * stored value. init must be called before any other method, since each of them uses prefs.
 */
package gamestore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class DailyPuzzleStore {
	public static int dailyPuzzleId;
	public static Preferences prefs;
	public static boolean dailyEntered;
	public static boolean dailyPassed;

    public static void flushPrefs() {
        prefs.flush();
    }

	public static int getDailyPuzzleId() {
		dailyPuzzleId = prefs.getInteger("daily_puzzle_id", 0);
		return dailyPuzzleId;
	}

	public static boolean isDailyEntered() {
		dailyEntered = prefs.getBoolean("daily_puzzle_entered", false);
		return dailyEntered;
	}

	public static boolean isDailyPassed() {
		dailyPassed = prefs.getBoolean("daily_puzzle_passed", false);
		return dailyPassed;
	}

	public static void init() {
		prefs = Gdx.app.getPreferences("daily_data");
	}

    public static void clear() {
        prefs.clear();
    }

	public static void setDailyEntered(boolean entered) {
		dailyEntered = prefs.getBoolean("daily_puzzle_entered", false);
		// The value is written only when it changes, but the cached field is set and the
		// preferences are flushed on every call.
		if(dailyEntered != entered) {
			prefs.putBoolean("daily_puzzle_entered", entered);
		}

		dailyEntered = entered;
		prefs.flush();
	}

	public static void setDailyPuzzleId(int puzzleId) {
		dailyPuzzleId = prefs.getInteger("daily_puzzle_id", 0);
		if(dailyPuzzleId != puzzleId) {
			prefs.putInteger("daily_puzzle_id", puzzleId);
			// A new id resets the previous puzzle's progress. Passed is cleared, the stored
			// level-13 history is removed and entered is cleared, and each of these calls flushes
			// as it goes.
			DailyPuzzleStore.setDailyPassed(false);
			HistoryStore.removeHistory(13);
			DailyPuzzleStore.setDailyEntered(false);
		}

		dailyPuzzleId = puzzleId;
		prefs.flush();
	}

	public static void setDailyPassed(boolean passed) {
		dailyPassed = prefs.getBoolean("daily_puzzle_passed", false);
		if(dailyPassed != passed) {
			prefs.putBoolean("daily_puzzle_passed", passed);
		}

		dailyPassed = passed;
		prefs.flush();
	}
}
