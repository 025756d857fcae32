package app.game;

import app.chess.ChessGame;
import gamestore.DailyPuzzleStore;
import gamestore.HistoryStore;
import gamestore.LevelConfig;
import gamestore.SettingsStore;

public class LevelProgress {
	
	public static LevelProgress instance;
	
	public boolean twoPlayers;
	public int mode;
	public int levelId;			
	public int playAs;	
	public LevelRecord record;
	public LevelConfig levelInfo;
	
	public LevelProgress(){
		// levelId is still 0 here, so twoPlayers starts false.
		twoPlayers = levelId == 12;
		updateMode();
		int setting = SettingsStore.getPlayAs();
		// 2: alternate with the side played last time
		if(setting == 2){
			if(SettingsStore.getPlayAsLast() == 0)
				playAs = 1;
			else
				playAs = 0;
		}else{
			playAs = setting;
		}
		playAs = 0;
	}
	public static LevelProgress getInstance(){
		if(instance == null){
			instance = new LevelProgress();
		}
		return instance;
	}
	
	public int getMode() {		
		return mode;
	}
	
	public LevelConfig getLevelInfo(){
		return levelInfo;
	}
	
	public LevelRecord getRecord(){
		return record;
	}
	
	public int getLevelId(){
		return levelId;
	}
	
	public int getPlayAs(){
		return playAs;
	}
	
	public boolean isTwoPlayers() {
		return twoPlayers;
	}
	
	public void setState(boolean twoPlayers, int mode, int levelId, int playAs, LevelRecord record, LevelConfig levelInfo) {
		this.twoPlayers = twoPlayers;
		this.mode = mode;
		this.levelId = levelId;
		this.playAs = playAs;
		this.record = record;
		this.levelInfo = levelInfo;
	}
	
	public void advanceLevel() {
		// Advancing stops at 11, and from 11 or above the current level is reloaded. Levels 12 and
		// 13 are reached only through loadLevel directly.
		if(levelId < 11)
			levelId ++;
		loadLevel(levelId);
	}
	
	public void setRecord(LevelRecord record) {
		this.record = record;
	}	
	
	public void loadLevel(int levelId)
	{
		this.levelId = levelId;
		this.record = HistoryStore.loadHistory(levelId);
		if(record == null){
			// slot 13 plays the daily puzzle configuration
			if(levelId == 13){
				levelInfo = GameAssets.instance.getAiConfig(DailyPuzzleStore.getDailyPuzzleId());				
				playAs = levelInfo.getPlayAs();
				// Level 13 takes its ELO from the config's strength and its time control from its
				// think time. These replace the level 11 copies made in loadLevelData.
				GameAssets.instance.eloByLevel.put(13, levelInfo.getStrength());
				GameAssets.instance.timeControlByLevel.put(13, levelInfo.getThinkTime());
			}else{				
				int setting = SettingsStore.getPlayAs();
				if(setting == 2){
					if(SettingsStore.getPlayAsLast() == 0)
						playAs = 1;
					else
						playAs = 0;
				}else{
					playAs = setting;
				}
			}			 
		}else{
			// The side saved with the record overrides the playAs setting.
			playAs = record.getPlayAs();			
		}
		// Stored so the next alternating choice (playAs 2) picks the other side.
		SettingsStore.setPlayAsLast(playAs);
		twoPlayers = levelId == 12;
		updateMode();
	}
	
	public void setPlayAs(int playAs) {
		this.playAs = playAs;
	}
	
	public void setTwoPlayers(boolean twoPlayers) {
		this.twoPlayers = twoPlayers;
	}
	
	public void updateMode(){
		if(GameSettings.orientation == 0)
			mode = 0;
		else
			mode = 1;
		// Two players force mode 1 whatever the orientation is, so twoPlayers must be set before
		// calling this.
		if(twoPlayers)
			mode = 1;
	}
	
	@Override
	public String toString(){
		// Returns null if serialization throws.
		String result = null;
		try {
			result = ChessGame.getJson().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
