/*
 * Scene2d actor that plays a Spine skeleton. act advances the animation state by the frame time.
 * draw applies that state to the skeleton, places it at the actor's bottom centre with the actor's
 * scale, tints it with the actor's colour faded by the parent alpha, and renders it with the
 * game's shared renderer. The actor ignores touches.
 */
package chess.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import app.chess.ChessGame;

/**
 * A Spine skeleton read from an internal JSON file, named after that file. Its root stands at the
 * middle of the actor's bottom edge.
 */
public class AnimatedActor extends Actor {
    private final Skeleton skeleton;
    private final AnimationState state;

    public AnimatedActor(String path) {
        SkeletonData data = ChessGame.getSkeletonJson().readSkeletonData(Gdx.files.internal(path));
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        // The file path doubles as the actor's name, so a parent can find it with findActor(path).
        setName(path);
        setTouchable(Touchable.disabled);
    }

    /** An animation taking the place of the actor it replaces, with its bounds. */
    public AnimatedActor(Actor replaced, String path) {
        this(path);
        setBounds(replaced.getX(), replaced.getY(), replaced.getWidth(), replaced.getHeight());
    }

    public void playAnimation(String name, boolean loop) {
        // Uses track 0, so a new animation replaces the one playing.
        state.setAnimation(0, name, loop);
    }

    public AnimationState getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        state.apply(skeleton);
        skeleton.setPosition(getX() + getWidth() / 2, getY());
        skeleton.setScale(getScaleX(), getScaleY());
        // Copies the actor's colour into the skeleton's own colour and multiplies only that copy's
        // alpha, so the actor's colour is not changed.
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        // Bones need their world transform recomputed after position and scale change, before
        // rendering.
        skeleton.updateWorldTransform();
        ChessGame.getSkeletonRenderer().draw(batch, skeleton);
    }
}
