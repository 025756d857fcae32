/*
 * Builds the settings panel that slides in from the right edge. It holds a horizontally scrolling
 * row of theme items, a rate button and five segmented controls. Four of the controls write
 * orientation, sound, help and notification choices to the settings store, and the play-side
 * control defers to the owner. A theme whose atlas cannot be queued is downloaded through
 * ThemeManager, and the ThemeListener set in the constructor applies it when the download
 * finishes, if it is still the pick. close detaches that listener and slides the panel out.
 */
package app.dialog;

import board.ThemeItem;
import app.chess.ChessGame;
import app.chess.ThemeManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import app.game.GameAssets;
import app.game.GameSettings;
import gamestore.SettingsStore;
import app.input.ActorClickListener;
import app.util.Analytics;

public class SettingsDialog extends DialogBase {

  public Group buttonGroup;
  public Group labelGroup;
  public ThemeManager themes;
  public Array<ThemeItem> themeItems = new Array<>();
  public SettingsListener listener;
  /**
   * The theme most recently picked, which may still be downloading; it starts as the current
   * theme.
   */
  public int selectedIndex;
  public float panX;
  public float panY;

  public SettingsDialog() {
    layoutPath = "ui/objects/dialog_setting.json";
    themes = ThemeManager.getInstance();
    themes.setListener(new ThemeManager.ThemeListener() {
      @Override
      public void onReady(int index) {
        ThemeItem item = themeItems.get(index);
        if (item != null) {
          item.setReady();
        }
        // If the finished download is the theme the user picked, the selection is applied and
        // reported, and listener must be set. A failed one leaves the current theme as it was.
        if (selectedIndex == index) {
          applyTheme(index);
          listener.onSelect(index);
        }
      }
      @Override
      public void onFailed(int index) {
        ThemeItem item = themeItems.get(index);
        if (item != null) {
          item.setFailed();
        }
      }
    });
    selectedIndex = themes.getTheme();
    loadDialog();
  }

  @Override
  public void close() {
    for (DialogListener l : listeners) {
      l.onDismiss();
    }
    // Detaching the theme listener keeps downloads that finish later from touching these items.
    themes.setListener(null);
    // The panel slides off to the right over 0.2 s, and then the dim layer and root are removed.
    root.addAction(Actions.sequence(Actions.moveTo(GameSettings.worldWidth, panY, 0.2f), Actions.run(new Runnable() {
      @Override
      public void run() {
        layer.remove();
      }
    }), Actions.removeActor()));
  }

  @Override
  public void buildLayout() {
    super.buildLayout();
    Group scene = new Group();
    ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
    ScrollPane pane = new ScrollPane(scene, style);
    pane.setName("pane");
    // The laid-out "objects" group is moved into a scroll pane, whose content is 89 units shorter
    // than root.
    Group objGroup = (Group) root.findActor("objects");
    scene.addActor(objGroup);
    scene.setSize(objGroup.getWidth(), root.getHeight() - 89);
    root.addActor(pane);
    pane.setWidth(objGroup.getWidth());
    objGroup.addActor(createThemePane());
    buttonGroup = (Group) root.findActor("group_btns");
    labelGroup = (Group) root.findActor("group_label");

    SegmentedControl control = new SegmentedControl(3, "view", root,
    		new SegmentedControl.SelectionListener() {
      @Override
      public boolean canSelect(int index) {
    	  // A new orientation is stored and raises the global changed flag; choosing the stored
    	  // value again is refused.
    	  if (index != SettingsStore.getOrientation()) {
    		  GameSettings.settingsChanged = true;
    		  SettingsStore.setOrientation(index);
    		  return true;
    	  }
    	  return false;
      }
    });
    // Shows the stored value in place of the default section 0.
    control.select(SettingsStore.getOrientation());
    buttonGroup.addActor(control);
    control.setPosition(199, 287);
    // Z-index 0 draws the control before the other children of buttonGroup.
    control.setZIndex(0);

    control = new SegmentedControl(3, "playAs", root, new SegmentedControl.SelectionListener() {
      @Override
      public boolean canSelect(int index) {
        // Play side is left to the owner; while no SettingsListener is set, every change is
        // refused.
        return listener != null && listener.canSelect(index);
      }
    });
    control.select(SettingsStore.getPlayAs());
    buttonGroup.addActor(control);
    control.setPosition(199, 202);
    control.setZIndex(0);

    control = new SegmentedControl(2, "sound", root, new SegmentedControl.SelectionListener() {
      @Override
      public boolean canSelect(int index) {
        if (index != SettingsStore.getSound()) {
          SettingsStore.setSound(index);
          return true;
        }
        return false;
      }
    });
    control.select(SettingsStore.getSound());
    buttonGroup.addActor(control);
    control.setPosition(342, 120);
    control.setZIndex(0);

    control = new SegmentedControl(2, "help", root, new SegmentedControl.SelectionListener() {
      @Override
      public boolean canSelect(int index) {
        if (index != SettingsStore.getHelp()) {
          SettingsStore.setHelp(index);
          return true;
        }
        return false;
      }
    });
    control.select(SettingsStore.getHelp());
    buttonGroup.addActor(control);
    control.setPosition(342, 38);
    control.setZIndex(0);

    control = new SegmentedControl(2, "notification", root, new SegmentedControl.SelectionListener() {
      @Override
      public boolean canSelect(int index) {
        if (index != SettingsStore.getNotification()) {
          SettingsStore.setNotification(index);
          return true;
        }
        return false;
      }
    });
    control.select(SettingsStore.getNotification());
    buttonGroup.addActor(control);
    control.setPosition(342, -44);
    control.setZIndex(0);

    root.findActor("btn_rate").addListener(new ActorClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        ChessGame.platform.showRating();
      }
    });
  }

  @Override
  public void layoutOnScreen() {
    super.layoutOnScreen();
    // h is the panel height, and only mode 0 caps it to the world height.
    float h = 923;
    Actor pane = root.findActor("theme_pane");
    if (GameSettings.orientation == 0) {
      h = Math.min(923, GameSettings.worldHeight);
      labelGroup.setX(20);
      buttonGroup.setX(305);

      // Right-aligns the panel. For example, worldWidth 1280 gives panX 330.
      panX = GameSettings.worldWidth - 950;
      pane.setWidth(950);
      root.findActor("btn_rate").setX(320);
    } else {
      labelGroup.setX(0);
      buttonGroup.setX(25);

      panX = GameSettings.worldWidth - 670;
      pane.setWidth(670);
      root.findActor("btn_rate").setX(170);
    }
    // Centres vertically. For example, worldHeight 1000 with h 923 gives 38.5. It goes negative when
    // the screen is shorter than h outside mode 0.
    panY = (GameSettings.worldHeight - h)/2;

    // The title's top-left sits at the panel's top edge.
    root.findActor("title").setPosition(0, h, Align.topLeft);
    root.setHeight(h);
    Actor bg = root.findActor("bg");
    bg.setHeight(h);
    bg.setPosition(0, 0);

    ScrollPane scrollPane = root.findActor("pane");
    // The scroll pane fills the background except for its top 90 units.
    scrollPane.setHeight(bg.getHeight() - 90);
    scrollPane.setY(bg.getY());
    // validate lays the pane out at its new height before it is shown.
    scrollPane.validate();
    root.setPosition(panX, panY);
  }

  @Override
  public void playEnterAnimation() {
    // Input is cleared during the slide-in and restored by the action that runs after the move.
    ChessGame.clearInputProcessor();
    layoutOnScreen();
    layer.setColor(0, 0, 0, 0.4f);

    // The panel starts just past the right edge and swings in to the panX and panY computed by
    // layoutOnScreen.
    root.setX(GameSettings.worldWidth);
    root.addAction(Actions.sequence(Actions.moveTo(panX, panY, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
      @Override
      public void run() {
        ChessGame.restoreInputProcessor();
      }
    })));
  }

  public final Group createThemePane() {
    Group scene = new Group();
    ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
    final ScrollPane pane = new ScrollPane(scene, style);
    pane.setName("theme_pane");
    // x is both the width of the leading spacer and the gap between items. Item i starts at
    // i*(width+10), so width 120 puts item 2 at 260.
    float x = 10;
    Actor spacer = new Actor();
    spacer.setWidth(x);
    scene.addActor(spacer);
    float w = 0, h = 0;
    ThemeItem.ClickListener listener = new ThemeItem.ClickListener() {
      @Override
      public void onClick(int i) {
        // A touch that ends a drag of the pane is not taken as a pick.
        if (pane.isPanning()) {
          return;
        }
        selectTheme(i);
      }
    };
    for (int i = 0; i < themes.getThemeCount(); i ++) {
      Group g = ChessGame.loadScene("ui/objects/theme_item.json");
      ThemeItem item = new ThemeItem(i, g, listener);
      h = item.getHeight();
      w = item.getWidth();
      item.setX(i * (item.getWidth() + x));
      themeItems.add(item);
      scene.addActor(item);
    }
    // The content width assumes every item has the size of the last one built.
    scene.setSize((w + x) * themes.getThemeCount(), h);

    pane.setDebug(true);
    pane.setSize(950, 100);
    pane.setPosition(2, 634);
    pane.layout();
    pane.setScrollX(themes.getTheme()/8.0f * pane.getWidth());
    pane.updateVisualScroll();
    return pane;
  }

  public void setListener(SettingsListener l) {
    listener = l;
  }

  public final void applyTheme(int theme) {
    Analytics.trackThemeUse(theme);
    // Each item is updated, so at most one shows as selected.
    for (ThemeItem item : themeItems) {
      item.setSelected(theme == item.getIndex());
    }
  }

  public final void selectTheme(int i) {
    // Picking the active theme returns early and leaves selectedIndex as it was. A download still
    // pending for an earlier pick is then applied when it finishes.
    if (themes.getTheme() == i) {
      return;
    }
    selectedIndex = i;
    // atlas not available yet: download it first
    if(!GameAssets.instance.queueAtlas(i)) {
      // The item animates until ThemeManager reports onReady or onFailed for this index.
      themes.startDownload(i);
      ThemeItem item = themeItems.get(i);
      item.startAnimation();
    } else {
      // An atlas that is already available is applied at once, and listener must be set here.
      listener.onSelect(i);
      applyTheme(i);
    }
  }

  public static interface SettingsListener {
    void onSelect(int index);
    boolean canSelect(int index);
  }
}
