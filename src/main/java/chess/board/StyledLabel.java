/*
 * Adds lineSpacing to the gap between lines by changing the font's line step only while this label
 * lays out.
 */
package chess.board;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label with extra space between its lines.
 */
public class StyledLabel extends Label {
    private float lineSpacing;

    public StyledLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidateHierarchy();
    }

    @Override
    public void layout() {
        BitmapFont.BitmapFontData data = getStyle().font.getData();
        float down = data.down;
        // Lowering down, the font's per-line step, lengthens each line; finally puts it back
        // because other labels may use the same font data.
        data.down = down - lineSpacing;
        try {
            super.layout();
        } finally {
            data.down = down;
        }
    }
}
