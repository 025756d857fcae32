/*
 * Holds one on-screen board square: its four corners and centre, a scale, and the ChessPiece
 * standing on it. place sets the geometry and moves any piece already on the square to match.
 * setPiece seats a piece at the centre with the square's scale. addPiece and removePiece only
 * update which piece the square records.
 */
package grid;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Align;

import chess.board.ChessPiece;

/**
 * One square of the board as shown: its corners, centre, the scale of a piece standing on it,
 * and that piece.
 */
public class Square {
    private final int index;
    /** Corners top left, bottom left, bottom right, top right: x, y each. */
    private final float[] vertices = new float[8];
    private float centerX;
    private float centerY;
    /**
     * Stays 1 until place gives the square its own scale.
     */
    private float scale = 1;
    private ChessPiece piece;

    public Square(int index) {
        this.index = index;
    }

    void place(float[] corners, float centerX, float centerY, float scale) {
        System.arraycopy(corners, 0, vertices, 0, 8);
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        // A piece already standing here is re-seated so that it follows the new centre and scale.
        if (piece != null) {
            setPiece(piece);
        }
    }

    public int getIndex() {
        return index;
    }

    /** The board row, 0 for white's first rank. */
    public int row() {
        // Eight squares to a row: index 19 is row 2.
        return index / 8;
    }

    /** Depth of the row for drawing order: pieces further back are drawn first. */
    public int baseY() {
        // Row times 8, so row 2 gives 16, and all squares of one row share the same value.
        return row() * 8;
    }

    public float rotation() {
        // Always 0, so setPiece leaves pieces unrotated.
        return 0;
    }

    public float[] getVertices() {
        return vertices;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    boolean contains(float x, float y) {
        // Tests the point against the four corners as a polygon, which also fits the slanted
        // squares of a perspective board.
        return Intersector.isPointInPolygon(vertices, 0, 8, x, y);
    }

    public ChessPiece getPiece() {
        return piece;
    }

    /** Puts the piece on this square, standing at its centre; a piece it replaces leaves the board. */
    public void setPiece(ChessPiece piece) {
        // Setting the piece that is already here does not remove it; only a different piece sends
        // the old one away.
        if (this.piece != null && this.piece != piece) {
            this.piece.remove();
        }
        this.piece = piece;
        if (piece != null) {
            piece.setPosition(centerX, centerY, Align.center);
            piece.setScale(scale);
            piece.setRotation(rotation());
            piece.updateSquare(this);
        }
    }

    /** A piece that moved here now stands on this square. */
    public void addPiece(ChessPiece piece) {
        // Unlike setPiece, the piece is neither moved, scaled nor rotated, and a piece already
        // recorded here is not removed.
        this.piece = piece;
        piece.updateSquare(this);
    }

    public void removePiece(ChessPiece piece) {
        // Only the piece recorded here is cleared, so a late call for a piece that has since been
        // replaced changes nothing.
        if (this.piece == piece) {
            this.piece = null;
        }
    }
}
