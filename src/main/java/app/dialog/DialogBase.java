/*
 * Base for the game's modal dialogs: a full-screen layer that closes the dialog when tapped, plus
 * a root group loaded from a layout file. A subclass sets layoutPath and calls loadDialog, which
 * loads root and then runs buildLayout and layoutOnScreen. attachTo adds layer and root to a group
 * and plays the enter animation. Input is cleared while root scales up and restored when the
 * animation ends, at which point the banner may be shown. close hides the banner, detaches both
 * actors and tells each DialogListener.
 */
package app.dialog;

import java.util.Iterator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import app.chess.ChessGame;
import app.game.GameSettings;
import app.input.ActorClickListener;
import app.util.ActorPadder;
import app.util.ScreenOverlay;
import chess.board.AnimatedActor;

public class DialogBase {
    public Actor layer;
    public String layoutPath;
    public Group root;
    public Array<DialogListener> listeners;
    public float scale;
    public boolean showBannerOnEnd;

    public DialogBase() {
        this.layoutPath = "";
        this.listeners = new Array<>();
        this.scale = 0.7f;
        this.showBannerOnEnd = false;
    }

    /**
     * Replaces the "btn_bg" child of the named button group with an AnimatedActor built from it.
     * The new actor is raised by offsetY above the old centre y, sent to the back with z-index 0,
     * and named name + "_ani" so button listeners can find it. Any exception is printed and the
     * method returns without adding that actor.
     */
    public void addButtonAnimation(String name, String animationPath, float offsetY) {
        try {
            Group group = (Group) this.root.findActor(name);
            Actor background = group.findActor("btn_bg");
            AnimatedActor animatedActor = new AnimatedActor(background, animationPath);
            animatedActor.setY(background.getY(Align.center) + offsetY);
            group.addActor(animatedActor);
            background.remove();
            animatedActor.setZIndex(0);
            animatedActor.setName(name + "_ani");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The actor of that name under the group, when it takes touches as given; else null.
     */
    public static Actor findActor(Group group, String name, Touchable touchable) {
        Actor actor = group.findActor(name);
        return actor != null && actor.getTouchable() == touchable ? actor : null;
    }

    public void addDialogListener(DialogListener dialogListener) {
        this.listeners.add(dialogListener);
    }

    /**
     * Hides the banner, detaches both actors, and only then notifies every DialogListener
     * through onDismiss.
     */
    public void close() {
        ChessGame.platform.showBanner(false);
        this.layer.remove();
        this.root.remove();
        Iterator<DialogListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDismiss();
        }
    }

    public void buildLayout() {
        this.layer = ScreenOverlay.createOverlay(this.scale);
        this.layer.setName("layer");
        this.layer.setTouchable(Touchable.enabled);
        // Touches that reach the layer, outside any touchable part of root, close the dialog on
        // release.
        this.layer.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                DialogBase.this.close();
            }
        });
        Actor background = this.root.findActor("bg");
        // Making the background touchable stops taps on the panel there, so they don't reach the
        // layer below and close the dialog.
        if (background != null) {
            background.setTouchable(Touchable.enabled);
        }
        final Actor closeButton = this.root.findActor("btn_close");
        if (closeButton != null) {
            // The close button stops taking touches; the actor that ActorPadder makes with 40
            // padding is added to root and handles the click instead.
            closeButton.setTouchable(Touchable.disabled);
            Actor paddedButton = ActorPadder.createPaddedActor(closeButton, 40.0f);
            this.root.addActor(paddedButton);
            paddedButton.setTouchable(Touchable.enabled);
            paddedButton.addListener(new ActorClickListener(closeButton) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    DialogBase.this.close();
                }
            });
        }
    }

    public void layoutOnScreen() {
        // The layer covers the whole screen, centred.
        this.layer.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
        this.layer.setPosition(GameSettings.worldWidth / 2.0f, GameSettings.worldHeight / 2.0f, Align.center);
    }

    public final void loadDialog() {
        // With an empty layoutPath nothing is loaded and root and layer stay null, so subclasses
        // must set the path before calling this.
        if (!"".equals(this.layoutPath)) {
            this.root = ChessGame.loadScene(this.layoutPath);
            this.root.setTouchable(Touchable.childrenOnly);
            buildLayout();
            layoutOnScreen();
        }
    }

    public void playEnterAnimation() {
        // Input is cleared here and only restored in onEnterAnimationEnd, after the 0.3 second
        // scale from 0.3 to 1.
        ChessGame.clearInputProcessor();
        this.root.setScale(0.3f, 0.3f);
        this.root.setTouchable(Touchable.childrenOnly);
        this.root.setOrigin(Align.center);
        this.root.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
                DialogBase.this.onEnterAnimationEnd();
            }
        })));
    }

    public void onEnterAnimationEnd() {
        ChessGame.restoreInputProcessor();
        // The banner is shown only when a subclass asked for it. close always hides it again.
        if (this.showBannerOnEnd) {
            ChessGame.platform.showBanner(true);
        }
    }

    public void onAttached() {
    }

    public final void attachTo(Group group) {
        // The layer goes in first, so root is drawn above it and receives hits first.
        group.addActor(this.layer);
        group.addActor(this.root);
        playEnterAnimation();
        onAttached();
    }
}
