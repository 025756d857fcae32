/*
 * Keeps one finished-game record per level. The total time and side go in the "history_data"
 * preferences under level_time_N and level_playAs_N, and the snapshot bytes go in the local file
 * history/level_N. init must run first. saveHistory writes both parts and flushes, loadHistory
 * rebuilds a LevelRecord from them, and removeHistory deletes both.
 */
package gamestore;

import app.game.LevelRecord;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

public class HistoryStore {
	public static Preferences prefs;

    public static void flushPrefs() {
        prefs.flush();
    }

	public static LevelRecord loadHistory(int level) {
		long totalTime = prefs.getLong("level_time_" + level, 0);
		int playAs = prefs.getInteger("level_playAs_" + level, 0);
		FileHandle file = Gdx.files.local("history/level_" + level);
		// The time and side default to 0. A missing or empty snapshot file means no record,
		// whatever the preferences hold.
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
		return record;
	}

	public static void init() {
		prefs = Gdx.app.getPreferences("history_data");
	}

	public static void removeHistory(int level) {
		prefs.remove("level_time_" + level);
		prefs.remove("level_playAs_" + level);
		FileHandle file = Gdx.files.local("history/level_" + level);
		if(file.exists()) {
			file.delete();
		}

		prefs.flush();
	}

    public static void clear() {
        prefs.clear();
    }

	/**
	 * A null record is ignored. The record's level picks the level slot, and its side is stored
	 * under level_playAs_N.
	 */
	public static void saveHistory(LevelRecord record) {
		if(record == null) {
			return;
		}

		prefs.putLong("level_time_" + record.getLevel(), record.getTotalTime());
		prefs.putInteger("level_playAs_" + record.getLevel(), record.getPlayAs());
		FileHandle file = Gdx.files.local("history/level_" + record.getLevel());
		// The old file is deleted first and the snapshot is written whole, so each level holds
		// exactly one record.
		if(file.exists()) {
			file.delete();
		}

		file.writeBytes(record.getSnapshot(), false);
		prefs.flush();
	}
}
