package app.chess;

import app.audio.AudioManager;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.screen.BaseScreen;
import app.screen.MenuScreen;
import app.util.Analytics;
import app.util.CrashHandler;
import app.util.Logger;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.CpuPolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import gamestore.SettingsStore;
import gamestore.StateStore;

import java.util.HashMap;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;
import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * Main libGDX entry point. Most shared state is static, so it lives for the whole process, not per
 * instance.
 */
public class ChessGame extends Game {


	/**
	 * Input multiplexer, all input goes here first
	 */
	public static InputMultiplexer inputMultiplexer;
	/**
	 * Platform callback
	 */
	public static ActionCallback platform;
	/**
	 * Disposed and nulled in both pause and dispose, so holders must expect null.
	 */
	public static FrameBuffer frameBuffer;
	/**
	 * Class of the previously shown screen
	 */
	public Class previousScreen;
	/**
	 * Viewport used by all subclasses
	 */
	public static Viewport viewport;
	/**
	 * Global shared sprite batch used by all subclasses
	 */
	public static Batch batch;
	/**
	 * Global ui editor instance, reused
	 */
	public static CocoStudioUIEditor uiEditor;
	/**
	 * Json instance, reused
	 */
	public static Json json;
	/**
	 * Skeleton reader
	 */
	public static SkeletonJson skeletonJson;
	/**
	 * Skeleton renderer
	 */
	public static SkeletonRenderer skeletonRenderer;
	/**
	 * Scene data
	 */
	public static SkeletonJson sceneData;
	/**
	 * True if we had active input processors and we need to reassing on resume
	 */
	public boolean resumeInput = false;

	/**
	 * Create instance game
	 * @param callback platform callback
	 */
	public ChessGame(ActionCallback callback) {
		// Static: a second ChessGame replaces the platform callback for all code.
		platform = callback;
	}

	/**
	 * Get input multiplexer instance
	 * @return multiplexer
	 */
	public static InputMultiplexer getInputMultiplexer() {
		return inputMultiplexer;
	}

	/**
	 * Add input processor to multiplexer
	 *
	 * @param inputProcessor processor
	 */
	public static void addInputProcessor(InputProcessor inputProcessor) {
		inputMultiplexer.addProcessor(inputProcessor);
	}

	/**
	 * Clear input processors currently attached to multiplexer
	 */
	public static void clearInputProcessors() {
		// Clearing is deferred to the render thread. Processors added before the runnable runs are
		// removed as well.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				getInputMultiplexer().clear();
			}
		});
	}

	/**
	 * Get shared sprite batch instance
	 *
	 * @return sprite batch
	 */
	public static Batch getBatch() {
		// Created lazily. dispose() nulls it, so the next call builds a new batch.
		if (batch == null) {
			batch = new CpuPolygonSpriteBatch();
		}
		return batch;
	}

	/**
	 * Get ui editor
	 * @return editor
	 */
	public static CocoStudioUIEditor getUiEditor() {
		if (uiEditor == null) {

			// Atlas keys "ui" and "ui_new" are the names scene files use to look up regions.
			HashMap<String, TextureAtlas> atlasHashMap = new HashMap<String, TextureAtlas>();
			atlasHashMap.put("ui", GameAssets.instance.uiAtlas);
			atlasHashMap.put("ui_new", GameAssets.instance.uiNewAtlas);

			HashMap fontHashMap = new HashMap();
			// Iterates over fonts, so fontNames needs at least as many entries as fonts.
			for (int i = 0; i < GameAssets.instance.fonts.length; i++) {
				//prefix with font/ directory name
				fontHashMap.put("font/" + GameAssets.fontNames[i], GameAssets.instance.fonts[i]);
			}

			// Built once per game; dispose() drops it. Atlases or fonts loaded later are not picked up.
			uiEditor = new CocoStudioUIEditor(null, fontHashMap, null, atlasHashMap);
			uiEditor.setDirName("ui/");
		}
		return uiEditor;
	}

	/**
	 * Get JSON instance
	 * @return JSON instance
	 */
	public static Json getJson() {
		if (json == null) {
			json = new Json();
		}
		return json;
	}

	/**
	 * Get skeleton reader
	 * @return skeleton reader
	 */
	public static SkeletonJson getSkeletonJson() {
		if (skeletonJson == null) {
			skeletonJson = new SkeletonJson(new AtlasAttachmentLoader(GameAssets.instance.uiAtlas));
		}
		return skeletonJson;
	}

	/**
	 * Get skeleton renderer
	 * @return skeleton renderer
	 */
	public static SkeletonRenderer getSkeletonRenderer() {
		if (skeletonRenderer == null) {
			skeletonRenderer = new SkeletonRenderer();
		}
		return skeletonRenderer;
	}

	/**
	 * Get viewport
	 *
	 * @return viewport
	 */
	public static Viewport getViewport() {
		return viewport;
	}

	/**
	 * Shortcut function to load UI scene from json
	 * @param filePath path to file
	 * @return loaded scene
	 */
	public static Group loadScene(String filePath) {
		// Makes sure uiEditor is set, because the next line reads the field directly.
		getUiEditor();
		return CCScene.parse(uiEditor, filePath);
	}

	/**
	 * Disable input on currently selected input processor by setting it to null.
	 * This method might be useful to remove touch events temporarily to avoid actions triggering them.
	 */
	public static void clearInputProcessor() {
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Restore input processor from static multiplexer
	 */
	public static void restoreInputProcessor() {
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	@Override
	public void create() {
		// Installed before any loading, so failures during create are caught too.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		//setup settings
		GameSettings.initialize();
		// Needs platform, which the constructor set, and GameSettings initialized above.
		initSettings();

		AudioManager.initialize();

		GameAssets.createInstance();
		// Assets must exist before any screen or the ui editor uses GameAssets.instance.
		GameAssets.instance.loadAll();
		GameAssets.instance.loadAtlases();

		// Must exist before setScreen, which clears it.
		inputMultiplexer = new InputMultiplexer();

		//handle screen rotation
		viewport = new ExtendViewport(1280, 720);
		if (GameSettings.orientation == 0) {
			viewport.setWorldSize(1280, 720); //landscape
		}
		else {
			viewport.setWorldSize(720, 1280); //portrait
		}

		//load extra settings
		GameSettings.worldWidth = (int) viewport.getWorldWidth();
		GameSettings.worldHeight = (int) viewport.getWorldHeight();

		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(inputMultiplexer);

		//restore state if needed or load default menu screen
		if (SettingsStore.getExitScreen() == 1) {
			try {
				if (StateStore.restoreState(LevelProgress.getInstance())) {
					setScreen(new GameScreen(this));
				}
				else {
					setScreen(new MenuScreen(this));
				}
			}
			catch (Exception e) {
				setScreen(new MenuScreen(this));
			}
		}
		else {
			setScreen(new MenuScreen(this));
		}
	}

	@Override
	public void dispose() {

		Logger.log("ChessGame", "dispose()");
		//dispose common resources

		if (batch != null) {
			// The batch is disposed before the screen. A screen's dispose must not draw with the
			// shared batch.
			batch.dispose();
			batch = null;
		}
		if (frameBuffer != null) {
			frameBuffer.dispose();
			frameBuffer = null;
		}
		sceneData = null;
		// Built on this game's atlases and fonts, so a game created again must build its own.
		uiEditor = null;
		skeletonJson = null;

		//dispose active screen
		Screen screen = getScreen();
		if (screen != null) {
			getScreen().dispose();
		}
	}

	/**
	 * Pass the stored orientation to the platform
	 */
	public void initSettings() {
		// Orientation is sent to the platform through setOrientation. resize() reads it back with
		// getOrientation.
		platform.setOrientation(SettingsStore.getOrientation());
	}

	/**
	 * Refresh current screen
	 */
	public void refreshScreen() {
		Screen screen = getScreen();
		if (screen != null) {
			((BaseScreen)screen).updateScreens();
		}
	}

	@Override
	public void pause() {
		Logger.log("ChessGame", "pause()");
		super.pause();

		//dispose frame buffer
		if (frameBuffer != null) {
			frameBuffer.dispose();
			frameBuffer = null;
		}

		//write settings
		GameSettings.flushPrefs();

		//remove temporarily input processor
		resumeInput = false;
		// Remember whether input was attached. Resume then reattaches the multiplexer only in that
		// case.
		if (Gdx.input.getInputProcessor() != null) {
			resumeInput = true;
			clearInputProcessor();
		}
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);

		int clearMask;
		if (GameSettings.lowEnd) {
			//only clear color buffer on low end devices
			clearMask = GL20.GL_COLOR_BUFFER_BIT;
		}
		else {
			// The coverage bit is only added when the buffer format uses coverage sampling.
			clearMask = GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT;
			//clear coverage buffer when coverage sampling is used
			if (Gdx.graphics.getBufferFormat().coverageSampling) {
				clearMask |= GL20.GL_COVERAGE_BUFFER_BIT_NV;
			}
		}
		Gdx.gl.glClear(clearMask);
		super.render();
		// Runs after the screen renders, so sounds queued during this frame are played now.
		AudioManager.playQueued();
	}

	/**
	 * Update viewport and offsets for the new screen size
	 *
	 * @param width  new width
	 * @param height new height
	 */
	@Override
	public void resize(int width, int height) {
		// The stored mode is overridden when it contradicts the screen shape. For example,
		// 1080x1920 with mode 0 becomes mode 1.
		GameSettings.orientation = platform.getOrientation();
		//switch mode if it doesn't match the actual screen proportions
		if (GameSettings.orientation == 0 && height > width) {
			GameSettings.orientation = 1;
		}
		if (GameSettings.orientation == 1 && width > height) {
			GameSettings.orientation = 0;
		}

		if (GameSettings.orientation == 0) {
			((ExtendViewport)viewport).setMinWorldWidth(1280);
			((ExtendViewport)viewport).setMinWorldHeight(720);
			viewport.setWorldSize(1280, 720); //landscape
			Analytics.trackThemeOrientation3D();
		}
		else {
			((ExtendViewport)viewport).setMinWorldWidth(720);
			((ExtendViewport)viewport).setMinWorldHeight(1280);
			viewport.setWorldSize(720, 1280); //portrait
			Analytics.trackThemeOrientation2D();
		}

		// ExtendViewport.update recomputes the world size from the minimums set above, then
		// centers the camera.
		viewport.update(width, height, true);

		//load extra settings
		GameSettings.worldWidth = (int) viewport.getWorldWidth();
		GameSettings.worldHeight = (int) viewport.getWorldHeight();
		LevelProgress.getInstance().updateMode();

		GameSettings.screenWidth = width;
		GameSettings.screenHeight = height;
		//set offsets between the world size and the base size
		if (GameSettings.orientation == 0) {
			//landscape
			GameSettings.offsetX = GameSettings.worldWidth - 1280;
			GameSettings.offsetY = GameSettings.worldHeight - 720;
		}
		else {
			//portrait
			GameSettings.offsetX = GameSettings.worldWidth - 720;
			GameSettings.offsetY = GameSettings.worldHeight - 1280;
		}

		// Screens get resize only after GameSettings holds the new sizes.
		super.resize(width, height);
	}

	@Override
	public void resume() {
		Logger.log("ChessGame", "resume()");
		super.resume();
		//restore input processor if needed
		if (resumeInput) {
			// Attaches the multiplexer, not whatever processor was set before pause.
			restoreInputProcessor();
		}
	}

	@Override
	public void setScreen(Screen screen) {
		//always clear input processors, could be happen that some old object is registered
		inputMultiplexer.clear();

		//store previous screen if any
		if(getScreen() != null) {
			previousScreen = getScreen().getClass();
		}

		// The multiplexer was cleared first, so processors the new screen adds in show() survive.
		super.setScreen(screen);

		//write settings
		GameSettings.flushPrefs();

		//refresh screen dimensions
		refreshScreen();
	}
}
