/*
 * Base libGDX screen that owns a Stage, a root group holding a stack of dialogs, and a full-screen
 * overlay used for fades. render advances stateTime and drives a small state machine. After show,
 * once showDelay has elapsed, finishEntrance installs input. After transitionTo, once endDelay has
 * elapsed and assets have finished loading, switchScreen creates the next screen and disposes this
 * one. Dialogs are pushed by class and popped through the shared screenListener. Subclasses
 * override buildLayout, relayout and onBackPressed.
 */
package app.screen;

import app.chess.ChessGame;
import app.chess.GameScreen;
import app.chess.ThemeManager;
import app.chess.TutorialScreen;
import app.dialog.DialogBase;
import app.dialog.DialogListener;
import app.dialog.NoOpDialogListener;
import app.dialog.SettingsDialog;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.util.Logger;
import app.util.ScreenOverlay;
import gamestore.SettingsStore;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.Stack;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class BaseScreen implements Screen
{
	public ChessGame game;
	
	public Stage stage;
	public float stateTime;
    public Group rootGroup;
	/**
	 * The top entry is the dialog that back closes; relayout, resume and popScreen walk the whole
	 * stack.
	 */
	public Stack<DialogBase> screenStack=new Stack<DialogBase>();
	public ScreenState state;
	public String screenName="";
	public float endDelay=0.3f;
	public Actor background;
	public Group tipGroup;
	
	/**
	 * Set by transitionTo and read by switchScreen.
	 */
	public Class nextScreen;
	
	public float showDelay=0.3f;
	
	public boolean paused;
	
	public int frameCount;
	/**
	 * Wraps to 0 once it exceeds 600, so it stays within 0..600.
	 */
	public int frameTick=0;
	
	public enum ScreenState
	{
		show, start,end,dark,out,
	}
	
	/**
	 * Attached to every pushed dialog. A request for a next dialog pushes it here, and any dismiss
	 * pops the top entry, so the dismissing dialog must be the top one.
	 */
	public DialogListener screenListener=new NoOpDialogListener(){	
		@Override
		public void onNextDialog(Class<? extends DialogBase> cls) {
			super.onNextDialog(cls);
			pushScreen(cls);
		}
		@Override
		public void onDismiss() {
			popScreen();
		}
	};
	
	public BaseScreen(ChessGame game)
	{
		this.game=game;
		stage=new Stage(game.getViewport(),game.getBatch());
        rootGroup=new Group();
        // childrenOnly keeps the root group from catching touches itself; only its dialogs receive
        // them.
        rootGroup.setTouchable(Touchable.childrenOnly);
        stage.addActor(rootGroup);
	}
	public final void addBackKeyListener()
	{
		InputAdapter backListener=new InputAdapter(){
			@Override
			public boolean keyUp(int keycode) {
				// BACK and ESCAPE close the top dialog or leave. R saves the game only on desktop
				// layouts.
				if(keycode==Input.Keys.ESCAPE||keycode==Input.Keys.BACK)
				{
					onBackPressed();
				}
				if((GameSettings.debugMode||(Gdx.app.getType()== Application.ApplicationType.Desktop))
						&&keycode==Input.Keys.R)
				{
					GameSettings.saveGame();
				}
				return super.keyDown(keycode);
			}
		};
		
		ChessGame.addInputProcessor(backListener);
	}
	/**
	 * Runs on resize and after a theme change. background is created in show, so calling this
	 * before show fails on null.
	 */
	public void relayout()
	{
        rootGroup.setSize(GameSettings.worldWidth,GameSettings.worldHeight);
        rootGroup.setPosition(0,0);
        for(DialogBase w:screenStack)
        {
        	w.layoutOnScreen();
        }
        background.setPosition(0,0);
        background.setSize(GameSettings.worldWidth,GameSettings.worldHeight);
	}
	@Override
	public void resize(int width, int height) {
		relayout();
	}
	@Override
	public void render(float delta) {
		// stage is nulled by dispose, so these guards keep a late render call from failing.
		if(stage!=null)
		stage.act();
		if(stage!=null)
		stage.draw();
		
		// Freezing stateTime while paused keeps the show and end delays from elapsing in the
		// background.
		if(!paused)
			stateTime+=delta;
		frameTick++;
		if(frameTick>600)
		{
			frameTick=0;
		}
		
		// Short-circuiting means the asset manager is only pumped, for up to 10 ms per frame,
		// while exiting. With endDelay 0.3 the switch waits until stateTime exceeds 0.32 s and
		// loading has finished. state becomes out first so the switch fires once.
		if(state==ScreenState.end&&GameAssets.instance.mainAssets.update(10)&&stateTime>endDelay+0.02f)
		{
			state=ScreenState.out;
			switchScreen();
		}
		if(state==ScreenState.show&&stateTime>showDelay+0.02f)
			finishEntrance();
		frameCount++;
	}
	
	@Override
	public void pause() {
		paused=true;
	}
	@Override
	public void resume() {
		// Re-runs onAttached on every stacked dialog before unpausing.
		updateScreens();
		paused=false;
	}
	public void onExitStart()
	{
		
	}
	/**
	 * Ignored while an exit is already running or when the target is null. Clearing input
	 * processors blocks further clicks during the fade, and resetting stateTime measures endDelay
	 * from this call.
	 */
	public void transitionTo(Class screen)
	{
		if(state==ScreenState.end)return;
		if(screen==null)return;
		Logger.log("BaseScreen", "end()----> "+screen);
		stateTime=0;
		onExitStart();
		stateTime=0;
		nextScreen = screen;
		state=ScreenState.end;
		ChessGame.clearInputProcessors();
			
		onTransitionStart();
		fadeInOverlay();
	}
	@Override
	public void show() {
		// The overlay starts opaque and fades out over endDelay, while finishEntrance waits on
		// showDelay; both default to 0.3.
		state=ScreenState.show;
		background=ScreenOverlay.createDefaultOverlay();
		stateTime=0;
		fadeOutOverlay();
	}
	
	public void fadeInOverlay()
	{
		// Removing and re-adding makes the overlay the topmost stage actor, and clearing actions
		// stops a fade still in progress.
		background.remove();
		background.setColor(0,0,0,0);
		stage.addActor(background);
		background.getActions().clear();
		background.addAction(Actions.sequence(Actions.fadeIn(endDelay)));
	}
	
	public void fadeOutOverlay()
	{
		background.remove();
		background.setColor(0,0,0,1);
		stage.addActor(background);
		background.getActions().clear();
		background.addAction(Actions.sequence(Actions.fadeOut(endDelay)));
	}
	
	public final void onTransitionStart()
	{
		
	}
	/**
	 * Entering the tutorial stores the current orientation setting and forces orientation 0;
	 * returning from the tutorial to the menu restores the stored value. This screen's stage is
	 * disposed afterwards.
	 */
	public void switchScreen()
	{
		Logger.log("BaseScreen", "out() ---> " +nextScreen);
		if(nextScreen==MenuScreen.class)
		{
			game.setScreen(new MenuScreen(game));
			if(this instanceof TutorialScreen)
			{
	            ChessGame.platform.setOrientation(TutorialScreen.orientation);
			}
		}
		else if(nextScreen==GameScreen.class)
		{
			game.setScreen(new GameScreen(game));
		}else if(nextScreen==TutorialScreen.class)
		{
			TutorialScreen.orientation = SettingsStore.getOrientation();
			ChessGame.platform.setOrientation(0);
			game.setScreen(new TutorialScreen(game));
		}
		dispose();
	}
	@Override
	public void hide() {
		
	}
	@Override
	public void dispose() {
		if(stage!=null)
		stage.dispose();
		stage=null;
	}
	
	public void buildLayout()
	{
	}
	/**
	 * Returns true only when no dialog is open; otherwise it closes the top dialog and returns
	 * false.
	 */
	public boolean onBackPressed()
	{
		if(screenStack.size()>0)
		{
			DialogBase dialog=screenStack.peek();
			if(dialog!=null)
			{
				dialog.close();//no exit
				return false;
			}
		}
		return true; //exit
	}
	public void finishEntrance()
	{
		// Guarded so a second call after entrance does nothing.
		if(state==ScreenState.start) return;
		state=ScreenState.start;
		ChessGame.addInputProcessor(stage);
		ChessGame.restoreInputProcessor();
		addBackKeyListener();
		if(background!=null)
			background.remove();
	}

	public Group loadUi(String fn)
	{
		return CCScene.parse(game.getUiEditor(),fn);
	}


	public void popScreen()
	{
		if(!screenStack.empty())
		{
			screenStack.pop();
			updateScreens();
		}
	}
	/**
	 * Returns null when the dialog cannot be created.
	 */
	public DialogBase pushScreen(Class<? extends DialogBase> dialogClass)
	{
		return pushScreenWithListener(dialogClass,null);
	}
	public DialogBase pushScreenWithListener(Class<? extends DialogBase> dialogClass,DialogListener listener)
	{
		DialogBase dialog;
		try {
			// Reflection requires each dialog class to have an accessible no-arg constructor. On
			// any exception the stack trace is printed and null is returned, with nothing pushed.
			dialog=dialogClass.newInstance();
			
			// screenListener is registered before the caller's listener.
			dialog.addDialogListener(screenListener);
			if(listener!=null)
			{
				dialog.addDialogListener(listener);
			}
			screenStack.push(dialog);
			dialog.attachTo(rootGroup);
			rootGroup.setZIndex(Integer.MAX_VALUE);
			return dialog; 
		} catch (Exception e) {
            e.printStackTrace();
		}
		return null;
	}

	public void updateScreens()
	{
		Logger.log("BaseScreen()", "update() --->"+getClass());
		for(DialogBase sc:screenStack)
		{
			sc.onAttached();
		}
	}

	public void showTip(String tip)
	{
		showTipAt(tip,100);
	}
	/**
	 * The tip group is loaded once and reused. Clearing its actions and restoring opacity restarts
	 * the timer when a tip is already showing. The background is 60 wider than the text, so a
	 * 200-wide text gets a 260-wide box. The tip stays for 1.5 s, fades over 0.3 s and removes
	 * itself; y is its centre.
	 */
	public void showTipAt(String tip,float y)
	{
		Label tipLabel=null;
        Actor bg=null;
		if(tipGroup==null)
		{
			tipGroup=loadUi("ui/objects/tip.json");
			tipGroup.setName("tip");
		}
		tipLabel=(Label)tipGroup.findActor("content_label");
		if(tipGroup.getParent()!=null)
		{
			tipGroup.setColor(1,1,1,1);
			tipGroup.getActions().clear();
		}
		tipGroup.setColor(1,1,1,1);
		tipLabel.setText(tip);
		tipLabel.layout();
		
		float w=tipLabel.getGlyphLayout().width;
		bg=tipGroup.findActor("bg");
		bg.setWidth(w+60);
		bg.setPosition(tipGroup.getWidth()/2,tipGroup.getHeight()/2,Align.center);
		
		stage.addActor(tipGroup);
		tipGroup.setPosition(GameSettings.worldWidth/2,y,Align.center);
		tipGroup.addAction(Actions.sequence(Actions.delay(1.5f),Actions.fadeOut(0.3f),Actions.removeActor()));
	}
	
	public void showSettingsDialog()
	{
		DialogBase dialog= pushScreenWithListener(SettingsDialog.class, new NoOpDialogListener(){
			@Override
			public void onDismiss() {
				super.onDismiss();
				// game.initSettings runs on dismiss only if a setting was flagged as changed.
				if(GameSettings.settingsChanged)
				game.initSettings();
			}
		});
		SettingsDialog set=(SettingsDialog)dialog;
		set.setListener(new SettingsDialog.SettingsListener(){

			@Override
			public boolean canSelect(int playAs) {

                // Level 13 in a GameScreen is the daily puzzle, where the role is locked.
                if((BaseScreen.this instanceof GameScreen)&&LevelProgress.getInstance().getLevelId()==13)
                {
                    BaseScreen.this.showTip("You can't change the play role in daily puzzle.");
                    return false;
                }
				boolean needUpdate=false;
				if(playAs!=SettingsStore.getPlayAs())
				{
					SettingsStore.setPlayAs(playAs);
					needUpdate=true;
				}
                if((BaseScreen.this instanceof GameScreen)&&playAs!=LevelProgress.getInstance().getPlayAs())
                {
                    GameSettings.settingsChanged=true;
                    BaseScreen.this.showTip("You will change the play role in next game.");
                }
				// True only when the stored play-as value actually changed; a change that differs
				// from the current level's role is deferred to the next game.
				return needUpdate;
			}
			
			@Override
			public void onSelect(final int selectedTheme) {
				// Posted so the atlas work runs on the render thread. The new atlas is loaded
				// before relayout, and the old theme's atlas is unloaded before setTheme replaces
				// the current theme.
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						GameAssets.instance.queueAtlas(selectedTheme);
						GameAssets.instance.finishAtlas(selectedTheme);
						BaseScreen.this.relayout();
						GameAssets.instance.unloadAtlas(ThemeManager.getInstance().getTheme());
						ThemeManager.getInstance().setTheme(selectedTheme);
					}
				});
			}
		});
	}
	/**
	 * The result is cast to whatever T the caller assigns it to, so a wrong type fails at that
	 * assignment.
	 */
	public <T extends Actor> T findActorIn(Group group, String id)
	{
		return group.findActor(id);
	}
	public <T extends Actor> T findActorInStage(String id)
	{
		return findActorIn(stage.getRoot(),id);
	}

}
