/*
 * Builds one level's panel from the level_item layout and fills its title and state text. It shows
 * the lock or done mark from the stored state, then routes taps to the listener: onLocked for a
 * locked level, onSelect otherwise.
 */
package chess.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.input.ActorClickListener;
import gamestore.SettingsStore;

/**
 * A level's panel on the menu: its name and state, locked, new, started or won. A tap selects
 * it, or tells that it is locked.
 */
public class LevelItem {
    /**
     * Indexed by level number, so index 0 is an empty placeholder and index 1 is Level 1.
     */
    public static final String[] levelNames = {"", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6",
            "Level 7", "Level 8", "Level 9", "Level 10", "Level 11", "Two Players", "Daily Puzzle"};
    /**
     * Indexed by stored state: 0 locked, 1 new, 2 started, and 3 and 4 both shown as Won.
     */
    private static final String[] stateNames = {"Locked", "New", "Started", "Won", "Won"};

    public interface LevelListener {
        boolean onSelect(int level);

        Group createPanel(String uiFilename);

        void onLocked(int level);
    }

    private final Group panel;

    public LevelItem(final int level, final LevelListener listener) {
        panel = listener.createPanel("ui/objects/level_item.json");
        panel.setName("level_" + level);
        // Read once, so the panel and its tap handling keep this state until the item is built
        // again; a negative state shows no text.
        final int state = SettingsStore.getLevelState(level);
        ((Label) panel.findActor("title")).setText(levelNames[level]);
        ((Label) panel.findActor("state")).setText(state < 0 ? "" : stateNames[state]);
        panel.findActor("lock").setVisible(state == 0);
        panel.findActor("done").setVisible(state >= 3);
        panel.setTouchable(Touchable.enabled);
        panel.addListener(new ActorClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (state == 0) {
                    listener.onLocked(level);
                } else {
                    listener.onSelect(level);
                }
            }
        });
    }

    public Actor getActor() {
        return panel;
    }
}
