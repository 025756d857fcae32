/*
 * Shows a rating prompt centred in the world, decorated with a star animation and two spark
 * animations. Building the layout adds these actors, and showing the dialog marks the app as rated
 * in the settings store. Once the enter animation ends, the star plays and then sets off the
 * sparks. The OK button is also wired then: pressing plays its press animation, and clicking opens
 * the platform rating screen and closes the dialog.
 */
package app.dialog;

import chess.board.AnimatedActor;
import com.esotericsoftware.spine.AnimationState;
import app.chess.ChessGame;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import app.game.GameSettings;
import gamestore.SettingsStore;
import app.input.ActorClickListener;

public class RateDialog extends DialogBase {

  public RateDialog() {
    layoutPath = "ui/objects/dialog_rate.json";
    loadDialog();
  }

  @Override
  public void buildLayout() {
    super.buildLayout();
    addButtonAnimation("btn_ok", "animation/anniu2.json", 2.0f);

    Actor star = new AnimatedActor("animation/star.json");
    root.addActor(star);
    // Centred horizontally, 124 units below the top edge of root.
    star.setPosition(root.getWidth()/2, root.getHeight() - 124);

    Actor spark = new AnimatedActor("animation/xing.json");
    spark.setName("spark1");
    root.addActor(spark);
    spark.setPosition(247, 342);

    spark = new AnimatedActor("animation/xing.json");
    spark.setName("spark2");
    root.addActor(spark);
    spark.setPosition(366, 358);
  }

  @Override
  public void layoutOnScreen() {
    super.layoutOnScreen();

    root.setPosition(GameSettings.worldWidth/2, GameSettings.worldHeight/2, Align.center);
  }

  @Override
  public void playEnterAnimation() {
    root.setPosition(GameSettings.worldWidth/2, GameSettings.worldHeight/2, Align.center);

    // The rated flag is stored as soon as the dialog is shown, so it holds whether or not the user
    // goes on to tap OK.
    SettingsStore.setRated();
    super.playEnterAnimation();
  }

  @Override
  public void onEnterAnimationEnd() {
    super.onEnterAnimationEnd();

    AnimatedActor star = (AnimatedActor) root.findActor("animation/star.json");
    star.playAnimation("2", false);
    // When the star's one-shot animation completes, both sparks play their own animation once.
    // They are found by the names given in buildLayout.
    star.getState().addListener(new AnimationState.AnimationStateAdapter(){
      @Override
      public void complete(AnimationState.TrackEntry entry) {
        super.complete(entry);
        AnimatedActor spark = (AnimatedActor) root.findActor("spark1");
        spark.playAnimation("1", false);
        spark = (AnimatedActor) root.findActor("spark2");
        spark.playAnimation("1", false);
      }
    });

    findActor(root, "btn_ok", Touchable.enabled).addListener(new ActorClickListener() {
      // Resolved once, when this listener is created after the enter animation, so the actor must
      // already exist under root by then.
      AnimatedActor okAnimation = (AnimatedActor) root.findActor("btn_ok_ani");

      @Override
      public void onRelease() {
        super.onRelease();
        okAnimation.playAnimation("2", false);
      }

      @Override
      public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        ChessGame.platform.showRating();
        close();
      }

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean touched = super.touchDown(event, x, y, pointer, button);
        if(touched) {
          okAnimation.playAnimation("1", false);
        }
        return touched;
      }
    }
    );
  }
}
