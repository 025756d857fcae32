/*
 * Computes where each of the 64 squares is drawn and answers which square lies under a point.
 * layout reads the board mode and side from LevelProgress, mirrors row and column when flipped,
 * and gives each Square four corners, a centre and a scale through Square.place. squareAt and the
 * square centres reflect only the most recent layout call, so layout must run again after the
 * mode, the side or the board geometry changes.
 */
package grid;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.game.LevelProgress;
import chess.geometry.BoardGeometry;

/**
 * The 64 squares of the board as shown: in perspective on the 3D board (mode 0), flat on the 2D
 * board (mode 1), turned round when the human plays black.
 */
public class SquareGrid {
    /**
     * Indexed by square number 0 to 63; the squares are created once in the constructor and never
     * replaced, so references handed out stay valid across layouts.
     */
    private final Array<Square> squares = new Array<>(64);
    /** The board's bounds, first entry; the board group takes its size. */
    public final Array<Rectangle> items = new Array<>();

    public SquareGrid() {
        for (int i = 0; i < 64; i++) {
            squares.add(new Square(i));
        }
    }

    /**
     * Answers null instead of throwing for any index outside 0 to 63, such as -1.
     */
    public Square getSquare(int index) {
        return index >= 0 && index < 64 ? squares.get(index) : null;
    }

    /** Places every square for the current board mode and side. */
    public void layout() {
        LevelProgress progress = LevelProgress.getInstance();
        boolean flat = progress.getMode() == 1;
        boolean flipped = progress.getPlayAs() != 0;
        float[] bounds = BoardGeometry.rowBounds();
        float[] corners = new float[8];
        for (Square square : squares) {
            // Flipping mirrors both axes, so with black a square in column 1 and row 0 is placed
            // at column 6 and row 7.
            int row = flipped ? 7 - square.row() : square.row();
            int col = flipped ? 7 - square.getIndex() % 8 : square.getIndex() % 8;
            if (flat) {
                float size = BoardGeometry.SQUARE_2D;
                // The flat cell is a plain SQUARE_2D square, with corners written top-left,
                // bottom-left, bottom-right, top-right, the same order the 3D branch uses.
                float left = col * size;
                float bottom = row * size;
                set(corners, left, bottom + size, left, bottom, left + size, bottom, left + size, bottom + size);
                square.place(corners, left + size / 2, bottom + size / 2, 1);
            } else {
                // Row r spans bounds[r] to bounds[r + 1], so rowBounds must hold at least nine
                // edges; columnX gives a column edge's x at a height, which makes the side edges
                // slant.
                float bottom = bounds[row];
                float top = bounds[row + 1];
                float middle = (bottom + top) / 2;
                set(corners, BoardGeometry.columnX(col, top), top, BoardGeometry.columnX(col, bottom), bottom,
                        BoardGeometry.columnX(col + 1, bottom), bottom, BoardGeometry.columnX(col + 1, top), top);
                // The centre is half a column in, at mid-height, and the scale is the board's
                // width there relative to its front width, so squares farther back get smaller.
                square.place(corners, BoardGeometry.columnX(col + 0.5f, middle), middle,
                        BoardGeometry.widthAt(middle) / BoardGeometry.FRONT_WIDTH);
            }
        }
        // Rebuilt on every layout so items always holds exactly one rectangle, the bounds for the
        // current mode.
        items.clear();
        items.add(flat ? new Rectangle(0, 0, 8 * BoardGeometry.SQUARE_2D, 8 * BoardGeometry.SQUARE_2D)
                : new Rectangle(0, 0, BoardGeometry.FRONT_WIDTH, BoardGeometry.height3d()));
    }

    private static void set(float[] corners, float... values) {
        // Copies exactly eight values; a shorter list would throw.
        System.arraycopy(values, 0, corners, 0, 8);
    }

    /** The square at a point of the board, or null. */
    public Square squareAt(float x, float y) {
        // Squares are tested in index order and the first match wins if shapes overlap.
        for (Square square : squares) {
            if (square.contains(x, y)) {
                return square;
            }
        }
        return null;
    }

    /** Takes every piece off the squares. */
    public void clear() {
        for (Square square : squares) {
            square.setPiece(null);
        }
    }
}
