/*
 * Lets the player pick the piece a pawn promotes to, shown as four images in a two-by-two grid.
 * Touching an image calls PromoteListener.onPieceSelected with its index and closes the dialog.
 * refreshPieces builds the images on its first run, from layoutOnScreen inside the constructor,
 * and later only swaps their sprites when configure sets the colour.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import app.input.TouchDownListener;

public class PromoteDialog extends DialogBase {
    public PromoteListener listener;
    /**
     * Index order shared by pieces, pieceText, images and the index passed to onPieceSelected: 0
     * queen, 1 rook, 2 bishop, 3 knight.
     */
    public char[] pieces = {'q', 'r', 'b', 'n'};
    public String[] pieceText = {"Queen", "Rook", "Bishop", "Knight"};
    public Image[] images = new Image[4];
    public float[] xPos = {156.0f, 467.0f};
    public float[] yPos = {127.0f, 371.0f};
    public boolean isWhite = true;

    public interface PromoteListener {
        void onPieceSelected(int index);
    }

    public PromoteDialog() {
        this.layoutPath = "ui/objects/dialog_promote.json";
        loadDialog();
    }

    @Override
    public void layoutOnScreen() {
        super.layoutOnScreen();
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
        refreshPieces();
    }

    @Override
    public void playEnterAnimation() {
        // There is no call to super, so no scale animation runs, input is not cleared and the
        // banner is not shown.
        this.root.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
    }

    public final void refreshPieces() {
        String color;
        int mode = LevelProgress.getInstance().getMode();
        if (this.isWhite) {
            color = "white";
        } else {
            color = "black";
        }
        for (int i = 0; i < 4; i++) {
            // Sprite names join the upper-case piece letter, the colour and a mode suffix; mode 0
            // gives names like "Q_white_3d" and raises the image by 30 instead of 10.
            String spriteName = Character.toUpperCase(this.pieces[i]) + "_" + color;
            float offsetY = 10.0f;
            Sprite sprite = null;
            if (mode == 0) {
                sprite = GameAssets.instance.currentAtlas.createSprite(spriteName + "_3d");
                offsetY = 30.0f;
            } else {
                sprite = GameAssets.instance.currentAtlas.createSprite(spriteName + "_2d");
            }
            sprite.setOrigin(sprite.getWidth() / 2.0f, 32.5f);
            final int index = i;
            SpriteDrawable spriteDrawable = new SpriteDrawable(sprite);
            if (this.images[i] == null) {
                ((Label) this.root.findActor("text_" + index)).setText(this.pieceText[index]);
                this.images[index] = new Image(spriteDrawable);
                this.root.addActor(this.images[index]);
                this.images[index].addListener(new TouchDownListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        boolean touchDown = super.touchDown(event, x, y, pointer, button);
                        if (touchDown) {
                            // listener is not null-checked, so configure must set it before a
                            // piece can be touched.
                            listener.onPieceSelected(index);
                            PromoteDialog.this.close();
                        }
                        return touchDown;
                    }
                });
                this.images[index].setOrigin(sprite.getWidth() / 2.0f, 32.5f);
                this.images[index].setScale(1.3f);
            } else {
                this.images[index].setDrawable(spriteDrawable);
            }
            // The column is i % 2 and the row is yPos[1 - i / 2]: index 0 lands at (156, 371) and
            // index 3 at (467, 127), before offsetY is added.
            this.images[index].setPosition(this.xPos[i % 2], this.yPos[1 - (i / 2)] + offsetY, Align.center);
        }
    }

    public void configure(PromoteListener promoteListener, boolean isWhite) {
        this.listener = promoteListener;
        this.isWhite = isWhite;
        refreshPieces();
    }
}
