/*
 * Asks a yes/no question with a layout of its own, with no title, message or icon to set. The
 * constructor sets layoutPath before loadDialog, which runs buildLayout and layoutOnScreen. Each
 * button then plays its press and release animations and calls the CourseConfirmListener, if one
 * is set, before closing.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

import app.game.GameSettings;
import app.input.ActorClickListener;
import chess.board.AnimatedActor;

/**
 * Same yes/no behaviour as ConfirmDialog with its own layout. showBannerOnEnd stays false, so the
 * banner stays hidden after the enter animation.
 */
public class CourseConfirmDialog extends DialogBase {
    public CourseConfirmListener listener;

    /**
     * Each callback runs before close, and so before any DialogListener.onDismiss.
     */
    public interface CourseConfirmListener {
        void onCancel();

        void onConfirm();
    }

    public CourseConfirmDialog() {
        this.layoutPath = "ui/objects/dialog_confirm_course.json";
        this.showBannerOnEnd = false;
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        // Added first, because the listener below finds its animation by the "btn_yes_ani" name
        // that this call gives.
        addButtonAnimation("btn_yes", "animation/anniu2.json", 2.0f);
        this.root.findActor("btn_yes").addListener(new ActorClickListener() {
            public AnimatedActor animation = ((AnimatedActor) CourseConfirmDialog.this.root.findActor("btn_yes_ani"));

            @Override
            public void onRelease() {
                super.onRelease();
                this.animation.playAnimation("2", false);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (CourseConfirmDialog.this.listener != null) {
                    CourseConfirmDialog.this.listener.onConfirm();
                }
                CourseConfirmDialog.this.close();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returns true even when super declines, so this listener keeps the touch; the
                // press animation plays only when super accepts.
                if (super.touchDown(event, x, y, pointer, button)) {
                    this.animation.playAnimation("1", false);
                }
                return true;
            }
        });
        addButtonAnimation("btn_no", "animation/anniu2.json", 2.0f);
        this.root.findActor("btn_no").addListener(new ActorClickListener() {
            public AnimatedActor animation = ((AnimatedActor) CourseConfirmDialog.this.root.findActor("btn_no_ani"));

            @Override
            public void onRelease() {
                super.onRelease();
                this.animation.playAnimation("2", false);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (CourseConfirmDialog.this.listener != null) {
                    CourseConfirmDialog.this.listener.onCancel();
                }
                CourseConfirmDialog.this.close();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Unlike the yes button, this returns super's answer, so a declined touch is not
                // kept.
                boolean touchDown = super.touchDown(event, x, y, pointer, button);
                if (touchDown) {
                    this.animation.playAnimation("1", false);
                }
                return touchDown;
            }
        });
    }

    @Override
    public void layoutOnScreen() {
        super.layoutOnScreen();
        // Places root at the world's centre once the base class has made the layer cover the
        // screen.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
    }

    @Override
    public void playEnterAnimation() {
        // Centred again right before the base class scales root up from 0.3 about its centre; the
        // banner stays hidden when that ends.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
        super.playEnterAnimation();
    }

    public void setListener(CourseConfirmListener courseConfirmListener) {
        this.listener = courseConfirmListener;
    }
}
