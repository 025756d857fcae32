/*
 * Holds process-wide settings and device facts in static fields and drives startup of the
 * persistent stores. initialize must run first: it prepares the four stores, opens the "game_data"
 * preferences, forces lowEnd when there is no GL 2.0 context, and then migrates old saved data.
 * saveGame and flushPrefs rely on prefs having been set there.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;

import java.text.DecimalFormat;
import java.util.Calendar;

import app.util.Logger;
import gamestore.DailyPuzzleStore;
import gamestore.GameDataImporter;
import gamestore.HistoryStore;
import gamestore.SettingsStore;
import gamestore.StateStore;

public class GameSettings {
	
	public static Preferences prefs;	
	public static boolean debugMode = false;
	public static boolean initialized = false;
	public static boolean lowEnd =  false;	
	public static String deviceModel = "";
	public static float worldWidth  ;
	public static float worldHeight ;
	
	public static int screenWidth = 1280;
	public static int screenHeight = 720;
	public static int numSamples = 4;					
						
	public static int availableMemoryMb = 0;					
	public static int orientation = 0;						
	public static int sdkVersion = 0;					
	public static boolean settingsChanged;						
	public static int themeId = 0;					
	public static long lastSaveTime;					
	/**
	 * Groups thousands with the default locale's separator, so 1234567 formats as 1,234,567.
	 */
	public static DecimalFormat numberFormat = new DecimalFormat("#,###");
	public static float offsetX = 0f;
	public static float offsetY = 0f;
	
	public static int abTestVariant = 1; 
		
	public static void updateLowEndFlag(){
		// The threshold is 384,000 pixels: 800×480 equals it and is not low-end, while 640×480
		// (307,200) is. The assignment replaces lowEnd, so calling this after initialize can clear
		// the value forced there when GL 2.0 is missing.
		lowEnd = screenWidth * screenHeight < 48 * 8000 || "DROID X2".equals(deviceModel) || "MT25i".equals(deviceModel);
	}
	

	// imports data saved under the old preference keys and removes those keys
	public static void loadSavedState()
	{		
		// Each import has its own try, so a failure in one still lets the others and the steps
		// after them run.
		try {
			String data = prefs.getString("setting_data", "");
			if(data != null && !"".equals(data))
			{
				Logger.log("setting_data", data);
				GameDataImporter.importSettings(Base64Coder.decodeString(data));			
				// The key is removed only after the import returns, so a failed import keeps the
				// old data for the next start.
				prefs.remove("setting_data");
				prefs.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String data = prefs.getString("setting_data_daily", "");
			data = Base64Coder.decodeString(data);
			GameDataImporter.importDaily(data);			
			prefs.remove("setting_data_daily");
			prefs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String data = prefs.getString("game_state" , null);
			Logger.log("state_data", data);
			if(data != null)
			{				
				GameDataImporter.importGameState(data);
				prefs.remove("game_state");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		SettingsStore.setGameTime(System.currentTimeMillis());
		themeId = SettingsStore.getThemeId();
		
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);		
		lastSaveTime = System.currentTimeMillis();
		// The daily puzzle id is the day of the year, 1 to 366, taken from the device calendar.
		DailyPuzzleStore.setDailyPuzzleId(day);
	}
			
	public static void initialize()
	{		
		DailyPuzzleStore.init();
		HistoryStore.init();
		SettingsStore.init();
		StateStore.init();	
		prefs =  Gdx.app.getPreferences("game_data");
		if(Gdx.gl20 == null){
	    	lowEnd = true;
	    	Logger.log("Configuration", "gl20 == null ");
	    }
		
		settingsChanged = false;
		loadSavedState();			
	}
	
	public static void saveGame()
	{
		SettingsStore.clear();
		DailyPuzzleStore.clear();
		HistoryStore.clear();
		StateStore.init();
		flushPrefs();		
	}
	
	public static void flushPrefs(){		
		SettingsStore.flushPrefs();
		DailyPuzzleStore.flushPrefs();
		HistoryStore.flushPrefs();
		StateStore.flushPrefs();
		prefs.flush();
	}
}
