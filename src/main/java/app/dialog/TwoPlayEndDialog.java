/*
 * Result dialog for the end of a two-player game, showing a looping win animation and a title
 * whose text setContent replaces.
 */
package app.dialog;

import chess.board.AnimatedActor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TwoPlayEndDialog extends ResultDialog {

  public Label titleLabel;

  public TwoPlayEndDialog() {
    layoutPath = "ui/objects/dialog_two_play_end.json";
    resultType = "win";
    loadDialog();
  }

  @Override
  public void buildLayout() {
    super.buildLayout();
    titleLabel = (Label) root.findActor("title");
    AnimatedActor ani = new AnimatedActor("animation/win.json");
    root.addActor(ani);
    ani.setPosition(34, 365);
    ani.playAnimation("animation", true);
  }

  @Override
  public void setContent(String s) {
    // titleLabel is set in buildLayout, so this works only after the layout is built.
    titleLabel.setText(s);
  }
}
