package app.game;

import app.chess.ChessGame;
import gamestore.DailyPuzzleStore;
import gamestore.HistoryStore;
import gamestore.LevelConfig;
import gamestore.SettingsStore;

public class LevelProgress {
	
	public static LevelProgress instance;
	
	public boolean tutorialLevel;
	public int mode;
	public int levelId;			
	public int difficulty;	
	public LevelRecord record;
	public LevelConfig levelInfo;
	
	public LevelProgress(){
		// levelId is still 0 here, so tutorialLevel starts false.
		tutorialLevel = levelId == 12;
		updateMode();
		int playAs = SettingsStore.getPlayAs();
		// 2: alternate with the side played last time
		if(playAs == 2){
			if(SettingsStore.getPlayAsLast() == 0)
				difficulty = 1;
			else
				difficulty = 0;
		}else{
			difficulty = playAs;
		}
		difficulty = 0;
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
	
	public int getDifficulty(){
		return difficulty;
	}
	
	public boolean isTutorial() {
		return tutorialLevel;
	}
	
	public void setState(boolean tutorial, int mode, int levelId, int difficulty, LevelRecord record, LevelConfig levelInfo) {
		this.tutorialLevel = tutorial;
		this.mode = mode;
		this.levelId = levelId;
		this.difficulty = difficulty;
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
				difficulty = levelInfo.getHandicap();
				// Level 13 takes its ELO from the config's time limit and its time control from
				// its node limit. These replace the level 11 copies made in loadLevelData.
				GameAssets.instance.eloByLevel.put(13, levelInfo.getTimeLimit());
				GameAssets.instance.timeControlByLevel.put(13, levelInfo.getNodeLimit());
			}else{				
				int playAs = SettingsStore.getPlayAs();
				if(playAs == 2){
					if(SettingsStore.getPlayAsLast() == 0)
						difficulty = 1;
					else
						difficulty = 0;
				}else{
					difficulty = playAs;
				}
			}			 
		}else{
			// A saved record's rating decides the side, overriding the playAs setting.
			difficulty = record.getRating();			
		}
		// Stored so the next alternating choice (playAs 2) picks the other side.
		SettingsStore.setPlayAsLast(difficulty);
		tutorialLevel = levelId == 12;
		updateMode();
	}
	
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
	
	public void setTutorial(boolean tutorial) {
		this.tutorialLevel = tutorial;
	}
	
	public void updateMode(){
		if(GameSettings.orientation == 0)
			mode = 0;
		else
			mode = 1;
		// The tutorial forces mode 1 whatever the orientation is, so tutorialLevel must be set before
		// calling this.
		if(tutorialLevel)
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
