/*
 * Saves and restores the single in-progress game. Board type, level, side and the two-player flag
 * go in the "state_data" preferences, and the record's time and side go under level-keyed names,
 * with its snapshot in history/level_temp. saveState writes all of this, or wipes everything when
 * given null. restoreState reads the values back into a LevelProgress through setState. It refuses
 * when no level is stored, when the level is 0 or 13, or when the snapshot file is missing or
 * empty. init must run first.
 */
package gamestore;

import app.game.LevelProgress;
import app.game.LevelRecord;
import app.util.Logger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

public class StateStore {
	public static Preferences prefs;

    public static void flushPrefs() {
        prefs.flush();
    }

	/**
	 * Time and side are looked up by level, but the snapshot comes from the single
	 * history/level_temp file, so only the latest saved game's bytes exist.
	 */
	public static LevelRecord loadTempHistory(int level) {
		long totalTime = prefs.getLong("level_time_" + level, 0);
		int playAs = prefs.getInteger("level_playAs_" + level, 0);
		FileHandle file = Gdx.files.local("history/level_temp");
		if(!file.exists()) {
			return null;
		}

		byte[] bytes = file.readBytes();
		if(bytes == null || bytes.length == 0) {
			return null;
		}

		LevelRecord record = new LevelRecord();
		record.setLevel(level);
		record.setSnapshot(bytes);
		record.setPlayAs(playAs);
		record.setTotalTime(totalTime);
		Logger.log("state_data", "get history success");
		return record;
	}

	public static boolean restoreState(LevelProgress progress) {
		Logger.log("state_data", "load state");
		// A missing "level" key (default -1) means no game has been saved since the last clear.
		if(prefs.getInteger("level", -1) == -1) {
			Logger.log("state_data", "level = -1");
			return false;
		}

		if(progress == null) {
			return false;
		}

		if(prefs.getInteger("level", -1) == -1) {
			Logger.log("state_data", "config = null");
			return false;
		}

		int level = prefs.getInteger("level", 1);
		if(level == 0) {
			Logger.log("state_data", "level = null");
			return false;
		}

		int boardType = prefs.getInteger("board_type", 0);
		int playAs = prefs.getInteger("playAs", 0);
		boolean twoPlayers = prefs.getBoolean("isTwoPlayers", false);
		LevelRecord record = StateStore.loadTempHistory(level);
		// Daily puzzle games (level 13) are never restored, even though their record was already
		// loaded above.
		if(level == 13) {
			Logger.log("state_data", "level = daily");
			return false;
		}

		if(record != null) {
			progress.setState(twoPlayers, boardType, level, playAs, record, null);
			Logger.log("state_data", "load state success");
			return true;
		}

		Logger.log("state_data", "history = null");
		return false;
	}

	public static void init() {
		prefs = Gdx.app.getPreferences("state_data");
	}

	public static void saveTempHistory(LevelRecord record) {
		if(record == null) {
			return;
		}

		prefs.putLong("level_time_" + record.getLevel(), record.getTotalTime());
		prefs.putInteger("level_playAs_" + record.getLevel(), record.getPlayAs());
		FileHandle file = Gdx.files.local("history/level_temp");
		if(file.exists()) {
			file.delete();
		}

		file.writeBytes(record.getSnapshot(), false);
		prefs.flush();
		Logger.log("state_data", "save history success");
	}

	public static void saveState(LevelProgress progress) {
		if(progress == null) {
			// Null wipes every saved key and the temp snapshot, so restoreState then finds no
			// level.
			prefs.clear();
			FileHandle file = Gdx.files.local("history/level_temp");
			if(file.exists()) {
				file.delete();
			}

			prefs.flush();
			return;
		}

		// board_type comes from getMode(), playAs from getPlayAs(), and isTwoPlayers from
		// isTwoPlayers(); restoreState reads them back in that mapping.
		prefs.putInteger("board_type", progress.getMode());
		prefs.putInteger("level", progress.getLevelId());
		prefs.putInteger("playAs", progress.getPlayAs());
		prefs.putBoolean("isTwoPlayers", progress.isTwoPlayers());
		// saveTempHistory ignores a null record, which leaves any earlier temp snapshot file in
		// place.
		StateStore.saveTempHistory(progress.getRecord());
		prefs.flush();
	}
}
