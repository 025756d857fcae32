/*
 * Result dialog for a lost level: it plays the "lose" sound, uses the anniu4 button animation
 * chosen in ResultDialog, and tracks the loss each time the enter animation starts. If the layout
 * has an enabled "btn_video" button, it gets press and release animations and calls onVideo, which
 * closes the dialog before telling the listener.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.game.LevelProgress;
import app.input.ActorClickListener;
import app.util.Analytics;
import chess.board.AnimatedActor;

public class FailureBackDialog extends ResultDialog {
    public FailureBackDialog() {
        this.layoutPath = "ui/objects/dialog_failure_back.json";
        this.resultType = "lose";
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        // Skipped when the layout lacks the button or the button does not take touches; the
        // animation is added first so the listener finds "btn_video_ani".
        Actor videoButton = findActor(this.root, "btn_video", Touchable.enabled);
        if (videoButton != null) {
            addButtonAnimation("btn_video", "animation/anniu4.json", 2.0f);
            videoButton.addListener(new ActorClickListener() {
                public AnimatedActor animation = ((AnimatedActor) FailureBackDialog.this.root.findActor("btn_video_ani"));

                @Override
                public void onRelease() {
                    super.onRelease();
                    this.animation.playAnimation("2", false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    FailureBackDialog.this.onVideo();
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
    public void playEnterAnimation() {
        super.playEnterAnimation();
        // Runs after super has started the scale animation.
        Analytics.trackLevelLose(LevelProgress.getInstance().getLevelId());
    }
}
