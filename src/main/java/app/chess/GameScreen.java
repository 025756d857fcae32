/*
 * Runs one chess level on screen. It builds the scene2d UI (background, board view, corner labels,
 * buttons, a tap overlay and a group of captured-piece slots), starts a GameController on a
 * background thread, and takes the controller's GuiInterface callbacks to draw moves, promotions
 * and results. Outcomes are mapped to result dialogs, and progress is saved to or cleared from
 * HistoryStore and StateStore. The flags finished, gameEnded, ready and transitioning are shared
 * by the button handlers, dialogs and callbacks. Construction must run buildUi, then
 * loadGameState, then startGameThread, because the background setup reads the record and the
 * engine made before it.
 */
package app.chess;

import app.audio.AudioManager;
import app.dialog.ConfirmDialog;
import app.dialog.DailyPuzzleSuccessDialog;
import app.dialog.DialogBase;
import app.dialog.DrawBackDialog;
import app.dialog.FailureBackDialog;
import app.dialog.NoOpDialogListener;
import app.dialog.PromoteDialog;
import app.dialog.ResultDialog;
import app.dialog.ResultListener;
import app.dialog.TwoPlayEndDialog;
import app.dialog.WinDialog;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.game.LevelRecord;
import app.input.ActorClickListener;
import app.input.SoundClickListener;
import app.screen.BaseScreen;
import app.screen.MenuScreen;
import app.util.Analytics;
import app.util.Logger;
import app.util.ScreenOverlay;

import chess.api.Engine;
import chess.api.Evaluation;
import chess.api.GuiInterface;
import chess.board.BoardView;
import chess.board.HintButton;
import chess.board.LevelItem;
import chess.board.SettingsButton;
import chess.engine.GameController;
import chess.engine.GameStatus;
import chess.engine.Move;
import chess.engine.NextScreen;
import chess.engine.PieceColors;
import chess.engine.Position;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;

import gamestore.DailyPuzzleStore;
import gamestore.HistoryStore;
import gamestore.SettingsStore;
import gamestore.StateStore;

import java.util.ArrayList;

public class GameScreen extends BaseScreen implements GuiInterface
{
    /**
     * Built by createTimeControl and handed to the controller in setupEngine, together with
     * mEngine.
     */
    public NextScreen mTimeControl;
    /**
     * Picked by createEngine: 3 for two players, 1 when playing as 0, otherwise 2. It is rebuilt
     * on every reset.
     */
    public Engine mEngine;
    /**
     * Assigned on the background thread in startGame, so it stays null until that thread has run
     * its first line.
     */
    public GameController mGame;
    public BoardView mView;
    /**
     * Set only by removeBoard and never cleared here. Once true, the slot group stays gone for the
     * rest of this screen, and every tray method returns early.
     */
    public boolean mRemoveBoard;
    public LevelProgress mLevelProgress;
    public LevelRecord mRecord;
    /**
     * Latest clock values that the controller reports through setRemainingTime.
     */
    public int whiteTimeLeft;
    public int blackTimeLeft;

    /**
     * The current play-time span. loadGameState attaches it to the record, and its end time is
     * stamped on save, on pause and on a win.
     */
    public LevelRecord.TimeSpan timeSpan = new LevelRecord.TimeSpan();

    /**
     * True once showGameResult has mapped an outcome to a dialog. prepareNewGame and resetGame
     * clear it. While true, undo is ignored, pause skips saving and a tap on the overlay reopens
     * the result dialog.
     */
    public boolean finished = false;
    /**
     * Set together with finished, but cleared only by undo and reset. prepareNewGame leaves it
     * set, so the hint stays refused until an undo.
     */
    public boolean gameEnded = false;
    /**
     * Set on the render thread only after the background setup has finished. Undo, reset and the
     * save prompt do nothing until then.
     */
    public boolean ready;
    /**
     * True when startGame restored a saved snapshot. It suppresses the side-to-move tip, and reset
     * clears it.
     */
    public boolean restored;
    /**
     * Guard so that showResultDialog schedules at most one dialog. It is cleared in the dialog's
     * onDismiss.
     */
    public boolean transitioning;

    /**
     * Dialog class picked by showGameResult and possibly swapped in showResultDialog. Null means
     * there is no result to show.
     */
    public Class mResultDialog;
    public String mResultString;

    /**
     * Text label of the bottom-right group, rewritten on every position change.
     */
    public Label mMoveInfo;
    /**
     * Taken from the position's move number in setPosition. handleBack offers saving only from 4
     * on.
     */
    public int mMoveCounter;
    /**
     * Holds the captured-piece slots ("piece_N" and "apiece_N"), loaded from the 3D or 2D layout.
     * Its name, "3D" or "2D", lets refreshBoard tell which layout is loaded.
     */
    public Group mPieceGroup;
    /**
     * These are piece codes for pieces that are off the board. The listeners below keep
     * mCapturedPieces.size plus the board's piece count equal to 32.
     */
    public IntArray mCapturedPieces = new IntArray();
    /**
     * True from a hint activation until clearHint runs. Each applied move and each showHint call
     * clears it.
     */
    public boolean hintPending;
    /**
     * Counts taps on the level label and is reset by a tap on the move label at any other count.
     */
    public int tapCount = 0;
    /**
     * Counts taps on the move label while tapCount is 13. A tap on the level label sets it back to
     * 0.
     */
    public int tapStreak = 0;
    /**
     * Rule text for draw results, handed to DrawBackDialog.showRules.
     */
    public String ruleString;
    /**
     * Last outcome passed to showGameResult, kept even when no dialog follows. Reset clears it.
     */
    public ResultInfo result;

    /**
     * buildUi must come first because later steps look actors up by name. loadGameState must set
     * mRecord before the thread starts, because startGame reads its snapshot.
     */
    public GameScreen(ChessGame game)
    {
        super(game);
        mLevelProgress = LevelProgress.getInstance();
        buildUi();
        loadGameState();
        startGameThread();
    }

    /**
     * Adds the five named buttons that relayout, prepareNewGame and resetGame look up. buildUi
     * calls it after the board view and labels already exist.
     */
    @Override
    public void buildLayout()
    {
        SettingsButton btnSetting = new SettingsButton("btn_setting");
        stage.addActor(btnSetting);
        btnSetting.addListener(new ActorClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                showSettingsDialog();
            }
        });

        SettingsButton btnBack = new SettingsButton("btn_back");
        stage.addActor(btnBack);
        btnBack.addListener(new SoundClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                handleBack();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // The "back" sound plays only when the base listener accepts the touch.
                boolean result = super.touchDown(event, x, y, pointer, button);

                if (result)
                {
                    AudioManager.play("back");
                }

                return result;
            }
        });

        final SettingsButton btnRetry = new SettingsButton("btn_retry");
        btnRetry.addListener(new ActorClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                confirmReset();
            }
        });
        stage.addActor(btnRetry);

        final SettingsButton btnUndo = new SettingsButton("btn_undo");
        btnUndo.addListener(new ActorClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                // Undo is refused after a result, during an animation and before setup is done. A
                // successful undo also clears gameEnded, so the hint button accepts touches again.
                if (finished)
                {
                    return;
                }

                if (mView.isAnimating())
                {
                    return;
                }

                if (ready)
                {
                    gameEnded = false;
                    mGame.undoMove();
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Stops the endless pulse that prepareNewGame starts and puts the scale back
                // before the press.
                btnUndo.getActions().clear();
                btnUndo.setScale(1.0f);

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        stage.addActor(btnUndo);

        final HintButton btnHint = new HintButton("btn_hint");
        btnHint.addListener(new ActorClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The base click handling is not called here. The button only enters the pending
                // state when the controller reports a hint available.
                if (hintPending)
                {
                    return;
                }

                if (mGame.isHintAvailable())
                {
                    hintPending = true;
                    btnHint.activateHint();
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Returning false rejects the touch, so no click follows while a hint is pending,
                // after the game ended, during an animation or when the controller says hints
                // can't be used.
                if (hintPending)
                {
                    return false;
                }

                if (gameEnded)
                {
                    return false;
                }

                if (mView.isAnimating())
                {
                    return false;
                }

                if (mGame.isHintUsable())
                {
                    return super.touchDown(event, x, y, pointer, button);
                }

                return false;
            }
        });

        stage.addActor(btnHint);
    }

    /**
     * Asks before restarting. Nothing happens during an animation or before setup has finished. A
     * confirm shows an interstitial, then resetGame.
     */
    public final void confirmReset()
    {
        if (mView.isAnimating())
        {
            return;
        }

        if (ready)
        {
            ConfirmDialog dialog = (ConfirmDialog) pushScreen(ConfirmDialog.class);
            dialog.setListener(new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    ChessGame.platform.showInterstitial();

                    resetGame();
                }

                @Override
                public void onCancel()
                {
                }
            });
        }
    }

    /**
     * Stamps the end of the current span, puts the controller's snapshot into the record and
     * persists it under the record in HistoryStore. handleBack calls it on a confirmed save.
     */
    public final void saveGameState()
    {
        timeSpan.endMillis = System.currentTimeMillis();
        mRecord.setSnapshot(mGame.saveSnapshot());
        HistoryStore.saveHistory(mRecord);
    }

    @Override
    public void relayout()
    {
        super.relayout();

        Actor setting = findActorInStage("btn_setting");
        Actor back = findActorInStage("btn_back");
        Actor retry = findActorInStage("btn_retry");
        Actor undo = findActorInStage("btn_undo");
        Actor hint = findActorInStage("btn_hint");

        Actor bg = findActorInStage("bg");
        bg.setSize(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight());
        bg.setPosition(0, 0);

        // Orientation 0 stacks the buttons down the left edge, 130 units apart from 30 below the
        // top. Otherwise they form one row along the top edge.
        if (GameSettings.orientation == 0)
        {
            back.setPosition(30.0f, GameSettings.worldHeight - 30.0f, Align.topLeft);
            retry.setPosition(30.0f, GameSettings.worldHeight - 160.0f, Align.topLeft);
            undo.setPosition(30.0f, GameSettings.worldHeight - 290.0f, Align.topLeft);
            hint.setPosition(30.0f, GameSettings.worldHeight - 420.0f, Align.topLeft);
            setting.setPosition(30.0f, GameSettings.worldHeight - 550.0f, Align.topLeft);
        }
        else
        {
            // Order matters here: retry and hint read the centres of back, undo and setting, so
            // those must be placed first. With worldWidth 720 and a 100-wide back button, back's
            // centre is 80, undo's is 360 and retry sits at 220.
            back.setPosition(back.getWidth() / 2 + 30.0f, ChessGame.getViewport().getWorldHeight() - 30.0f, Align.top);
            undo.setPosition(GameSettings.worldWidth / 2.0f, ChessGame.getViewport().getWorldHeight() - 30.0f, Align.top);
            retry.setPosition((back.getX(Align.center) + undo.getX(Align.center)) / 2.0f, ChessGame.getViewport().getWorldHeight() - 30.0f, Align.top);
            setting.setPosition(GameSettings.worldWidth - 30.0f, ChessGame.getViewport().getWorldHeight() - 30.0f, Align.topRight);
            hint.setPosition((setting.getX(Align.center) + undo.getX(Align.center)) / 2.0f, ChessGame.getViewport().getWorldHeight() - 30.0f, Align.top);
        }

        mView.layout();
        Actor info = findActorInStage("level_info");
        info.setPosition(0.0f, 0.0f, Align.bottomLeft);
        Actor moveInfo = findActorInStage("move_info");
        moveInfo.setPosition(GameSettings.worldWidth, 0.0f, Align.bottomRight);

        Actor control = findActorInStage("control_layer");
        control.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
        control.setPosition(0, 0);

        // Re-checks that the slot group matches the current orientation and re-centres it.
        refreshBoard();
    }

    /**
     * Fills the slot for the most recently added captured piece of the given type. Its slot index
     * depends on how many pieces of that colour are already in mCapturedPieces. It returns at once
     * when the tray was removed, when there is no group or when the list is empty.
     */
    public final void updatePieceSprite(int pieceType)
    {
        if (mRemoveBoard)
        {
            return;
        }

        if (mPieceGroup == null)
        {
            return;
        }

        if (mCapturedPieces.size == 0)
        {
            return;
        }

        boolean white = PieceColors.isWhite(pieceType);
        String color;
        if (white)
        {
            color = "white";
        }
        else
        {
            color = "black";
        }

        // The index starts at -1 and counts every entry of the same colour, including the one just
        // added. For example, with [white, black, white] and a white piece, the index is 1, so the
        // slot used is "piece_1" or "apiece_1". Callers must add the piece to mCapturedPieces before
        // calling this.
        int index = -1;
        for (int i = 0; i < mCapturedPieces.size; ++i)
        {
            if (PieceColors.isWhite(mCapturedPieces.get(i)) && white)
            {
                index++;
            }
            if (!PieceColors.isWhite(mCapturedPieces.get(i)) && !white)
            {
                index++;
            }
        }

        int playAs = mLevelProgress.getPlayAs();
        Actor actor;

        // Which colour fills the "apiece_" slots depends on the side played. White uses them when
        // the player is white, and black uses them otherwise.
        if (white)
        {
            if (playAs == 0)
            {
                actor = mPieceGroup.findActor("apiece_" + index);
            }
            else
            {
                actor = mPieceGroup.findActor("piece_" + index);
            }
        }
        else
        {
            if (playAs != 0)
            {
                actor = mPieceGroup.findActor("apiece_" + index);
            }
            else
            {
                actor = mPieceGroup.findActor("piece_" + index);
            }
        }

        Image piece = (Image) actor;

        // A missing slot, for example when a colour has more captured entries than the layout has
        // slots, removes the whole tray for good.
        if (piece == null)
        {
            removeBoard();
            return;
        }

        float x = piece.getX(Align.center);
        float y = piece.getY(Align.center);
        // The sprite name is the upper-cased piece letter, the colour and a suffix. A white piece
        // whose letter is 'n' uses "N_white_3d" or "N_white_2d".
        char c = Character.toUpperCase(PieceColors.pieceLetters[pieceType]);
        TextureAtlas atlasPieces;
        // The 3D sprites are used unless the orientation is 1 or two players play.
        if (GameSettings.orientation != 1 && !mLevelProgress.isTwoPlayers())
        {
            atlasPieces = GameAssets.instance.currentAtlas;
            Sprite sprite = atlasPieces.createSprite(c + "_" + color + "_3d");
            piece.setDrawable(new SpriteDrawable(sprite));
            piece.setSize(sprite.getWidth(), sprite.getHeight());
            piece.setVisible(true);
        }
        else
        {
            atlasPieces = GameAssets.instance.currentAtlas;
            Sprite sprite = atlasPieces.createSprite(c + "_" + color + "_2d");
            piece.setDrawable(new SpriteDrawable(sprite));
            piece.setSize(sprite.getWidth(), sprite.getHeight());
            piece.setVisible(true);
        }

        // This keeps the old centre after the resize. y is re-centred only for two players.
        piece.setX(x, Align.center);

        // In two-player mode the group is turned 90 degrees by refreshBoard. The two colours
        // always get opposite rotations, and changing playAs swaps them.
        if (mLevelProgress.isTwoPlayers())
        {
            piece.setOrigin(Align.center);
            piece.setY(y, Align.center);

            if (white)
            {
                if (playAs != 0)
                {
                    piece.setRotation(90.0f);
                }
                else
                {
                    piece.setRotation(-90.0f);
                }
            }
            else
            {
                if (playAs == 0)
                {
                    piece.setRotation(90.0f);
                }
                else
                {
                    piece.setRotation(-90.0f);
                }
            }
        }
    }

    /**
     * Pushes the chosen result dialog after duration seconds, using a stage action. It does
     * nothing with no result or while a dialog is already scheduled. The overlay is hidden while
     * the dialog is up, and onDismiss shows it again if the game is still finished, so a tap
     * reopens the dialog at once.
     */
    public final void showResultDialog(float duration)
    {
        if (mResultDialog == null)
        {
            return;
        }

        if (transitioning)
        {
            return;
        }

        // Set before the stack check. If a ResultDialog is already open, the method returns with
        // the flag still true until that dialog is dismissed.
        transitioning = true;

        for (DialogBase screen : screenStack)
        {
            // A result dialog is already open.
            if (screen instanceof ResultDialog)
            {
                return;
            }
        }

        findActorInStage("control_layer").setVisible(false);

        // With two players, win and failure results both go to TwoPlayEndDialog.
        if (mLevelProgress.isTwoPlayers())
        {
            if (mResultDialog == FailureBackDialog.class || mResultDialog == WinDialog.class)
            {
                mResultDialog = TwoPlayEndDialog.class;
            }
        }

        // Level id 13 swaps a win into DailyPuzzleSuccessDialog. These swaps happen at once rather
        // than in the delayed action, so showGameResult sees the final class right after the call.
        if (mLevelProgress.getLevelId() == 13 && mResultDialog == WinDialog.class)
        {
            mResultDialog = DailyPuzzleSuccessDialog.class;
        }

        stage.addAction(Actions.sequence(Actions.delay(duration), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                // Every class assigned to mResultDialog must be a ResultDialog subclass, because of
                // this cast.
                ResultDialog screen = (ResultDialog) pushScreenWithListener(mResultDialog, new NoOpDialogListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        super.onDismiss();

                        transitioning = false;

                        if (finished)
                        {
                            findActorInStage("control_layer").setVisible(true);
                        }
                    }
                });

                if (screen instanceof TwoPlayEndDialog)
                {
                    screen.setContent(mResultString);
                }

                screen.setListener(new ResultListener()
                {
                    @Override
                    public void onNext()
                    {
                        // Next advances the level and builds a fresh GameScreen. Replay resets in
                        // place, and the video choice reopens play from the ended position
                        // whatever availability is passed.
                        LevelProgress session = LevelProgress.getInstance();
                        session.advanceLevel();
                        transitionTo(GameScreen.class);
                    }

                    @Override
                    public void onReplay()
                    {
                        resetGame();
                    }

                    @Override
                    public void onMenu()
                    {
                        transitionTo(MenuScreen.class);
                    }

                    @Override
                    public void onVideo(boolean available)
                    {
                        prepareNewGame();
                    }
                });

                // set result text
                if (screen instanceof DrawBackDialog)
                {
                    screen.setContent(mResultString);
                    ((DrawBackDialog) screen).showRules(ruleString);
                }

                // The sound flag is true only for the first dialog pushed after a result.
                // Reopening the dialog from the overlay shows it without the sound.
                ResultDialog.playSoundOnShow = false;
            }
        })));
    }

    /**
     * Refreshes the controller's state. Only at level id 13, and only when no snapshot was
     * restored, does it show whose turn it is based on the side played.
     */
    public final void showSideToMove()
    {
        mGame.refreshState();

        if (!restored && mLevelProgress.getLevelId() == 13)
        {
            int playAs = mLevelProgress.getPlayAs();
            showTip(playAs == 0 ? "White to move!" : "Black to move!");
        }
    }

    /**
     * Lets play continue from the ended position instead of resetting: it clears the result, turns
     * board input and the undo and hint buttons back on, and pulses undo until it is pressed.
     * gameEnded stays true, so the hint stays refused until an undo.
     */
    public final void prepareNewGame()
    {
        finished = false;
        mView.enableInput();

        mResultDialog = null;
        mResultString = null;
        ResultDialog.playSoundOnShow = false;

        Actor undo = findActorInStage("btn_undo");
        undo.setTouchable(Touchable.enabled);

        Actor hint = findActorInStage("btn_hint");
        hint.setTouchable(Touchable.enabled);

        mLevelProgress.setRecord(mRecord);
        findActorInStage("control_layer").setVisible(false);
        findActorInStage("btn_undo").addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(1.15f, 1.15f, 0.2f),
                        Actions.scaleTo(1.0f, 1.0f, 0.2f))));

        Analytics.trackLevelVideoAds(mLevelProgress.getLevelId());
    }

    /**
     * Builds a WHITE_MATE result. It counts as a win when playing as anything but 1 and as a
     * failure when playing as 1.
     */
    public final void declareWhiteWin()
    {
        ResultInfo info = new ResultInfo();
        info.outcome = GameStatus.Outcome.WHITE_MATE;
        showGameResult(info);
    }

    @Override
    public void showHint(Move move)
    {
        // The pending hint is cleared first, so even a null move resets the hint button.
        clearHint();

        if (move == null)
        {
            return;
        }

        mView.preselectMove(move);
        Analytics.trackLevelHint(mLevelProgress.getLevelId());
    }

    @Override
    public void setPosition(Position pos, String variantInfo, ArrayList<Move> moves)
    {
        Logger.log("ChessHandler", "GUIInterface: setPosition() \n" + pos);
        // The move number is stored before the view updates, so the label written by
        // onPositionChanged shows the new number.
        mMoveCounter = pos.moveNumber;
        mView.setPosition2(pos, false);
    }

    @Override
    public void updateTimeControlTitle()
    {
        Logger.log("ChessHandler", "GUIInterface: updateTimeControllTitle()");
    }

    @Override
    public void updateMaterialTitle(Evaluation.MaterialInfo mi)
    {
        Logger.log("ChessHandler", "GUIInterface: updateMaterialDifferenceTitle()");
    }

    @Override
    public void requestPromotion(boolean white)
    {
        Logger.log("ChessHandler", "GUIInterface: requestPromotePiece()");

        // The chosen value from the dialog goes straight to the controller's promote.
        PromoteDialog dialog = (PromoteDialog) pushScreen(PromoteDialog.class);
        dialog.configure(new PromoteDialog.PromoteListener()
        {
            @Override
            public void onPieceSelected(int move)
            {
                mGame.promote(move);
            }
        }, white);
    }

    @Override
    public void reportInvalidMove(Move m)
    {
        Logger.log("ChessHandler", "GUIInterface: reportInvalilMove() " + m);
    }

    @Override
    public void runOnUiThread(Runnable runnable)
    {
        Logger.log("ChessHandler", "GUIInterface: runOnUIThread()");
        // Controller callbacks can arrive off the render thread, so they are queued onto the
        // libGDX render thread.
        Gdx.app.postRunnable(runnable);
    }

    @Override
    public void reportEngineName(String engineName)
    {
        Logger.log("ChessHandler", "GUIInterface: reportEngineName() " + engineName);
    }

    @Override
    public String getPlayerName()
    {
        Logger.log("ChessHandler", "GUIInterface: playerName()");
        return "Player";
    }

    @Override
    public void setRemainingTime(int wtime, int btime, int nextUpdate)
    {
        Logger.log("ChessHandler", "GUIInterface: setRemainingTime() " + wtime + "  " + btime);
        whiteTimeLeft = wtime;
        blackTimeLeft = btime;
    }

    @Override
    public void onMoveListUpdated()
    {
        Logger.log("ChessHandler", "GUIInterface: moveListUpdated()");
    }

    @Override
    public void onAnimatedMove(Position oldPos, Move m,
                               boolean forward)
    {
        // Every move the view applies also clears any pending hint, so the hint button is usable
        // again after a move or an undo.
        mView.applyMove(oldPos, m, forward);
        clearHint();

        Logger.log("ChessHandler", "GUIInterface: setAniMove() " + m);
    }

    @Override
    public void onMovePlayed(Position newPosition, Move move, boolean gameEnds)
    {
        Logger.log("ChessHandler", "GUIInterface: movePlayed()\n" + newPosition + "   " + move);
    }

    /**
     * Actors are added in drawing order: background, board view, the two labels, the overlay, the
     * buttons, and last the slot group, which refreshBoard creates because mPieceGroup is still
     * null.
     */
    public final void buildUi()
    {
        TextureRegion region = GameAssets.instance.uiAtlas.findRegion("white");
        NinePatch bg = new NinePatch(region, 2, 2, 2, 2);
        Image bgImage = new Image(bg);
        // A dark grey fill, 30 of 255 on each channel, stretched from the white atlas region.
        bgImage.setColor(30 / 255.0f, 30 / 255.0f, 30 / 255.0f, 1.0f);
        bgImage.setName("bg");
        bgImage.setFillParent(true);
        stage.addActor(bgImage);

        mView = new BoardView();
        stage.addActor(mView);

        // level information.

        Group levelGroup = loadUi("ui/objects/text_label.json");
        levelGroup.setName("level_info");
        levelGroup.setTouchable(Touchable.enabled);
        levelGroup.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // A tap here during a move-label streak cancels the streak. Any tap here also
                // counts toward the 13 needed.
                if (tapStreak != 0)
                {
                    tapStreak = 0;
                }
                tapCount++;

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        Label info = (Label) levelGroup.findActor("text");

        stage.addActor(levelGroup);
        info.setText(LevelItem.levelNames[LevelProgress.getInstance().getLevelId()]);

        Group moveGroup = loadUi("ui/objects/text_label.json");
        moveGroup.setName("move_info");
        moveGroup.setTouchable(Touchable.enabled);
        // 13 taps on the level info followed by 14 taps here end the game after a delay.
        moveGroup.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button)
            {
                // At any other count a tap here resets the count, so the 13 level-label taps must
                // come right before.
                if (tapCount == 13)
                {
                    tapStreak++;
                }
                else
                {
                    tapCount = 0;
                    return super.touchDown(event, x, y, pointer, button);
                }

                if (tapStreak == 14)
                {
                    Actor actor = findActorInStage("move_info");
                    if (actor != null)
                    {
                        actor.getActions().clear();
                        actor.addAction(
                                Actions.sequence(
                                        Actions.delay(3.0f),
                                        Actions.run(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // The check runs again after the delay. A 15th tap,
                                                // or a tap on the level label, changes the streak
                                                // and cancels the win.
                                                if (tapStreak == 14)
                                                {
                                                    declareWhiteWin();
                                                }
                                            }
                                        })));
                    }
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });


        mMoveInfo = (Label) moveGroup.findActor("text");

        stage.addActor(moveGroup);

        // Actions control.
        Actor controlLayer = ScreenOverlay.createOverlay(0.0f);
        controlLayer.setName("control_layer");
        stage.addActor(controlLayer);
        controlLayer.setVisible(false);
        // touchUp calls showResultDialog(0) only while finished. That is the way back to a
        // dismissed result dialog.
        controlLayer.addListener(new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if (finished)
                {
                    showResultDialog(0.0f);
                }
            }
        });

        buildLayout();

        mView.setListener(new BoardView.BoardListener()
        {
            @Override
            public void onPositionChanged(Position position)
            {
                // The label reads like "12.White's Move", using the number stored by setPosition.
                mMoveInfo.setText(mMoveCounter + "." + (position.whiteToMove ? "White's Move" : "Black's Move"));

                int count = position.pieceCount();
                boolean changed = false;
                // Keeps the 32 total after moves that put pieces back. With 30 pieces on the board
                // and 3 entries, one entry is popped and the slots are redrawn.
                while (mCapturedPieces.size + count > 32)
                {
                    mCapturedPieces.pop();
                    changed = true;
                }

                if (changed)
                {
                    refreshBoard();
                }
            }

            @Override
            public void onMessage(String message)
            {
                showTip(message);
            }

            @Override
            public void onPieceRestored(int piece, int count)
            {
                if (mRemoveBoard)
                {
                    return;
                }

                // This pops entries until size is at most 32 minus count, so the piece back on the
                // board leaves the tray without breaking the 32 total.
                while (32 - mCapturedPieces.size < count)
                {
                    mCapturedPieces.pop();
                }

                refreshBoard();
            }

            @Override
            public void onPieceRemoved(int piece, int count)
            {
                if (mRemoveBoard)
                {
                    return;
                }

                // After a capture with 31 pieces left, the size goes to 1 and the total is 32. Any
                // other total removes the tray, and updatePieceSprite then returns early.
                mCapturedPieces.add(piece);

                if (mCapturedPieces.size + count != 32)
                {
                    removeBoard();
                }

                updatePieceSprite(piece);
            }
        });

        refreshBoard();
    }

    /**
     * Marks the game screen as the exit screen, routes input to this stage, and moves the level
     * from state 1 to 2 so that the first-start event fires once per level.
     */
    @Override
    public void show()
    {
        super.show();
        SettingsStore.setExitScreen(1);
        ChessGame.addInputProcessor(stage);

        int level = mLevelProgress.getLevelId();
        int state = SettingsStore.getLevelState(level);
        if (state == 1)
        {
            SettingsStore.setLevelState(level, 2);

            Analytics.trackLevelFirstStart(level);
        }
    }

    /**
     * handleBack runs only when the base class returns true. This always returns false.
     */
    @Override
    public boolean onBackPressed()
    {
        if (super.onBackPressed())
        {
            handleBack();
        }
        return false;
    }

    /**
     * From move 4 on, while the game is live and set up, asks whether to save. Both answers show
     * an interstitial and go to the menu, and nothing happens during an animation. Otherwise it
     * drops the saved game and leaves without an ad.
     */
    public final void handleBack()
    {
        if (mMoveCounter >= 4 && !finished && ready && !gameEnded)
        {
            if (!mView.isAnimating())
            {
                ConfirmDialog dialog = (ConfirmDialog) pushScreen(ConfirmDialog.class);
                dialog.setContent("Do you want to save the progress?");
                dialog.setConfirmText("SAVE");
                dialog.setIcon("icon_save");
                dialog.setListener(new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        saveGameState();
                        ChessGame.platform.showInterstitial();
                        transitionTo(MenuScreen.class);
                    }

                    @Override
                    public void onCancel()
                    {
                        clearSavedGame();
                        ChessGame.platform.showInterstitial();
                        transitionTo(MenuScreen.class);
                    }
                });
            }
        }
        else
        {
            // Transition from level to home
            clearSavedGame();
            transitionTo(MenuScreen.class);
        }
    }

    @Override
    public boolean discardVariations()
    {
        Logger.log("ChessHandler", "GUIInterface: discardVariations()");
        return false;
    }

    @Override
    public boolean isPonderMode()
    {
        Logger.log("ChessHandler", "GUIInterface: ponderMode()");
        return false;
    }

    @Override
    public void setSelection(int selectedMove)
    {
        Logger.log("ChessHandler", "GUIInterface: setSelection() " + selectedMove);
    }

    @Override
    public void setThinkingInfo(ThinkingInfo info)
    {
        Logger.log("ChessHandler", "GUIInterface: setThinkingInfo() " + info.depth + " " + info.nodes + " " + info.score + " " + info.time);
    }

    @Override
    public boolean usesWhiteBasedScores()
    {
        Logger.log("ChessHandler", "GUIInterface: whiteBasedScores()");
        return false;
    }

    /**
     * Hides every slot, then rebuilds mCapturedPieces one entry at a time, calling
     * updatePieceSprite after each add. This is needed because each slot index counts the
     * same-colour entries added so far: [white, black, white] fills white slot 0, black slot 0,
     * then white slot 1.
     */
    public final synchronized void redrawPieces()
    {
        if (mRemoveBoard)
        {
            return;
        }

        for (int i = 0; i < mPieceGroup.getChildren().size; ++i)
        {
            Actor actor = mPieceGroup.getChildren().get(i);
            actor.setVisible(false);
        }

        IntArray indexTmp = new IntArray(mCapturedPieces);

        mCapturedPieces.clear();

        for (int i = 0; i < indexTmp.size; ++i)
        {
            mCapturedPieces.add(indexTmp.get(i));
            updatePieceSprite(indexTmp.get(i));
        }
    }

    /**
     * Maps an outcome to a dialog class, a result line and, for draws, a rule text. Outcomes
     * without a case leave finished false, so the call only stores the info. A repeat call after a
     * result does nothing.
     */
    @Override
    public void showGameResult(ResultInfo info)
    {
        result = info;

        if (result == null)
        {
            return;
        }

        if (finished)
        {
            return;
        }

        String result = null;
        Class screen = DrawBackDialog.class;

        switch (info.outcome)
        {
            case WHITE_STALEMATE:
            {
                ruleString = "Chess rule: If the player on turn has no legal move but is not in check, this is stalemate and the game is a draw.";
                screen = DrawBackDialog.class;
                finished = true;
                result = "White is stalemated.";
                break;
            }
            case BLACK_STALEMATE:
            {
                ruleString = "Chess rule: If the player on turn has no legal move but is not in check, this is stalemate and the game is a draw.";
                screen = DrawBackDialog.class;
                finished = true;
                result = "Black is stalemated.";
                break;
            }
            case DRAW_AGREE:
            {
                ruleString = "Chess rule: Draw by agreement.";
                screen = DrawBackDialog.class;
                finished = true;
                result = "Draw by agreement.";
                break;
            }
            case DRAW_50:
            {
                screen = DrawBackDialog.class;
                ruleString = "Chess rule: If in the previous 50 moves by each side, no pawn has moved and no capture has been made, either player can claim a draw.";
                finished = true;
                result = "Draw by 50 move rule.";
                break;
            }
            case DRAW_NO_MATE:
            {
                screen = DrawBackDialog.class;
                ruleString = "Chess rule: If a position arises in which neither player could possibly give checkmate by a series of legal moves, the game is a draw.";
                finished = true;
                result = "Draw by impossibility of checkmate.";
                break;
            }
            case DRAW_REP:
            {
                screen = DrawBackDialog.class;
                ruleString = "Chess rule: If the same position occurs three times, this is threefold repetition and either player can claim a draw.";
                finished = true;
                result = "Draw by 3-fold repetition.";
                break;
            }
            case WHITE_MATE:
            {
                // Playing white treats WHITE_MATE as the player's win, and playing black treats
                // BLACK_MATE as the player's win. The other case shows FailureBackDialog.
                screen = LevelProgress.getInstance().getPlayAs() != 1 ? WinDialog.class : FailureBackDialog.class;
                finished = true;
                result = "WHITE WIN !";
                break;
            }
            case BLACK_MATE:
            {
                screen = LevelProgress.getInstance().getPlayAs() != 0 ? WinDialog.class : FailureBackDialog.class;
                finished = true;
                result = "BLACK WIN !";
                break;
            }
            default:
            {
                screen = null;
                break;
            }
        }

        if (finished)
        {
            gameEnded = true;

            mView.disableInput();

            mResultDialog = screen;
            mResultString = result;
            ResultDialog.playSoundOnShow = true;

            showResultDialog(1.5f);

            // This reads the class after showResultDialog may have swapped it. A two-player win
            // turned into TwoPlayEndDialog stores no time, and a level-13 win does.
            if (mResultDialog == WinDialog.class || mResultDialog == DailyPuzzleSuccessDialog.class)
            {
                timeSpan.endMillis = System.currentTimeMillis();
                SettingsStore.setLevelGameTime(LevelProgress.getInstance().getLevelId(), mRecord.getTotalTime());
            }

            Actor undo = findActorInStage("btn_undo");
            undo.setTouchable(Touchable.disabled);

            Actor hint = findActorInStage("btn_hint");
            hint.setTouchable(Touchable.disabled);

            // A finished game leaves no saved game behind, so the menu won't offer to resume it.
            clearSavedGame();
        }
    }

    /**
     * The engine is built on the caller's thread first, so it exists before the background thread
     * reaches setupEngine.
     */
    public final void startGameThread()
    {
        createEngine();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                startGame();
            }
        }).start();
    }

    @Override
    public void pause()
    {
        super.pause();

        // A live game writes its snapshot and the LevelProgress state, then pauses the controller.
        // A finished game only marks exit screen 0, and printed exceptions don't stop the pause.
        try
        {
            // Game is over.
            if (finished) {
                SettingsStore.setExitScreen(0);
            } else {
                timeSpan.endMillis = System.currentTimeMillis();
                mRecord.setSnapshot(mGame.saveSnapshot());
                StateStore.saveState(LevelProgress.getInstance());

                mGame.setPaused(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the slot group and sets the flag that makes every tray method return early from now
     * on.
     */
    public final void removeBoard()
    {
        mRemoveBoard = true;
        mPieceGroup.remove();
    }

    public final void createBoard()
    {
        if (mRemoveBoard)
        {
            return;
        }

        // The 3D layout is used only at orientation 0 with one player. Every other case gets the
        // 2D layout.
        if (GameSettings.orientation == 0 && !mLevelProgress.isTwoPlayers())
        {
            mPieceGroup = loadUi("ui/objects/board_3d.json");
            mPieceGroup.setName("3D");
        }
        else
        {
            mPieceGroup = loadUi("ui/objects/board_2d.json");
            mPieceGroup.setName("2D");
        }

        stage.addActor(mPieceGroup);
        mPieceGroup.setTouchable(Touchable.disabled);
    }

    /**
     * Reuses a record already held by LevelProgress, for example one restored from saved state, or
     * starts a new one and sends the start events.
     */
    public final void loadGameState()
    {
        mRecord = mLevelProgress.getRecord();
        if (mRecord != null)
        {
            // Already saved.
        }
        else
        {
            mRecord = new LevelRecord();
            Analytics.trackLevelStart(mLevelProgress.getLevelId());

            if (mLevelProgress.isTwoPlayers())
            {
                Analytics.trackTwoPlayerMode();
            }
        }

        // The level, side and current span are attached on every call, including after a
        // reset.
        mRecord.setLevel(LevelProgress.getInstance().getLevelId());
        mRecord.setPlayAs(LevelProgress.getInstance().getPlayAs());
        mLevelProgress.setRecord(mRecord);

        mRecord.addSpan(timeSpan);
    }

    /**
     * Creates the game, restores a saved snapshot if there is one and waits
     * until the screen has started. Runs on a background thread.
     */
    public final void startGame()
    {
        mGame = new GameController(this);
        mGame.start("", GameAssets.instance.eloByLevel.get(LevelProgress.getInstance().getLevelId()));
        mView.setGame(mGame);

        createTimeControl();

        setupEngine();

        if (mRecord.getSnapshot() != null)
        {
            try
            {
                // The snapshot is restored, its move history is copied into the list and reversed,
                // and then the snapshot is restored again before play goes on.
                mGame.restore(mRecord.getSnapshot(), 4);
                // The restored move history seeds mCapturedPieces, and the list is reversed before
                // use. The screen then posts redrawPieces to the render thread, because this
                // method runs on a background thread.
                mCapturedPieces.addAll(mGame.getMoveHistory().toArray());
                mCapturedPieces.reverse();
                mGame.restore(mRecord.getSnapshot(), 4);
                restored = true;

                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        redrawPieces();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // endSetup comes after any restore, so the controller takes the restored position.
        mGame.endSetup();

        // Polls every 100 ms until the screen state becomes start. Only then are the tip and the
        // ready flag set, on the render thread.
        while (state != ScreenState.start)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                showSideToMove();
                ready = true;
            }
        });
    }

    /**
     * Restarts the level in place. clearSavedGame sets the progress record to null before
     * loadGameState runs, so a new record is made and the start event fires again. A new engine
     * and time control are then given to the same controller.
     */
    public final void resetGame()
    {
        mCapturedPieces.clear();
        refreshBoard();

        restored = false;
        gameEnded = false;
        findActorInStage("control_layer").setVisible(false);

        Actor undo = findActorInStage("btn_undo");
        undo.setTouchable(Touchable.enabled);

        findActorInStage("btn_undo").getActions().clear();
        findActorInStage("btn_undo").setScale(1.0f);

        Actor hint = findActorInStage("btn_hint");
        hint.setTouchable(Touchable.enabled);

        mView.reset();

        clearSavedGame();
        finished = false;
        mMoveCounter = 0;

        result = null;
        mLevelProgress.loadLevel(mLevelProgress.getLevelId());
        loadGameState();
        createEngine();
        mView.layout();

        createTimeControl();
        setupEngine();

        showSideToMove();
    }

    /**
     * Loads a slot group when there is none or when its layout no longer matches the orientation.
     * The new group keeps the old one's z index and has its slots hidden. It then sets the
     * rotation, centres the group and refills the slots.
     */
    public final void refreshBoard()
    {
        if (mRemoveBoard)
        {
            return;
        }

        // Load new.
        if (mPieceGroup == null
                || (mPieceGroup.getName().equals("3D") && GameSettings.orientation == 1)
                || (mPieceGroup.getName().equals("2D") && GameSettings.orientation == 0))
        {
            // With no earlier group, Integer.MAX_VALUE moves the new group to the top of the
            // stage.
            int zOrder = Integer.MAX_VALUE;
            if (mPieceGroup != null)
            {
                zOrder = mPieceGroup.getZIndex();
                mPieceGroup.remove();
            }

            createBoard();
            mPieceGroup.setZIndex(zOrder);

            for (int i = 0; i < mPieceGroup.getChildren().size; ++i)
            {
                Actor actor = mPieceGroup.getChildren().get(i);
                actor.setVisible(false);
            }
        }

        // The two-player board in mode 0 is turned 90 degrees. updatePieceSprite rotates tray pieces
        // to match.
        if (GameSettings.orientation == 0 && mLevelProgress.isTwoPlayers())
        {
            mPieceGroup.setOrigin(Align.center);
            mPieceGroup.setRotation(90.0f);
        }
        else
        {
            mPieceGroup.setRotation(0.0f);
        }

        mPieceGroup.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);

        redrawPieces();
    }

    @Override
    public void resume()
    {
        super.resume();

        try
        {
            // Exceptions are printed, so a resume that arrives before the controller exists does
            // not stop the base resume.
            mGame.setPaused(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes this level's history entry, saves empty state and detaches the record, so the next
     * loadGameState starts a new one.
     */
    public final void clearSavedGame()
    {
        HistoryStore.removeHistory(LevelProgress.getInstance().getLevelId());
        StateStore.saveState(null);
        mLevelProgress.setRecord(null);
    }

    @Override
    public void transitionTo(Class screenType)
    {
        super.transitionTo(screenType);

        // The base transition runs first, then the controller is released.
        mGame.release();
    }

    public final void setupEngine()
    {
        mGame.setup(mEngine, mTimeControl);

        // At level id 13 the level's start FEN replaces the setup position, and the first daily
        // entry is recorded once. If loading fails, the error is ignored and the position from
        // setup stays.
        if (mLevelProgress.getLevelId() == 13)
        {
            try
            {
                mGame.loadPosition(mLevelProgress.getLevelInfo().getStartFen());
                if (!DailyPuzzleStore.isDailyEntered())
                {
                    DailyPuzzleStore.setDailyEntered(true);
                    Analytics.trackDailyFirstStart();
                }
            }
            catch (Exception e1)
            {

            }
        }
    }

    public final void createTimeControl()
    {
        mTimeControl = new NextScreen();
        // Each level's time comes from timeControlByLevel, with 30000 used when the level has no
        // entry, and 60 and 0 are passed as the other two settings.
        mTimeControl.setup(GameAssets.instance.timeControlByLevel.get(mLevelProgress.getLevelId(), 30000), 60, 0);

        Logger.log("TimeControl", GameAssets.instance.timeControlByLevel.get(mLevelProgress.getLevelId()) + "");
    }

    public final void createEngine()
    {
        if (mLevelProgress.isTwoPlayers())
        {
            mEngine = new Engine(3);
        }
        else
        {
            int playAs = mLevelProgress.getPlayAs();
            if (playAs == 0)
            {
                mEngine = new Engine(1);
            }
            else
            {
                mEngine = new Engine(2);
            }
        }
    }

    /**
     * Acts only while a hint is pending. It clears the flag and tells the hint button to stop its
     * hint state.
     */
    public final void clearHint()
    {
        if (hintPending)
        {
            hintPending = false;
            HintButton button = (HintButton) findActorInStage("btn_hint");
            button.cancelHint();
        }
    }
}
