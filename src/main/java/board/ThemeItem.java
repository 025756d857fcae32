/*
 * A cell in the settings strip, built around a panel group whose children are found by name:
 * preview, selected, download, failed and progress. The preview takes the atlas region named after
 * the theme. The markers' visibility comes from the selected and failed flags together with
 * ThemeManager's download state and progress. refresh runs on every change and on every frame in
 * act, so download progress shows without being pushed. Clicks go to the given listener with this
 * theme's index.
 */
package board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.chess.ThemeManager;
import app.game.GameAssets;
import app.input.ActorClickListener;
import download.DownloadItem;

/**
 * A theme in the settings strip: its swatch, whether it is picked, and whether it still has to be
 * downloaded, is downloading (with its progress), or failed to.
 */
public class ThemeItem extends Group {
    public interface ClickListener {
        void onClick(int index);
    }

    private final int index;
    private final Group panel;
    private boolean selected;
    private boolean failed;

    public ThemeItem(final int index, Group panel, final ClickListener listener) {
        this.index = index;
        this.panel = panel;
        addActor(panel);
        // The item takes the panel's size so its touch area covers the whole panel.
        setSize(panel.getWidth(), panel.getHeight());
        ((Image) panel.findActor("preview")).setDrawable(new Image(
                GameAssets.instance.uiAtlas.findRegion(ThemeManager.getInstance().getThemeName(index))).getDrawable());
        // Starts picked when the theme manager's current theme is this index.
        selected = ThemeManager.getInstance().getTheme() == index;
        setTouchable(Touchable.enabled);
        addListener(new ActorClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calling super keeps ActorClickListener's click sound.
                super.clicked(event, x, y);
                listener.onClick(index);
            }
        });
        refresh();
    }

    public int getIndex() {
        return index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }

    public void startAnimation() {
        failed = false;
        refresh();
    }

    public void setReady() {
        failed = false;
        refresh();
    }

    public void setFailed() {
        failed = true;
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        refresh();
    }

    private void refresh() {
        ThemeManager.ThemeState state = ThemeManager.getInstance().getDownloadState(index);
        panel.findActor("selected").setVisible(selected);
        // The download marker shows only for a theme not yet downloaded and not marked failed; a
        // failure hides it until startAnimation or setReady clears the flag.
        panel.findActor("download").setVisible(state == ThemeManager.ThemeState.none && !failed);
        panel.findActor("failed").setVisible(state != ThemeManager.ThemeState.downloaded && failed);
        Label progress = panel.findActor("progress");
        progress.setVisible(state == ThemeManager.ThemeState.downloading);
        DownloadItem item = ThemeManager.getInstance().getDownload(index);
        if (item != null) {
            // Percent from byte counts in long arithmetic: 3 of 8 gives 37%. A total of zero or
            // less shows dots.
            progress.setText(item.totalSize > 0 ? item.downloadedSize * 100L / item.totalSize + "%" : "...");
        }
    }
}
