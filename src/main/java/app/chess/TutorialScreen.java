/*
 * Runs the tutorial lesson: a board view, two corner labels, a full-screen tap overlay and a tip
 * panel that slides in from the right edge. The board listener feeds the tip panel and ends the
 * lesson through showSuccessDialog. The inputBlocked flag stops repeat dialogs until the dialog is
 * dismissed. The constructor must build the scene before the layout hooks run, because relayout
 * finds actors by the names given in buildScene and buildLayout.
 */
package app.chess;

import app.audio.AudioManager;
import app.dialog.DialogBase;
import app.dialog.DrawBackDialog;
import app.dialog.NoOpDialogListener;
import app.dialog.ResultDialog;
import app.dialog.ResultListener;
import app.dialog.SuccessCourseDialog;
import app.dialog.TwoPlayEndDialog;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.screen.BaseScreen;
import app.screen.MenuScreen;
import app.input.ActorClickListener;
import app.util.Analytics;
import app.util.ScreenOverlay;

import chess.board.BoardView2;
import chess.board.StyledLabel;
import chess.engine.Position;

import gamestore.SettingsStore;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class TutorialScreen extends BaseScreen {

	//current screen orientation
	public static int orientation = GameSettings.orientation;

	//screen board
	public BoardView2 board;

	//true if we wait for user to click on the board screen
	public boolean waitingForMove;

	//info label shown at the bottom
	public Label moveInfoLabel;

	/**
	 * The tip panel loaded from course_tip.json. Its original tip_label is swapped for tipLabel in
	 * createTipLabel.
	 */
	public Group courseTipGroup;
	public StyledLabel tipLabel;

	/**
	 * Chooses the panel anchor at x = worldWidth. With topLeft the panel sits just past the right
	 * edge, and with topRight it is fully visible. For example, with worldWidth 1280 and a panel
	 * 300 wide, its left edge is at 1280 when hidden and 980 when shown.
	 */
	public boolean tipShown;
	//content passed to the result dialog
	public String nextScene;

	public TutorialScreen(final ChessGame game) {
		super(game);

		//update counter of played courses
		SettingsStore.incrementCourseCount();

		// The counter was raised just before this, so the skip button's "<= 1" check counts this
		// visit too.
		buildScene();
	}

	@Override
	public void buildLayout() {
		Image menuButton = new Image(GameAssets.instance.uiAtlas.createSprite("btn_skip"));
		menuButton.setOrigin(Align.center);
		menuButton.setName("btn_back");
		stage.addActor(menuButton);

		menuButton.addListener(new ActorClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				//go to level 1 if this is the first course and level 1 is still new
				if (SettingsStore.getCourseCount() <= 1 && SettingsStore.getLevelState(1) == 1) {
					//go to level 1
					LevelProgress.getInstance().loadLevel(1);
					// The check needs both conditions: the first counted course and level 1 in
					// state 1. Any other case falls through to the menu.
					transitionTo(GameScreen.class);
				}
				else {
					//back to menu
					goToMenu();
				}
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				boolean result = super.touchDown(event, x, y, pointer, button);
				if (result) {
					// The sound plays only when the press was accepted, so touches the listener
					// declines stay silent.
					AudioManager.play("back");
				}
				return result;
			}
		});
	}

	@Override
	public void relayout() {
		super.relayout();

		// Each lookup here relies on the names set in buildScene and buildLayout: bg, btn_back,
		// level_info, move_info and control_layer.
		Actor menuButton = findActorInStage("btn_back");

		//background
		findActorInStage("bg").setSize(
				ChessGame.getViewport().getWorldWidth(),
				ChessGame.getViewport().getWorldHeight());
		findActorInStage("bg").setPosition(0, 0);

		if (GameSettings.orientation == 0) {
			//menu button in the top left corner
			menuButton.setPosition(15, GameSettings.worldHeight - 15, Align.topLeft);
		}
		else {
			//menu button at the top, aligned by its top center
			menuButton.setPosition(15 + menuButton.getWidth() / 2, ChessGame.getViewport().getWorldHeight() - 15, Align.top);
		}

		//layout board view
		board.layout();
		// Level info is pinned to the bottom-left corner and move info to the bottom-right.
		findActorInStage("level_info").setPosition(0, 0, Align.bottomLeft);
		findActorInStage("move_info").setPosition(GameSettings.worldWidth, 0, Align.bottomRight);

		Actor controlLayer = findActorInStage("control_layer");
		// The overlay covers the whole world, so a tap anywhere reaches its listener.
		controlLayer.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
		controlLayer.setPosition(0, 0);

		// Stops any slide still running, so a move aimed at the old world size cannot override the
		// position set below.
		courseTipGroup.clearActions();

		if (tipShown) {
			courseTipGroup.setPosition(GameSettings.worldWidth, GameSettings.worldHeight - 60, Align.topRight);
		}
		else {
			courseTipGroup.setPosition(GameSettings.worldWidth, GameSettings.worldHeight - 60, Align.topLeft);
		}
	}

	@Override
	public void finishEntrance() {
		super.finishEntrance();
		// The board starts only after the entrance animation finishes.
		board.start();

		//send event
		Analytics.trackTutorialStart();
	}

	/**
	 * Send screen to menu
	 */
	public final void goToMenu() {
		transitionTo(MenuScreen.class);
	}

	public boolean pendingExit = false;
	/**
	 * Passed to DrawBackDialog.showRules when the result dialog is of that type.
	 */
	public String nextTarget = null;

	/**
	 * Must run after courseTipGroup is loaded. It copies style, color, font scale, scale and
	 * origin from the loaded label into a wrapping, centered StyledLabel with a fixed width of
	 * 200. It keeps the original's center x and y, then removes the original.
	 */
	public final void createTipLabel() {
		Label srcLabel = (Label)courseTipGroup.findActor("tip_label");
		tipLabel = new StyledLabel("", srcLabel.getStyle());
		tipLabel.setColor(srcLabel.getColor());
		tipLabel.setSize(srcLabel.getWidth(), srcLabel.getHeight());
		tipLabel.setWidth(200);
		tipLabel.setAlignment(Align.center);
		tipLabel.setFontScale(srcLabel.getFontScaleX(), srcLabel.getFontScaleY());
		tipLabel.setLineSpacing(9.5f);
		tipLabel.setY(srcLabel.getY());
		float x = srcLabel.getX(Align.center);
		tipLabel.setScale(srcLabel.getScaleX(), srcLabel.getScaleY());
		tipLabel.setOrigin(srcLabel.getOriginX(), srcLabel.getOriginY());
		tipLabel.setX(x, Align.center);
		tipLabel.setWrap(true);

		srcLabel.remove();
		courseTipGroup.addActor(tipLabel);
	}

	public final void buildScene() {


		// A white atlas region stretched as a nine-patch with 2-pixel borders, tinted dark grey
		// below.
		NinePatch background = new NinePatch(GameAssets.instance.uiAtlas.findRegion("white"), 2, 2, 2, 2);

		Image bg = new Image(background);
		bg.setColor(30 / 255f, 30 / 255f, 30 / 255f, 1f);
		bg.setName("bg");
		bg.setFillParent(true);
		stage.addActor(bg);

		//create board view
		board = new BoardView2();
		stage.addActor(board);

		Group levelInfo = loadUi("ui/objects/text_label.json");
		levelInfo.setName("level_info");
		Label levelLabel = (Label)levelInfo.findActor("text");
		stage.addActor(levelInfo);
		levelLabel.setText("Tutorial");

		Group moveInfo = loadUi("ui/objects/text_label.json");
		moveInfo.setName("move_info");
		moveInfoLabel = (Label)moveInfo.findActor("text");
		stage.addActor(moveInfo);

		//add overlay to capture "tap to continue" event
		Actor controlLayer = ScreenOverlay.createOverlay(0f);
		controlLayer.setName("control_layer");
		stage.addActor(controlLayer);
		//hidden at start
		controlLayer.setVisible(false);
		// touchUp acts only while waitingForMove is set, and then opens the dialog with no delay.
		controlLayer.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				//show result dialog when waiting for the tap
				if (waitingForMove) {
					showSuccessDialog(0f);
				}
			}
		});

		moveInfoLabel.setText("WHITE'S MOVE");

		//add back button
		buildLayout();


		// Loaded after buildLayout and before createTipLabel, which looks up tip_label inside this
		// group.
		courseTipGroup = loadUi("ui/objects/course_tip.json");
		stage.addActor(courseTipGroup);

		//create label
		createTipLabel();

		//set callback delegate
		board.setListener(new BoardView2.BoardListener() {

			@Override
			public void onLessonComplete() {
				//show end game dialog
				showSuccessDialog(0.2f);
			}

			// The text is replaced at once. The first tip slides the panel in over 0.2s. Later
			// tips slide it out to the hidden anchor and back, 0.4s in total. Actions are cleared
			// first so an earlier slide cannot fight the new one.
			@Override
			public void onLessonProgress(String tip, String label) {
				tipLabel.setText(tip);
				Label title = (Label)courseTipGroup.findActor("tip_title");
				title.setText(label);

				//animate the frame move from right
				if (!tipShown) {
					//one action to move corner of the tip panel to certain position
					courseTipGroup.getActions().clear();
					courseTipGroup.addAction(Actions.moveToAligned(GameSettings.worldWidth,
							GameSettings.worldHeight - 60,
							Align.topRight, 0.2f));
					tipShown = true;
				}
				else {
					courseTipGroup.getActions().clear();
					courseTipGroup.addAction(Actions.sequence(
							Actions.moveToAligned(GameSettings.worldWidth,
									GameSettings.worldHeight - 60,
									Align.topLeft, 0.2f),
							Actions.moveToAligned(GameSettings.worldWidth,
									GameSettings.worldHeight - 60,
									Align.topRight, 0.2f)
					));
				}
			}

			@Override
			public void onMessage(String text) {
			}

			@Override
			public void onPositionChanged(Position position) {
			}
		});
	}

	/**
	 * Puts the lesson back to its starting state for a replay: clears the exit and tap-wait flags,
	 * hides the overlay, and resets and lays out the board again.
	 */
	public final void resetBoard() {
		pendingExit = false;
		//hide board control layer
		findActorInStage("control_layer").setVisible(false);

		board.reset();
		waitingForMove = false;

		board.layout();
	}

	/**
	 * Show dialog with success info
	 *
	 * @param delay time to start action
	 */
	public final void showSuccessDialog(float delay) {
		// The lesson-complete callback passes a 0.2s delay and an overlay tap passes 0. Either
		// way, a call while inputBlocked is set returns at once.
		if(inputBlocked) {
			return;
		}

		//send event
		Analytics.trackTutorialComplete();

		inputBlocked = true;

		//avoid multiple dialogs
		for(DialogBase dialog : screenStack) {
			if(dialog instanceof ResultDialog) {
				return;
			}
		}

		//remove controls to avoid any action
		findActorInStage("control_layer").setVisible(false);

		stage.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
			@Override
			public void run() {
				// onDismiss is the only place here that clears inputBlocked. It shows the overlay
				// again only if the screen is still waiting for a tap.
				ResultDialog dialog = (ResultDialog) pushScreenWithListener(SuccessCourseDialog.class, new NoOpDialogListener() {
					@Override
					public void onDismiss() {
						super.onDismiss();
						//bring back input receiver
						inputBlocked = false;
						//restore controls if needed
						if(waitingForMove) {
							findActorInStage("control_layer").setVisible(true);
						}
					}
				});

				// nextScene is passed only to dialog types that take content, namely
				// TwoPlayEndDialog and DrawBackDialog.
				if(dialog instanceof TwoPlayEndDialog) {
					dialog.setContent(nextScene);
				}

				dialog.setListener(new ResultListener() {
					@Override
					public void onReplay() {
						//reset board
						resetBoard();
					}

					@Override
					public void onVideo(boolean watchAgain) {
					}

					@Override
					public void onMenu() {
						transitionTo(MenuScreen.class);
					}

					// Loads level 1 before the transition so GameScreen opens on it.
					@Override
					public void onNext() {
						//start actual game
						LevelProgress.getInstance().loadLevel(1);
						transitionTo(GameScreen.class);
					}
				});

				if(dialog instanceof DrawBackDialog) {
					dialog.setContent(nextScene);
					((DrawBackDialog)dialog).showRules(nextTarget);
				}

				//disable sound on dialog show
				ResultDialog.playSoundOnShow = false;

			}
		})));
	}

	/**
	 * Set when the success dialog is requested and cleared when it is dismissed, so overlay taps
	 * and lesson completion cannot stack dialogs.
	 */
	public boolean inputBlocked;

	@Override
	public void show() {
		super.show();
		// ChessGame.create reads exit screen 1 as the cue to try restoring saved level state into
		// a GameScreen.
		SettingsStore.setExitScreen(1);

		// ChessGame.setScreen clears the multiplexer before switching screens, so the stage must
		// be added again here.
		ChessGame.addInputProcessor(stage);

	}

	@Override
	public boolean onBackPressed() {
		// Goes to the menu only when the base handler returns true, and always reports false
		// itself.
		if (super.onBackPressed()) {
			goToMenu();
		}
		return false;
	}

}
