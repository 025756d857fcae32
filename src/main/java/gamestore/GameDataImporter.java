/*
 * Restores saved game data from JSON strings with single-letter keys, pushing each value into the
 * daily puzzle, settings, history and in-progress state stores. Each field is read with a default
 * passed to ValueParser. importSettings ends by importing history. importHistory and
 * importGameState both turn record objects into LevelRecords through parseHistory. The store
 * setters flush as they go, so an exception partway leaves the earlier values saved.
 */
package gamestore;

import app.chess.ChessGame;
import app.game.LevelProgress;
import app.game.LevelRecord;
import app.json.JsonArray;
import app.json.JsonObject;
import app.util.Logger;
import app.util.ValueParser;

public class GameDataImporter {
    /**
     * Null and empty strings are ignored. The id defaults to 1. Setting a different id first
     * resets passed, entered and the level-13 history, which is why passed and entered are
     * imported only after it.
     */
    public static void importDaily(String data) {
        if(data != null) {
            if(data.equals("")) {
                return;
            }

            JsonObject json = ChessGame.getJson().fromJson(JsonObject.class, data);
            DailyPuzzleStore.setDailyPuzzleId(ValueParser.parseInt(json.get("a"), 1));
            DailyPuzzleStore.setDailyPassed(ValueParser.parseBoolean(json.get("b"), false));
            DailyPuzzleStore.setDailyEntered(ValueParser.parseBoolean(json.get("d"), false));
        }
    }

    public static void importGameState(String data) {
        // Every "class" in the text, values included, becomes "leo" before parsing. data must be
        // non-null or this line throws.
        data = data.replace("class", "leo");
        JsonObject json = ChessGame.getJson().fromJson(JsonObject.class, data);
        int level = ValueParser.parseInt(json.get("d"), 1);
        int boardType = ValueParser.parseInt(json.get("c"), 0);
        int playAs = ValueParser.parseInt(json.get("e"), 0);
        boolean twoPlayers = ValueParser.parseBoolean(json.get("b"), false);
        LevelRecord record = GameDataImporter.parseHistory(json.get("g"));
        LevelProgress.getInstance().setState(twoPlayers, boardType, level, playAs, record, null);
        // Saving also writes the record's snapshot to history/level_temp.
        StateStore.saveState(LevelProgress.getInstance());
    }

    public static void importHistory(JsonObject root) {
        JsonObject history = root.getTyped("m", JsonObject.class);
        if(history == null) {
            return;
        }

        Logger.log("history_data", history.toString());
        JsonArray records = history.getTyped("c", JsonArray.class);
        if(records == null) {
            return;
        }

        if(records.size <= 0) {
            return;
        }

        int index;
        for(index = 0; index < records.size; ++index) {
            // Null entries are skipped. A non-object entry makes parseHistory throw, which stops
            // the loop with the earlier records already saved.
            Object entry = records.items[index];
            if(entry == null) {
                continue;
            }

            // saveHistory ignores the null returned for records without "d". Each record
            // overwrites the slot of its own level, so a later entry for the same level wins.
            HistoryStore.saveHistory(GameDataImporter.parseHistory(entry));
        }
    }

    /**
     * Reads "c" as the level, "b" as the side played, "a" as sessions of {a: start, b: end}, and
     * "d" as snapshot bytes. Returns null whenever "d" is absent. Non-object input throws
     * ClassCastException.
     */
    public static LevelRecord parseHistory(Object data) {
        if(data == null) {
            return null;
        }

        JsonObject json = (JsonObject) data;
        LevelRecord record = new LevelRecord();
        record.setLevel(ValueParser.parseInt(json.get("c"), 0));
        record.setPlayAs(ValueParser.parseInt(json.get("b"), 0));
        long totalTime = 0;
        JsonArray array = json.getTyped("a", JsonArray.class);
        if(array != null) {
            if(array.size > 0) {
                totalTime = 0;
                int index = 0;
                // Sum the duration of every play session (end minus start)
                while(index < array.size) {
                    Object session = array.items[index];
                    // Example: sessions {a:100, b:400} and {a:500, b:600} give 300 + 100 = 400.
                    // Each session must be a JsonObject.
                    long start = ValueParser.parseLong(((JsonObject)session).get("a"), 0);
                    totalTime += ValueParser.parseLong(((JsonObject)session).get("b"), 0) - start;
                    ++index;
                }

                record.setTotalTime(totalTime);
                // Snapshot items are parsed with default 0. An empty "d" array still yields a
                // record, with a zero-length snapshot.
                array = json.getTyped("d", JsonArray.class);
                if(array != null) {
                    byte[] snapshot = new byte[array.size];
                    int byteIndex;
                    for(byteIndex = 0; byteIndex < array.size; ++byteIndex) {
                        snapshot[byteIndex] = ValueParser.parseByte(array.items[byteIndex], (byte) 0);
                    }

                    record.setSnapshot(snapshot);
                    return record;
                }

                // Sessions were present but "d" is absent, so the summed time is discarded
                // together with the record.
                return null;
            }
        }

        record.setTotalTime(totalTime);
        array = json.getTyped("d", JsonArray.class);
        if(array != null) {
            byte[] snapshot = new byte[array.size];
            int byteIndex;
            for(byteIndex = 0; byteIndex < array.size; ++byteIndex) {
                snapshot[byteIndex] = ValueParser.parseByte(array.items[byteIndex], (byte) 0);
            }

            record.setSnapshot(snapshot);
            return record;
        }

        return null;
    }

    public static void importSettings(String data) {
        if(data != null) {
            if(data.equals("")) {
                return;
            }

            Logger.log("setting_data", data);
            data = data.replace("class", "leo");
            System.out.println(data);
            JsonObject json = ChessGame.getJson().fromJson(JsonObject.class, data);
            SettingsStore.setSound(ValueParser.parseInt(json.get("b"), 0));
            SettingsStore.setNotification(ValueParser.parseInt(json.get("c"), 0));
            // A false or missing "d" leaves an earlier rated flag in place, because nothing here
            // clears it.
            if(ValueParser.parseBoolean(json.get("d"), false)) {
                SettingsStore.setRated();
            }

            // Install time is written before game time. If "f" is missing or 0, setGameTime copies
            // the game time into install_time, so with f absent and e = 5000, install_time becomes
            // 5000.
            SettingsStore.setInstallTime(ValueParser.parseLong(json.get("f"), 0));
            SettingsStore.setGameTime(ValueParser.parseLong(json.get("e"), System.currentTimeMillis()));
            SettingsStore.setOrientation(ValueParser.parseInt(json.get("g"), 0));
            SettingsStore.setPlayAs(ValueParser.parseInt(json.get("h"), 0));
            SettingsStore.setPlayAsLast(ValueParser.parseInt(json.get("i"), 0));
            SettingsStore.setHelp(ValueParser.parseInt(json.get("j"), 0));
            SettingsStore.setThemeId(ValueParser.parseInt(json.get("k"), 0));
            // Each array is imported inside its own try, so a bad level-state entry does not stop
            // the game times or the later fields from importing.
            try {
                JsonArray levelStates = json.getTyped("n", JsonArray.class);
                if(levelStates != null) {
                    int index = 0;
                    // Level numbers start at 1
                    while(index < levelStates.size) {
                        // Item 0 becomes level 1. Items past the eleventh are dropped by
                        // setLevelState's 1–11 range.
                        int level = index + 1;
                        SettingsStore.setLevelState(level, ValueParser.parseInt(levelStates.items[index], 0));
                        index = level;
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            try {
                JsonArray gameTimes = json.getTyped("o", JsonArray.class);
                if(gameTimes != null) {
                    int index = 0;
                    while(index < gameTimes.size) {
                        // Game-time indexes start at 0, unlike the level states above. Zero or
                        // negative times are skipped, and a shorter stored time is kept.
                        SettingsStore.setLevelGameTime(index, ValueParser.parseInt(gameTimes.items[index], 0));
                        ++index;
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            SettingsStore.setExitScreen(ValueParser.parseInt(json.get("p"), 0));
            GameDataImporter.importHistory(json);
        }
    }
}
