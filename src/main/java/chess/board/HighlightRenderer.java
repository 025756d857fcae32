/*
 * Draws square highlights as single textured quads through Batch.draw with a raw vertex array in
 * SpriteBatch layout: four vertices of five floats (x, y, packed colour, u, v). drawHighlight
 * first writes the UVs of the chosen region, then the four corner positions, into one shared
 * array, so each call overwrites the previous quad. The colour slots are set once to opaque white
 * and are never changed.
 */
package chess.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.game.GameAssets;

public class HighlightRenderer {

    public Color tint;
    public float[] vertices;
    public TextureAtlas.AtlasRegion[] regions;

    public HighlightRenderer() {
        vertices = new float[5 * 4];
        tint = new Color(1, 1, 1, 1);

        // Style indices used by the board: 0 check, 1 move end, 2 empty legal target, 3 occupied
        // legal target, 4 target square, 5 selected square, 6 enPassantSquare.
        regions = new TextureAtlas.AtlasRegion[7];
        regions[0] = GameAssets.instance.uiAtlas.findRegion("move_start");
        regions[1] = GameAssets.instance.uiAtlas.findRegion("move_end");
        regions[2] = GameAssets.instance.uiAtlas.findRegion("select_green");
        regions[3] = GameAssets.instance.uiAtlas.findRegion("select_pink");
        regions[4] = GameAssets.instance.uiAtlas.findRegion("select_yellow");
        regions[5] = GameAssets.instance.uiAtlas.findRegion("select_red");
        regions[6] = GameAssets.instance.uiAtlas.findRegion("select_pure");

        vertices[SpriteBatch.C1] = tint.toFloatBits();
        vertices[SpriteBatch.C2] = tint.toFloatBits();
        vertices[SpriteBatch.C3] = tint.toFloatBits();
        vertices[SpriteBatch.C4] = tint.toFloatBits();
    }

    public void drawHighlight(Batch batch, float[] points, int style) {
        setVertexUVs(style);
        setVertexPositions(points);
        batch.draw(regions[style].getTexture(), vertices, 0, vertices.length);
    }

    /**
     * positions holds x and y for four corners, eight floats, copied to the vertex offsets 0, 5,
     * 10 and 15.
     */
    public final void setVertexPositions(float[] positions) {
        vertices[0] = positions[0];
        vertices[1] = positions[1];
        vertices[5] = positions[2];
        vertices[6] = positions[3];
        vertices[10] = positions[4];
        vertices[11] = positions[5];
        vertices[15] = positions[6];
        vertices[16] = positions[7];
    }

    /**
     * Corners receive (u,v), (u,v2), (u2,v2), (u2,v) in order, so the corner points must follow
     * that same order to map the texture unflipped.
     */
    public final void setVertexUVs(int style) {
        TextureRegion r = regions[style];
        vertices[3] = r.getU();
        vertices[4] = r.getV();

        vertices[8] = r.getU();
        vertices[9] = r.getV2();

        vertices[13] = r.getU2();
        vertices[14] = r.getV2();

        vertices[18] = r.getU2();
        vertices[19] = r.getV();
    }
}
