/*
 * Result dialog for a drawn level: it plays the "draw" sound and tracks the draw each time its
 * enter animation starts. Besides the replay, menu and next buttons that ResultDialog wires, an
 * enabled "btn_video" button gets the same press animation and calls onVideo. showRules can swap
 * the rule text for a wrapped styled label.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.LevelProgress;
import app.input.ActorClickListener;
import app.util.Analytics;
import chess.board.AnimatedActor;
import chess.board.StyledLabel;

public class DrawBackDialog extends ResultDialog {
    public DrawBackDialog() {
        this.layoutPath = "ui/objects/dialog_draw_back.json";
        this.resultType = "draw";
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        // The button is only wired when the layout has it with touches enabled. Its animation must
        // be added before the listener looks up "btn_video_ani".
        Actor videoButton = findActor(this.root, "btn_video", Touchable.enabled);
        if (videoButton != null) {
            addButtonAnimation("btn_video", "animation/anniu4.json", 2.0f);
            videoButton.addListener(new ActorClickListener() {
                public AnimatedActor animation = ((AnimatedActor) DrawBackDialog.this.root.findActor("btn_video_ani"));

                @Override
                public void onRelease() {
                    super.onRelease();
                    this.animation.playAnimation("2", false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    DrawBackDialog.this.onVideo();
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
        // Tracked after super, each time the dialog is attached.
        Analytics.trackLevelDraw(LevelProgress.getInstance().getLevelId());
    }

    public void showRules(String text) {
        // Null text leaves the original "ruleInfo" label in place.
        if (text != null) {
            Label label = (Label) this.root.findActor("ruleInfo");
            StyledLabel styledLabel = new StyledLabel("", label.getStyle());
            styledLabel.setColor(label.getColor());
            styledLabel.setSize(label.getWidth(), label.getHeight());
            // The width from setSize is overridden to 520, then the label is recentred on the old
            // label's centre x; a centre of 360 gives a left edge of 100.
            styledLabel.setWidth(520.0f);
            styledLabel.setAlignment(Align.topLeft);
            styledLabel.setFontScale(label.getFontScaleX(), label.getFontScaleY());
            styledLabel.setLineSpacing(9.5f);
            styledLabel.setY(label.getY());
            float x = label.getX(Align.center);
            styledLabel.setScale(label.getScaleX(), label.getScaleY());
            styledLabel.setOrigin(label.getOriginX(), label.getOriginY());
            styledLabel.setX(x, Align.center);
            styledLabel.setWrap(true);
            styledLabel.setText(text);
            // The old label is removed and the styled one is added at the end of root, above its
            // siblings.
            label.remove();
            this.root.addActor(styledLabel);
        }
    }
}
