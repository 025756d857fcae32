package app.dialog;

import chess.board.AnimatedActor;
import gamestore.SettingsStore;
import app.game.LevelProgress;

public class SuccessCourseDialog extends ResultDialog {
    public SuccessCourseDialog() {
        this.layoutPath = "ui/objects/dialog_success_course.json";
        this.resultType = "win";
        loadDialog();
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        // Removing the layer's listeners means a tap outside the dialog no longer closes it.
        this.layer.getListeners().clear();
        AnimatedActor animatedActor = new AnimatedActor("animation/win.json");
        this.root.addActor(animatedActor);
        animatedActor.setPosition(112.0f, 252.0f);
        // A looping win animation at a fixed position inside root.
        animatedActor.playAnimation("animation", true);
    }

    @Override
    public void onEnterAnimationEnd() {
        // On level 3, hand over to the next dialog while the rating is still pending
        if (LevelProgress.getInstance().getLevelId() == 3 && !SettingsStore.isRated()) {
            // Only the first listener is told. With no listeners, showBannerOnEnd stays true and
            // the banner is shown again as usual.
            if (this.listeners.size > 0) {
                this.showBannerOnEnd = false;
                this.listeners.get(0).onNextDialog(RateDialog.class);
            }
        }
        super.onEnterAnimationEnd();
    }

    @Override
    public void onNext() {
        // On level 11, Next behaves like Menu.
        if (LevelProgress.getInstance().getLevelId() == 11) {
            onMenu();
        } else {
            super.onNext();
        }
    }
}
