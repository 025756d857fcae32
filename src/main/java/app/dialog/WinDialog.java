/*
 * Builds the level-complete dialog and records the win in the settings store and analytics while
 * the layout is built. The level id chooses the text and the next step. Level 11 is treated as the
 * last, so its next button returns to the menu.
 */
package app.dialog;

import chess.board.AnimatedActor;
import chess.board.LevelItem;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.game.LevelProgress;
import gamestore.SettingsStore;
import app.util.Analytics;

public class WinDialog extends ResultDialog {

  public WinDialog() {
    layoutPath = "ui/objects/dialog_success.json";
    resultType = "win";
    loadDialog();
  }

  @Override
  public void buildLayout() {
    super.buildLayout();
    LevelProgress prgs = LevelProgress.getInstance();
    int levelId = prgs.getLevelId();
    // A stored state of 2 before this win is reported as a first win; the state is then set to 4.
    if (SettingsStore.getLevelState(levelId) == 2) {
      Analytics.trackLevelFirstWin(levelId);
    }
    SettingsStore.setLevelState(levelId, 4);
    Analytics.trackLevelWin(levelId);
    int nextLevel;
    Label label;
    String s;
    if (SettingsStore.getLevelState(levelId) == 3) {
      SettingsStore.unlockNextLevel(levelId);
      nextLevel = levelId + 1;
      // For example, levelId 3 shows levelNames[4] followed by ": unlocked!", plus a second line
      // for the daily puzzle.
      if (nextLevel <= 11) {
        label = contentLabel;
        s = LevelItem.levelNames[nextLevel] + ": unlocked!";
        if (levelId == 3) {
          s += "\n Daily puzzle: unlocked!";
        }
      } else {
        // The label is centred, narrowed to 300 units around its old centre and wrapped, so the
        // longer message fits.
        contentLabel.setAlignment(Align.center);
        float x = contentLabel.getX(Align.center);
        contentLabel.setWidth(300);
        contentLabel.setX(x, Align.center);
        contentLabel.setWrap(true);
        label = (Label) root.findActor("btn_next_label");
        s = "Menu";
        contentLabel.setText("Congratulations! You're the champion now!");
      }
    } else {
      label = contentLabel;
      s = "Success!";
    }
    // label is either contentLabel or the next button's label, depending on the branch taken.
    label.setText(s);

    AnimatedActor ani = new AnimatedActor("animation/win.json");
    root.addActor(ani);
    ani.setPosition(112, 252);
    ani.playAnimation("animation", true);
  }

  @Override
  public void onEnterAnimationEnd() {
    // After a level-3 win, if the app is not yet rated, the first listener is asked to open
    // RateDialog. showBannerOnEnd is set before the base handler reads it.
    if (LevelProgress.getInstance().getLevelId() == 3 && !SettingsStore.isRated() && listeners.size > 0) {
      showBannerOnEnd = false;
      listeners.get(0).onNextDialog(RateDialog.class);
    }
    super.onEnterAnimationEnd();
  }

  @Override
  public void onNext() {
    if (LevelProgress.getInstance().getLevelId() == 11) {
      onMenu();
    } else {
      super.onNext();
    }
  }

}
