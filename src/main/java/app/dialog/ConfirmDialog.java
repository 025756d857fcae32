/*
 * Shows a centred yes/no prompt with a title, a wrapped message and an icon, built from its layout
 * file when the dialog is constructed. The constructor sets layoutPath before loadDialog, which
 * runs buildLayout and then layoutOnScreen. The setters only work after that, since they use the
 * labels and actors found there. Each button plays animation "1" on press and "2" on release, then
 * reports to the ConfirmListener if one is set, and closes the dialog.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.GameAssets;
import app.game.GameSettings;
import app.input.ActorClickListener;
import chess.board.AnimatedActor;

public class ConfirmDialog extends DialogBase {
    public Label contentLabel;
    public ConfirmListener listener;
    public Label titleLabel;

    /**
     * Either callback runs before close, so it runs while the dialog is still attached and before
     * every DialogListener.onDismiss.
     */
    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog() {
        this.layoutPath = "ui/objects/dialog_confirm.json";
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        this.titleLabel = (Label) this.root.findActor("title");
        this.contentLabel = (Label) this.root.findActor("content");
        // Widening keeps the label's centre: the centre x is read first, the width becomes 658,
        // and the label is moved back so that centre stays put. A centre at 400 gives a left edge
        // at 71.
        this.contentLabel.setAlignment(Align.center);
        float x = this.contentLabel.getX(Align.center);
        this.contentLabel.setWidth(658.0f);
        this.contentLabel.setX(x, Align.center);
        this.contentLabel.setWrap(true);
        // The button animation must be added before the listener is built, because the listener
        // looks up the "btn_yes_ani" actor that addButtonAnimation names.
        addButtonAnimation("btn_yes", "animation/anniu2.json", 2.0f);
        this.root.findActor("btn_yes").addListener(new ActorClickListener() {
            public AnimatedActor animation = ((AnimatedActor) ConfirmDialog.this.root.findActor("btn_yes_ani"));

            @Override
            public void onRelease() {
                super.onRelease();
                this.animation.playAnimation("2", false);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onConfirm();
                }
                ConfirmDialog.this.close();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returns true whatever super returns, so this listener keeps the touch; the press
                // animation starts only when super accepted it.
                if (super.touchDown(event, x, y, pointer, button)) {
                    this.animation.playAnimation("1", false);
                }
                return true;
            }
        });
        addButtonAnimation("btn_no", "animation/anniu2.json", 2.0f);
        this.root.findActor("btn_no").addListener(new ActorClickListener() {
            public AnimatedActor animation = ((AnimatedActor) ConfirmDialog.this.root.findActor("btn_no_ani"));

            @Override
            public void onRelease() {
                super.onRelease();
                this.animation.playAnimation("2", false);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onCancel();
                }
                ConfirmDialog.this.close();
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

    @Override
    public void layoutOnScreen() {
        super.layoutOnScreen();
        // Centres the dialog root in the world after the base class has sized the layer to the
        // world.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
    }

    @Override
    public void playEnterAnimation() {
        // The banner is shown again once the enter animation ends.
        this.showBannerOnEnd = true;
        // Centred again before the base class scales root up from 0.3 around its centre origin.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
        super.playEnterAnimation();
    }

    public void setContent(String text) {
        this.contentLabel.setText(text);
    }

    /** The label on the yes button. */
    public void setConfirmText(String text) {
        ((Label) this.root.findActor("btn_yes_label")).setText(text);
    }

    public void setIcon(String spriteName) {
        // Keeps the icon's centre: the centre is read first, the region and size are swapped, then
        // the image is moved back. When the atlas has no region of that name, createSprite returns
        // null and the old picture stays, still recentred.
        Image image = (Image) this.root.findActor("icon");
        float x = image.getX(Align.center);
        float y = image.getY(Align.center);
        TextureRegionDrawable textureRegionDrawable = (TextureRegionDrawable) image.getDrawable();
        Sprite sprite = GameAssets.instance.uiAtlas.createSprite(spriteName);
        if (sprite != null) {
            textureRegionDrawable.setRegion(sprite);
            image.setSize(sprite.getWidth(), sprite.getHeight());
        }
        image.setPosition(x, y, Align.center);
    }

    public void setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    public void setTitle(String text) {
        this.titleLabel.setText(text);
    }
}
