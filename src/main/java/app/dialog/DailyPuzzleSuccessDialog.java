/*
 * Win dialog for the daily puzzle: it records the first pass when built and plays the "win" sound
 * through ResultDialog.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.util.Analytics;
import gamestore.DailyPuzzleStore;

public class DailyPuzzleSuccessDialog extends ResultDialog {
    public Label puzzleContentLabel;

    public DailyPuzzleSuccessDialog() {
        this.layoutPath = "ui/objects/dialog_daily_puzzle_success.json";
        this.resultType = "win";
        // Analytics and the stored flag fire only while the flag is unset, so later wins are not
        // tracked again.
        if (!DailyPuzzleStore.isDailyPassed()) {
            Analytics.trackDailyFirstWin();
            DailyPuzzleStore.setDailyPassed(true);
        }
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        this.puzzleContentLabel = (Label) this.root.findActor("content");
    }

    @Override
    public void setContent(String text) {
        this.puzzleContentLabel.setText(text);
    }
}
