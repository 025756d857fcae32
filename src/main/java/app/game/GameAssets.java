/*
 * Loads and keeps the game's shared resources: UI atlases, fonts, the active theme atlas, and
 * level and AI tables parsed from CSV bytes. One AssetManager reads bundled files and one reads
 * local storage for themes other than 0, with getManager choosing between them by theme id. The
 * expected order is createInstance, then queueAssets or loadAll, then loadAtlases to copy the
 * loaded objects into fields. Theme switches go through queueAtlas, finishAtlas and unloadAtlas.
 */
package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

import app.chess.ThemeManager;
import com.csvreader.CsvReader;
import assetdata.AssetBytes;
import cocoloader.CocoExportLoader;
import gamestore.LevelConfig;
import gamestore.TagInfo;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

public class GameAssets {
	
	public static GameAssets instance;
	
	public AssetManager mainAssets;
	public AssetManager localAssets;
	
	public TextureAtlas uiAtlas;
	public TextureAtlas uiNewAtlas;
	public TextureAtlas currentAtlas;
	
	public static String[] fontNames = new String[]{"bold.fnt" , "roman.fnt"};
	public BitmapFont[] fonts = new BitmapFont[fontNames.length];
		
	public IntMap<Integer> eloByLevel = new IntMap<Integer>();
	public IntMap<Integer> timeControlByLevel= new IntMap<Integer>();
	
	public String imageDir = "image/";
	
	public ArrayMap<Integer, LevelConfig> aiConfigs = new ArrayMap<Integer, LevelConfig>();
	
	public GameAssets(){
		// Every platform other than Android reads images from desktop/ instead of image/, and
		// every atlas path built from imageDir switches with it.
		if(Gdx.app.getType() != Application.ApplicationType.Android)
			imageDir = "desktop/";
		mainAssets = new AssetManager();
		mainAssets.setLoader(CCExport.class, new CocoExportLoader(mainAssets.getFileHandleResolver()));
		// Resolves paths against local storage rather than the bundled files that the default
		// resolver of mainAssets reads.
		localAssets = new AssetManager(new LocalFileHandleResolver());
	}	
	
	public static void createInstance(){
		instance =  new GameAssets();
		// Loaders are registered right after construction and before anything is queued, so
		// GameSettings.lowEnd must already hold its final value when this runs.
		instance.registerLoaders();
	}		
	
	// utility loader
	public Array<TagInfo> loadTutorials()
	{
		// Parses the tutorial table by column name. A row whose id is not an integer, or that
		// throws in a setter, is printed and dropped while later rows still load. A missing file
		// leaves the list empty, never null.
		Array<TagInfo> lessons = new Array<TagInfo>();
		try {
			CsvReader reader = new CsvReader(Gdx.files.internal("data/tutorial.csv").read(), Charset.defaultCharset());
			try {			 
			  reader.readHeaders();
			  while (reader.readRecord()) {
				  try {
					  TagInfo lesson = new TagInfo();
					  String value = reader.get("id");
					  lesson.setId(Integer.parseInt(value));
					  String fen = reader.get("fen");
					  if(fen != null && !"".equals(fen))
						  lesson.setFen(fen);
					  value = reader.get("des");								 
					  lesson.addDestinations(value);
					  value = reader.get("note");
					  lesson.setNote(value);
					  value = reader.get("title");
					  lesson.setTitle(value);					  
					  
					  lessons.add(lesson);
				  } catch (Exception e){
					  e.printStackTrace();
				  }
			  }
			} catch (Exception e){
				  e.printStackTrace();
			  }
			reader.close();
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return lessons;
	}
	
	public LevelConfig getAiConfig(int level)
	{
		LevelConfig info = aiConfigs.get(level);
		// An unknown level gets a fresh default config that is not stored, so changes made to it
		// are lost on the next call.
		if(info == null){
			info = new LevelConfig();
		}
		return info;
	}
		
	// theme 0 is bundled with the app, other themes are stored locally
	public final AssetManager getManager(int theme)
	{
		return (theme == 0)?mainAssets:localAssets;
	}
	
	public final void registerLoaders(){				
		if(GameSettings.lowEnd){
			mainAssets.setLoader(Texture.class, new TextureLoader(mainAssets.getFileHandleResolver()));
			localAssets.setLoader(Texture.class, new TextureLoader(localAssets.getFileHandleResolver()));
			
			mainAssets.setLoader(TextureAtlas.class, new TextureAtlasLoader(mainAssets.getFileHandleResolver()));
			localAssets.setLoader(TextureAtlas.class, new TextureAtlasLoader(localAssets.getFileHandleResolver()));
		
		}
	}
	
	public void queueAssets()
	{		
		mainAssets.load(imageDir + "ui.atlas", TextureAtlas.class);		
		mainAssets.load(imageDir + "ui_new.atlas", TextureAtlas.class);		
		for(int i = 0 ; i < fonts.length ; i ++)
		{
			mainAssets.load("font/" + fontNames[i], BitmapFont.class);			
		}	
		
		// If the saved theme cannot be queued because its local file is missing or load throws,
		// theme 0 is queued and saved as current instead, so loadAtlases reads the atlas that was
		// actually queued.
		if(!queueAtlas(ThemeManager.getInstance().getTheme()))
		{
			queueAtlas(0);
			ThemeManager.getInstance().setTheme(0);
		}			
		loadLevelData();
		loadAiConfigs();
	}
	
	public void loadLevelData()
	{
		// Reading and wrapping the bytes happen outside the try, so a failure here reaches the
		// caller, unlike errors in single rows.
		byte[] data = AssetBytes.read("data/data_05.var");
		CsvReader reader = new CsvReader(new ByteArrayInputStream(data), Charset.defaultCharset());
		try {
		  reader.readHeaders();
		  while (reader.readRecord()) {
			  try {
				  String value = reader.get("levelId");
				  int levelId = -1;
				  int elo = -1;					
				  // The null check does not cover an empty cell: Integer.parseInt("") throws, and
				  // the catch drops the whole row, including its time control.
				  if(value != null)
					  levelId = Integer.parseInt(value);
				  value = reader.get("ELO");
				  if(value != null)
					  elo = Integer.parseInt(value);
				  if(levelId != -1 && elo != -1){						  
					  eloByLevel.put(levelId, elo);
				  }					  
				  value = reader.get("time_control");
				  if(value != null && !value.equals("")){
					  int timeControl = Integer.parseInt(value);
					  timeControlByLevel.put(levelId, timeControl);
				  }					  
			  } catch (Exception e){
				  e.printStackTrace();
			  }
		  }
		  // Runs after every row has been read, so levels 12 and 13 take level 11's final values.
		  eloByLevel.put(12, eloByLevel.get(11));				  
		  eloByLevel.put(13, eloByLevel.get(11));
		  timeControlByLevel.put(12, timeControlByLevel.get(11));
		  timeControlByLevel.put(13, timeControlByLevel.get(11));
		} catch (Exception e) {
		  e.printStackTrace();
		}  		
	}
	
	public void loadAtlases()
	{
		// AssetManager.get throws for an asset that is not loaded yet, so this must follow
		// finishLoading on both managers, as loadAll does.
		uiAtlas =  mainAssets.get(imageDir + "ui.atlas", TextureAtlas.class);
		uiNewAtlas = mainAssets.get(imageDir + "ui_new.atlas", TextureAtlas.class);
		for(int i = 0 ; i < fonts.length ; i ++){
			fonts[i] = mainAssets.get("font/" + fontNames[i]);
			// Linear filtering smooths each font's text when it is drawn at scales other than 1.
			fonts[i].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		int themeId = ThemeManager.getInstance().getTheme();
		currentAtlas = getManager(themeId).get(ThemeManager.getInstance().getAtlasPath(themeId));
	}
	
	public final void  loadAiConfigs()
	{
		try {
			byte[] data = AssetBytes.read("data/data_06.var");
			CsvReader reader = new CsvReader(new ByteArrayInputStream(data), Charset.defaultCharset());
			try {
			  reader.readHeaders();
			  while (reader.readRecord()) {
				  try {					  
					  LevelConfig info = new LevelConfig();
					  String value = reader.get("id");
					  // A non-numeric id, strength or thinktime throws and drops the row; a
					  // repeated id replaces the earlier config in the map.
					  int levelId= Integer.parseInt(value);
					  info.setOpponentLevel(levelId);
					  String fen = reader.get("fen");
					  if(fen != null && !"".equals(fen))
						  info.setStartFen(fen);
					  // Only "b" gives playAs 1. Anything else, including a missing column,
					  // gives 0.
					  value = reader.get("playas");
					  if("b".equals(value))
					  {
						  info.setPlayAs(1);
					  }
					  else
						  info.setPlayAs(0);
					  value = reader.get("strength");
					  info.setStrength(Integer.parseInt(value));
					  value = reader.get("thinktime");
					  info.setThinkTime(Integer.parseInt(value));
					  aiConfigs.put(levelId, info);
					  
				  } catch (Exception e){
					  e.printStackTrace();
				  }
			  }				  
			} catch (Exception e) {
			  e.printStackTrace();
			}  		
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
	
	public void loadAll(){
		queueAssets();
		mainAssets.finishLoading();
		localAssets.finishLoading();
	}
	
	public boolean queueAtlas(int theme)
	{
		String path = ThemeManager.getInstance().getAtlasPath(theme);
		AssetManager manager = getManager(theme);
		// Only non-zero themes need the file to exist in local storage; theme 0 counts as bundled
		// and is not checked.
		if(theme != 0 && !Gdx.files.local(path).exists())
			return false;
		try {
			manager.load(path, TextureAtlas.class);						
			// True means queued, not loaded; finishAtlas completes the load.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	public boolean finishAtlas(int theme)
	{
		try {
			AssetManager manager = getManager(theme);
			manager.finishLoading();
			// currentAtlas changes only if the fetch succeeds; on failure it keeps the previous
			// atlas and false is returned.
			currentAtlas = manager.get(ThemeManager.getInstance().getAtlasPath(theme));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean unloadAtlas(int theme)
	{
		try {
			AssetManager manager = getManager(theme);
			// AssetManager.unload throws for a path that was never loaded, which yields false
			// here. currentAtlas is not cleared, so finishAtlas should already have pointed it at
			// another theme's atlas.
			manager.unload(ThemeManager.getInstance().getAtlasPath(theme));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
