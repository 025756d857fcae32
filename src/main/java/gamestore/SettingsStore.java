/*
 * Stores app settings, per-level unlock states and per-level best times in the "setting_data"
 * preferences. init opens the preferences and sets ready. Getters and setters that check ready
 * return 0 or false, or do nothing, before that; the other methods need prefs already opened.
 * Level states exist only for levels 1 to 11, and getLevelState both reads and repairs them,
 * relocking a level whose predecessor is not finished.
 */
package gamestore;

import app.game.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SettingsStore {
	public static Preferences prefs;
	public static boolean ready;

	public static void incrementCourseCount() {
		int count = SettingsStore.getCourseCount() + 1;
		prefs.putInteger("course_count", count);
		prefs.flush();
	}

	public static void flushPrefs() {
		prefs.flush();
	}

	public static int getCourseCount() {
		return prefs.getInteger("course_count", 0);
	}

	public static int getExitScreen() {
		if(!ready) {
			return 0;
		}

		return prefs.getInteger("exit_screen", 0);
	}

	public static long getGameTime() {
		return prefs.getLong("game_time", 0);
	}

	public static int getHelp() {
		return prefs.getInteger("help", 0);
	}

	public static long getInstallTime() {
		return prefs.getLong("install_time", 0);
	}

	public static int getLevelState(int level) {
		// Out-of-range levels return -1, and setLevelState ignores them.
		if(level < 1 || level > 11) {
			return -1;
		}

		int state = prefs.getInteger("level_state_" + level, 0);
		// Level 1 is never locked: a stored 0 is put back as 1.
		if((level == 1 || level == 12) && state == 0) {
			prefs.putInteger("level_state_" + level, 1);
			return 1;
		}
		else {
			// While GameSettings.initialized is set, a stored 0 reads as 1.
			if(GameSettings.initialized) {
				if(state == 0) {
					return 1;
				}
			}

			// A level stays locked until the previous one is finished (state 3 or 4)
			int mustLock = 0;
			if(level > 1 && level <= 11) {
				int previousState = prefs.getInteger("level_state_" + (level - 1), 0);
				// Example: level 3 stored as 1 with level 2 stored as 2 gives mustLock 1, so level
				// 3 is written back to 0. A stored 0 never triggers this write.
				mustLock = state != 0 && previousState != 4 && previousState != 3 ? 1 : 0;
			}

			if(mustLock != 0) {
				// This call does not loop back here, because only state 4 makes setLevelState read
				// the current state.
				SettingsStore.setLevelState(level, 0);
				return 0;
			}

			return state;
		}
	}

	public static int getNotification() {
		if(!ready) {
			return 0;
		}

		return prefs.getInteger("notification", 0);
	}

	public static int getOrientation() {
		if(!ready) {
			return 0;
		}

		return prefs.getInteger("orientation", 0);
	}

	public static int getPlayAs() {
		if(!ready) {
			return 0;
		}

		return prefs.getInteger("playAs", 0);
	}

	public static int getPlayAsLast() {
		return prefs.getInteger("playAsLast", 0);
	}

	public static int getSound() {
		if(!ready) {
			return 0;
		}

		return prefs.getInteger("sound", 0);
	}

	public static int getThemeId() {
		return prefs.getInteger("theme_id", 0);
	}

	public static boolean isCourseTipShown() {
		return prefs.getBoolean("course_show_tip", false);
	}

	public static boolean isRated() {
		if(!ready) {
			return false;
		}

		return prefs.getBoolean("rate", false);
	}

	public static void init() {
		prefs = Gdx.app.getPreferences("setting_data");
		SettingsStore.ready = true;
	}

	public static void setRated() {
		if(!ready) {
			return;
		}

		prefs.putBoolean("rate", true);
		prefs.flush();
	}

	public static void clear() {
		prefs.clear();
	}

	public static void setExitScreen(int screen) {
		if(!ready) {
			return;
		}

		prefs.putInteger("exit_screen", screen);
		prefs.flush();
	}

	public static void setGameTime(long time) {
		prefs.putLong("game_time", time);
		// The first game time written also becomes the install time while none is stored.
		if(SettingsStore.getInstallTime() == 0) {
			SettingsStore.setInstallTime(time);
		}

		prefs.flush();
	}

	public static void setHelp(int help) {
		prefs.putInteger("help", help);
		prefs.flush();
	}

	public static void setInstallTime(long time) {
		prefs.putLong("install_time", time);
		prefs.flush();
	}

	public static void setLevelState(int level, int state) {
		if(level < 1 || level > 11) {
			return;
		}

		// Finishing (state 4) a level whose current state is 2 stores 3 instead. The lookup itself
		// can relock the level before this write.
		if(state == 4 && SettingsStore.getLevelState(level) == 2) {
			prefs.putInteger("level_state_" + level, 3);
		}
		else {
			prefs.putInteger("level_state_" + level, state);
		}

		prefs.flush();
	}

	public static void setNotification(int notification) {
		if(!ready) {
			return;
		}

		prefs.putInteger("notification", notification);
		prefs.flush();
	}

	public static void setOrientation(int orientation) {
		prefs.putInteger("orientation", orientation);
		prefs.flush();
	}

	public static void setPlayAs(int playAs) {
		if(!ready) {
			return;
		}

		prefs.putInteger("playAs", playAs);
		prefs.flush();
	}

	public static void setPlayAsLast(int playAs) {
		prefs.putInteger("playAsLast", playAs);
		prefs.flush();
	}

	public static void setLevelGameTime(int level, long time) {
		if(!ready) {
			return;
		}

		if(time <= 0) {
			return;
		}

		// Only keep the best (shortest) time
		long bestTime = prefs.getLong("game_time_" + level, 0);
		// Example: with 90 stored, a new 120 keeps 90 and a new 60 replaces it. A stored 0 means
		// no best time yet.
		if(bestTime != 0 && time >= bestTime) {
			prefs.flush();
			return;
		}

		prefs.putLong("game_time_" + level, time);
		prefs.flush();
	}

	public static void setSound(int sound) {
		if(!ready) {
			return;
		}

		prefs.putInteger("sound", sound);
		prefs.flush();
	}

	public static void setThemeId(int themeId) {
		prefs.putInteger("theme_id", themeId);
		prefs.flush();
	}

	public static void markCourseTipShown() {
		prefs.putBoolean("course_show_tip", true);
		prefs.flush();
	}

	public static void unlockNextLevel(int level) {
		if(level < 11) {
			// While GameSettings.initialized is set, a stored 0 reads as 1 here, so no unlock is
			// written. Level 11 has no next level.
			if(SettingsStore.getLevelState(level + 1) == 0) {
				SettingsStore.setLevelState(level + 1, 1);
			}
		}

		prefs.flush();
	}
}
