/*
 * Draws a row of two or three atlas sprites as one tappable selector, with one section highlighted
 * at a time. A tap's x offset is mapped to a section index, and the owner's SelectionListener
 * decides whether to accept it. select then swaps the sprites and label colours of the old and new
 * sections. Labels are looked up by name in the given group and are only recoloured here.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.game.GameAssets;
import app.input.TouchDownListener;

public class SegmentedControl extends Actor {

  public interface SelectionListener {
    boolean canSelect(int index);
  }

  public int count;
  public int gap = 2;
  public Sprite[] sprites;
  public Label[] labels;
  public int selected = -1;
  /**
   * Holds each section's atlas region suffix; the selected section uses the "temp_" prefix and the
   * others use "temp2_".
   */
  public String[] sectionNames = new String[3];
  public SelectionListener listener;

  public SegmentedControl(int count, String namePrefix, Group root, SelectionListener listener) {
    this.count = count;
    this.listener = listener;
    sprites = new Sprite[count];
    sprites[0] = GameAssets.instance.uiAtlas.createSprite("temp_left");
    sectionNames[0] = "left";
    float w = sprites[0].getWidth() + gap;
    // Any count other than 2 takes the three-section path.
    if (count == 2) {
      sprites[1] = GameAssets.instance.uiAtlas.createSprite("temp2_right");
      sectionNames[1] = "right";

      w += sprites[1].getWidth();
      labels = new Label[2];
    } else {
      sprites[1] = GameAssets.instance.uiAtlas.createSprite("temp2_middle");
      sprites[2] = GameAssets.instance.uiAtlas.createSprite("temp2_right");
      sectionNames[1] = "middle";
      sectionNames[2] = "right";
      w += sprites[1].getWidth() + gap;
      w += sprites[2].getWidth();
      labels = new Label[3];
    }

    // cache labels
    for (int i = 0; i < labels.length; i ++) {
      // For example, prefix "sound" finds "sound_label_0" and "sound_label_1".
      labels[i] = (Label) root.findActor(namePrefix + "_label_" + i);
    }
    setSize(w, 66);
    addListener(new TouchDownListener(){
      @Override
      public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        selectAt(x, y);
      }
    });
    // Section 0 starts selected; owners call select again to show a stored value.
    select(0);
  }

  public void select(int index) {
    // Index -1 and a repeat of the current selection are ignored, so neither recolours labels nor
    // rebuilds sprites.
    if (index == -1 || index == selected) {
      return;
    }
    if (selected != -1) {
        Sprite s = sprites[selected];
        labels[selected].setColor(new Color(131.0f/255, 85.0f/255, 64.0f/255, 1));
        // The new sprite copies the old one's position, because sprites are placed only when
        // setPosition runs.
        sprites[selected] = GameAssets.instance.uiAtlas.createSprite("temp2_" + sectionNames[selected]);
        sprites[selected].setPosition(s.getX(), s.getY());
    }

    Sprite s = sprites[index];
    sprites[index] = GameAssets.instance.uiAtlas.createSprite("temp_" + sectionNames[index]);
    sprites[index].setPosition(s.getX(), s.getY());
    labels[index].setColor(Color.BLACK);
    selected = index;
  }

  public final void selectAt(float x, float y) {
    int oldSelected = selected;
    int s = oldSelected;
    float w = 0;
    for (int i = 0; i < count; i ++) {
      // Sections are scanned left to right, with the gap between them. For example, widths 100 and
      // gap 2 map x 50 to section 0 and x 150 to section 1. x 101 falls in the gap, matches
      // nothing and keeps the current index.
      if (x > w && x < w + sprites[i].getWidth()) {
        s = i;
        break;
      }
      w += sprites[i].getWidth() + gap;
    }
    if (listener.canSelect(s)) {
        select(s);
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);

    for (int i = 0; i < count; i ++) {
      sprites[i].draw(batch);
    }
  }

  @Override
  public void setPosition(float x, float y) {
    super.setPosition(x, y);

    for (int i = 0; i < count; i ++) {
      sprites[i].setPosition(x, y);
      x += sprites[i].getWidth() + gap;
    }
  }
}
