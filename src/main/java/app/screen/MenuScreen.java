/*
 * Main menu screen. show clears the saved state and builds the background, title, settings button,
 * mode buttons and a scroll pane of 12 level items; libGDX calls resize after show, so relayout
 * then sizes and places everything by orientation and aspect ratio. An unlocked level or daily
 * puzzle loads into LevelProgress and transitions to GameScreen. In the COURSE variant a course
 * button, and a one-time prompt, lead to TutorialScreen.
 */
package app.screen;

import app.chess.ChessGame;
import app.chess.GameScreen;
import app.chess.TutorialScreen;
import app.dialog.CourseConfirmDialog;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.util.Logger;
import chess.board.LevelItem;
import chess.board.SettingsButton;
import gamestore.DailyPuzzleStore;
import gamestore.SettingsStore;
import gamestore.StateStore;
import mode.GameMode;
import app.input.ActorClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class MenuScreen extends BaseScreen
{
	/**
	 * Filled once by addLevelPane and re-added to levelTable on every relayout.
	 */
	public Array<LevelItem> levelItems=new Array<LevelItem>();
	
	public Table levelTable=new Table();

	public MenuScreen(ChessGame game)
	{
		super(game);
		screenName="menu";
	}
	@Override
	public void buildLayout()
	{
		super.buildLayout();
		Image bg = new Image();
		bg.setName("bg");
		// One nine-patch made from the white region with 2-unit borders backs both tinted panels:
		// the title bar at 80% black and the full-screen dim at 18% black.
		NinePatch np=new NinePatch(GameAssets.instance.uiAtlas.findRegion("white"),2,2,2,2);
		Image titleBg=new Image(np);
		Image itemBg=new Image(np);
		itemBg.setColor(0,0,0,0.18f);
		titleBg.setColor(0,0,0,0.8f);
		titleBg.setName("titleBg");
		itemBg.setName("itemBg");
		// Actors added later draw on top, so the background is at the bottom.
		stage.addActor(bg);
		stage.addActor(titleBg);
		stage.addActor(itemBg);

		Image title=new Image(GameAssets.instance.uiAtlas.findRegion("lobo"));
		title.setName("title");
		stage.addActor(title);
		
		final SettingsButton settingsBtn = new SettingsButton("btn_setting");
		stage.addActor(settingsBtn);
		
		settingsBtn.addListener(new ActorClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				showSettingsDialog();
			}
		});
		
		setupModeButtons();
		
	}
	@Override
	public void relayout() {
		super.relayout();
        findActorInStage("btn_setting").setPosition(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight()-11,Align.topRight);

		findActorInStage("title").setPosition(ChessGame.getViewport().getWorldWidth()/2, ChessGame.getViewport().getWorldHeight()-48,Align.center);
		ScrollPane pane=(ScrollPane)findActorInStage("pane");
		// Cleared so each relayout rebuilds the grid instead of appending to it.
		levelTable.clearChildren();
		int cols=4;
		// Defaults give 4 columns of 220 by 244 cells.
		float w=220,h=250-6;
		SpriteDrawable sd=new SpriteDrawable();
		pane.setSize(GameSettings.worldWidth, GameSettings.worldHeight-98);
		// Orientation 0 uses the 3D board background. At 16:9 or wider there are 6 columns, each
		// 208 wide if the ratio is below 2 (1920x1080 gives 6 of 208; 2400x1080 gives 6 of 220).
		// Narrower screens keep 4 columns of 220 and shift the pane 20 right. The other
		// orientation uses 3 columns of 210, the 2D background, and raises the pane by 40.
		if(GameSettings.orientation==0)
		{
			sd.setSprite(GameAssets.instance.uiNewAtlas.createSprite("chessboard_bg_3d"));
			if(GameSettings.worldWidth/GameSettings.worldHeight>=1.7777778f)
			{
				pane.setPosition(GameSettings.worldWidth/2+10,0,Align.bottom);
				if(GameSettings.worldWidth/GameSettings.worldHeight<2)
				w=208;
				cols=6;
			}else
			{
				pane.setPosition(GameSettings.worldWidth/2+20,0,Align.bottom);
			}
		}else
		{
			w=210;
			cols=3;
			sd.setSprite(GameAssets.instance.uiNewAtlas.createSprite("chessboard_bg_2d"));
			pane.setPosition(GameSettings.worldWidth/2+10,40,Align.bottom);
			
		}
		for(int i=0;i<levelItems.size;i++)
		{
			LevelItem item=levelItems.get(i);
			levelTable.add(item.getActor()).width(w).height(h);
			// A row ends after every cols items. The first row's cells are 244 high and every
			// later row's are 240; with 4 columns, items 0 to 3 get 244 and the rest 240.
			if((i+1)%cols==0)
			{
				levelTable.row();
				h=230+10;
			}
		}

		if(GameSettings.abTestVariant== GameMode.COURSE)
		{
			Group daily=(Group)findActorInStage("daily");
			Group course=(Group)findActorInStage("course");
			daily.setPosition(0,ChessGame.getViewport().getWorldHeight(),Align.topLeft);

			// Daily and course sit side by side at the top left, each 160 wide with labels shown,
			// or 80 wide with labels hidden outside orientation 0; course starts at x equal to bw.
			float bw=80+80;
			if(GameSettings.orientation==0)
			{
				daily.findActor("content").setVisible(true);
				course.findActor("content").setVisible(true);
			}
			else
			{
				daily.findActor("content").setVisible(false);
				course.findActor("content").setVisible(false);
				bw/=2;
			}
			daily.setWidth(bw);
			course.setWidth(bw);
			course.setPosition(bw,GameSettings.worldHeight,Align.topLeft);

		}
		// An empty 40-high cell pads the bottom of the scroll content.
		levelTable.add(new Actor()).width(w).height(40);
		pane.validate();
		Actor titleBg=findActorInStage("titleBg");
		titleBg.setSize(GameSettings.worldWidth,98);
		titleBg.setPosition(0,GameSettings.worldHeight,Align.topLeft);
		levelTable.row();

		Image bg=(Image)findActorInStage("bg");
		bg.setDrawable(sd);
		bg.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
		bg.setPosition(0, 0);
		Actor actor= findActorInStage("daily");
		if(actor!=null)
		{
			// This also places the daily button in variants without the course button, where the
			// block above is skipped.
			actor.setPosition(0,ChessGame.getViewport().getWorldHeight(),Align.topLeft);
		}
		findActorInStage("itemBg").setSize(GameSettings.worldWidth, GameSettings.worldHeight);
		findActorInStage("itemBg").setPosition(0,0);

	}
	
	@Override
	public void finishEntrance()
	{
		super.finishEntrance();
		// The course prompt appears at most once: in the COURSE variant, when the stored install
		// time equals the stored game time, the tip is unshown, and level 1's state is 1. It is
		// marked as shown before pushing, so it cannot repeat.
		if(GameSettings.abTestVariant==GameMode.COURSE&&SettingsStore.getInstallTime()==SettingsStore.getGameTime()
                &&!SettingsStore.isCourseTipShown()
                &&SettingsStore.getLevelState(1)==1)
        {
            SettingsStore.markCourseTipShown();
			CourseConfirmDialog courseConfirmDialog=(CourseConfirmDialog) pushScreen(CourseConfirmDialog.class);
			courseConfirmDialog.setListener(new CourseConfirmDialog.CourseConfirmListener() {
				@Override
				public void onCancel() {

				}

				@Override
				public void onConfirm() {
					transitionTo(TutorialScreen.class);
				}
			});
        }
	}
	/**
	 * The mode buttons and pane must exist before relayout, which looks them up by name.
	 */
	public final void buildMenu()
	{
		buildLayout();
		
		addLevelPane();
	}
	/**
	 * Each variant loads its own daily button layout. The daily button is unlocked when level 3's
	 * state is 3 or 4, which shows the normal image instead of the gray one.
	 */
	public final void setupModeButtons()
    {
		Group daily=null;
		if(GameSettings.abTestVariant==GameMode.COURSE)
        {
             daily=loadUi("ui/objects/daily_button_new.json");
			final Group course=loadUi("ui/objects/course_button.json");
			course.setName("course");
			course.setTouchable(Touchable.enabled);
			course.setOrigin(Align.center);

			course.addListener(new ActorClickListener(){
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event,x,y);
					transitionTo(TutorialScreen.class);
				}
			});
			stage.addActor(course);
        }else
        {
             daily=loadUi("ui/objects/daily_button.json");
        }
        daily.setName("daily");
        daily.setTouchable(Touchable.enabled);
        daily.setOrigin(Align.center);
        boolean passed = false;
        if (SettingsStore.getLevelState(3) == 4 || SettingsStore.getLevelState(3) == 3) {
            passed = true;
        }
        Actor gray = daily.findActor("gray");
        if (passed) {
            gray.setVisible(false);
            daily.findActor("normal").setVisible(true);
        } else {
            gray.setVisible(true);
            daily.findActor("normal").setVisible(false);
        }
        if (!DailyPuzzleStore.isDailyEntered()) {
            daily.findActor("new").setVisible(true);
            daily.findActor("icon").clearActions();
            daily.findActor("icon").setRotation(0);
            // Actions are cleared and rotation reset first so wiggles do not stack. Each cycle is
            // three shakes (+15, -30, +15 over 0.2 s, net 0) followed by a 0.2 s pause, forever.
            daily.findActor("icon").addAction(Actions.forever(Actions.sequence(
                    Actions.repeat(3,
                            Actions.sequence(
                                    Actions.rotateBy(15, 0.05f),
                                    Actions.rotateBy(-30, 0.1f),
                                    Actions.rotateBy(15, 0.05f)
                            )), Actions.delay(0.2f))));
        } else {
            daily.findActor("new").setVisible(false);
        }
        if (DailyPuzzleStore.isDailyPassed()) {
            daily.findActor("achieve").setVisible(true);
        } else {
            daily.findActor("achieve").setVisible(false);
        }
        // The unlock state is captured when the button is built; a later unlock shows up only
        // after the menu is rebuilt.
        final boolean isUnlocked = passed;
        daily.addListener(new ActorClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isUnlocked) {
                    LevelProgress.getInstance().loadLevel(13);
                    transitionTo(GameScreen.class);
                } else {
                    showTip("Win level 3 to unlock daily puzzle.");
                }
            }
        });
        stage.addActor(daily);
    }
	public final void addLevelPane()
	{
		ScrollPane.ScrollPaneStyle style=new ScrollPane.ScrollPaneStyle();
		
		// A default style draws no pane background.
		final ScrollPane scrollPane=new ScrollPane(levelTable,style);
		scrollPane.setName("pane");
		scrollPane.setSize(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight()-150);
		// Levels are numbered 1 to 12.
		for(int i=1;i<=12;i++)
		{
			LevelItem levelItem=new LevelItem(i, new LevelItem.LevelListener() {

				@Override
				public boolean onSelect(int level) {
					// Taps are ignored while the pane is panning, so dragging the list does not
					// start a level; the return value reports whether the tap was accepted.
					if(!scrollPane.isPanning())
					{
						LevelProgress.getInstance().loadLevel(level);
						transitionTo(GameScreen.class);
						return true;
					}
					return false;
				}

				@Override
				public Group createPanel(String uiFilename) {
					return loadUi(uiFilename);
				}

				@Override
				public void onLocked(int level) {
					// The hint names the previous level, so locked level 5 asks the player to win
					// level 4.
					showTip("Win level "+(level-1)+" to unlock.");
				}
			});
			levelItems.add(levelItem);
		}
		stage.addActor(scrollPane);
	}
	@Override
	public void show() {
		super.show();
		// Exit screen 0 is recorded and the saved state cleared whenever the menu is shown.
		SettingsStore.setExitScreen(0);
		StateStore.saveState(null);
		buildMenu();
	}
	
	@Override
	public boolean onBackPressed() {
		// The app exits only when no dialog was open to close; false is always returned.
		if(super.onBackPressed())
		{
			Logger.log("MenuScreen", "exit");
			Gdx.app.exit();
		}
		return false;
	}
}
