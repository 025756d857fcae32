/*
 * Shared base for end-of-level dialogs, with a wrapped centred message and optional replay, menu
 * and next buttons. Subclasses set layoutPath and resultType before loadDialog. buildLayout wires
 * whichever of those buttons the layout has with touches enabled; each press plays animation "1"
 * and each release plays "2". On entry the dialog is centred, the sound named by resultType plays
 * when allowed, and the banner is set to reappear after the scale animation. Every button action
 * shows an interstitial, closes the dialog, then calls the ResultListener if one is set.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.audio.AudioManager;
import app.chess.ChessGame;
import app.game.GameSettings;
import app.input.ActorClickListener;
import chess.board.AnimatedActor;

public class ResultDialog extends DialogBase {
    /**
     * Static, so switching sound off here affects every result dialog shown afterwards.
     */
    public static boolean playSoundOnShow = true;
    public Label contentLabel;
    public ResultListener listener;
    /**
     * Used as the sound name on entry; null or empty plays nothing.
     */
    public String resultType = "";

    @Override
    public void buildLayout() {
        super.buildLayout();
        this.contentLabel = (Label) this.root.findActor("content");
        this.contentLabel.setAlignment(Align.center);
        // Keeps the label's centre while widening it to 658: a centre x of 400 gives a left edge
        // at 71.
        float x = this.contentLabel.getX(Align.center);
        this.contentLabel.setWidth(658.0f);
        this.contentLabel.setX(x, Align.center);
        this.contentLabel.setWrap(true);
        Group group = this.root;
        Touchable touchable = Touchable.enabled;
        // findActor returns null unless the actor exists and is Touchable.enabled, so a disabled
        // button in the layout is left unwired.
        Actor replayButton = findActor(group, "btn_replay", touchable);
        // Failure and draw dialogs use the other button animation
        int variant = 2;
        if ((this instanceof FailureBackDialog) || (this instanceof DrawBackDialog)) {
            variant = 4;
        }
        if (replayButton != null) {
            // Added before the listener so its lookup of "btn_replay_ani" finds the new actor.
            // replayButton itself stays valid, since only its "btn_bg" child is replaced.
            addButtonAnimation("btn_replay", "animation/anniu" + variant + ".json", 2.0f);
            replayButton.addListener(new ActorClickListener() {
                public AnimatedActor animation = ((AnimatedActor) ResultDialog.this.root.findActor("btn_replay_ani"));

                @Override
                public void onRelease() {
                    super.onRelease();
                    this.animation.playAnimation("2", false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    ResultDialog.this.onReplay();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean touchDown = super.touchDown(event, x, y, pointer, button);
                    if (touchDown) {
                        this.animation.playAnimation("1", false);
                    }
                    // Returns super's answer, so a declined touch leaves the press animation
                    // unplayed and the touch unclaimed.
                    return touchDown;
                }
            });
        }
        Actor menuButton = findActor(this.root, "btn_menu", touchable);
        if (menuButton != null) {
            addButtonAnimation("btn_menu", "animation/anniu" + variant + ".json", 2.0f);
            menuButton.addListener(new ActorClickListener() {
                public AnimatedActor animation = ((AnimatedActor) ResultDialog.this.root.findActor("btn_menu_ani"));

                @Override
                public void onRelease() {
                    super.onRelease();
                    this.animation.playAnimation("2", false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    ResultDialog.this.onMenu();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean touchDown = super.touchDown(event, x, y, pointer, button);
                    if (touchDown) {
                        this.animation.playAnimation("1", false);
                    }
                    return touchDown;
                }
            });
        }
        Actor nextButton = findActor(this.root, "btn_next", touchable);
        if (nextButton != null) {
            addButtonAnimation("btn_next", "animation/anniu" + variant + ".json", 2.0f);
            nextButton.addListener(new ActorClickListener() {
                public AnimatedActor animation = ((AnimatedActor) ResultDialog.this.root.findActor("btn_next_ani"));

                @Override
                public void onRelease() {
                    super.onRelease();
                    this.animation.playAnimation("2", false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    ResultDialog.this.onNext();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean touchDown = super.touchDown(event, x, y, pointer, button);
                    if (touchDown) {
                        this.animation.playAnimation("1", false);
                    }
                    return touchDown;
                }
            });
        }
    }

    @Override
    public void layoutOnScreen() {
        super.layoutOnScreen();
        // Centres root in the world after the base class has sized the layer to the world.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
    }

    @Override
    public void playEnterAnimation() {
        // Result dialogs always show the banner again when the enter animation ends.
        this.showBannerOnEnd = true;
        // Centred again before the base class scales root up from 0.3 about its centre.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
        if (playSoundOnShow) {
            String sound = this.resultType;
            // Skipped when the static switch is off or resultType is null or empty.
            if (sound != null && !"".equals(sound)) {
                AudioManager.play(this.resultType);
            }
        }
        super.playEnterAnimation();
    }

    public void onMenu() {
        // The platform is notified first. close then hides the banner and fires onDismiss
        // before the listener runs.
        ChessGame.platform.showInterstitial();
        close();
        // Read into a local after close; with a null listener the dialog just closes.
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onMenu();
        }
    }

    /**
     * Same order as onMenu: interstitial, close, then onNext on the listener if one is set.
     */
    public void onNext() {
        ChessGame.platform.showInterstitial();
        close();
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onNext();
        }
    }

    public void onReplay() {
        ChessGame.platform.showInterstitial();
        close();
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onReplay();
        }
    }

    /**
     * Sets the label found and widened in buildLayout, so it needs a loaded layout.
     */
    public void setContent(String text) {
        this.contentLabel.setText(text);
    }

    /**
     * Replaces any earlier listener; only one listener is called per action.
     */
    public void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    /**
     * Also reached from the video buttons of the failure and draw dialogs; the listener receives
     * true.
     */
    public void onVideo() {
        ChessGame.platform.showInterstitial();
        close();
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onVideo(true);
        }
    }
}
