/*
 * Draws an arrow between two points as a column of arrow images that appear one by one. The
 * constructor trims the segment, turns the group so its vertical axis follows it, and stacks
 * hidden images. act then shows one image each tenth of a second, and 0.4 seconds after the last
 * one hides them all so the cycle repeats.
 */
package chess.board;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.game.GameAssets;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class MoveArrow extends Group {

	public int shownCount = 0;
	public int count;
	public float elapsed;
	public Array<Image> arrowImages = new Array<Image>();
	public float startX;
	public float startY;

	public MoveArrow(float fromX, float fromY, float toX, float toY) {
		Vector2 line = new Vector2(toX - fromX, toY - fromY);
		line.nor();

		// keep a gap of 40 units at both ends
		float x1 = fromX + line.x * 40f;
		float y1 = fromY + line.y * 40f;
		float x2 = toX - line.x * 40f;
		float y2 = toY - line.y * 40f;

		line = new Vector2(x2 - x1, y2 - y1);
		// A trimmed length of 200 gives round(9.09) = 9 images, 22 units apart.
		count = Math.round(line.len() / 22f);
		setSize(26, line.len());
		setOrigin(Align.bottom);
		for (int i = 0; i < count; i++) {
			Image img = new Image(GameAssets.instance.uiAtlas.createSprite("arrow"));
			img.setY(i * 22);
			addActor(img);
			img.setVisible(false);
			arrowImages.add(img);
		}
		setDebug(true);
		// Images stack along local y, so rotating by the line angle minus 90 turns that axis onto
		// the line.
		setRotation(line.angle() - 90);
		setPosition(x1, y1, Align.bottom);
		startX = x1;
		startY = y1;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		if (elapsed >= 0.1f) {
			if (shownCount < count) {
				arrowImages.get(shownCount).setVisible(true);
				shownCount++;
				// Subtracting instead of zeroing keeps leftover time, so a long frame carries into
				// the next reveal.
				elapsed -= 0.1f;
				if (shownCount >= count) {
					addAction(sequence(delay(.4f), run(new Runnable() {
						@Override
						public void run() {
							shownCount = 0;
							elapsed = 0;
							for (int i = 0; i < arrowImages.size; i++) {
								arrowImages.get(i).setVisible(false);
							}
						}

					})));
				}
			}
		}
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}
}
