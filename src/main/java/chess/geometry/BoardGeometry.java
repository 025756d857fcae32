/*
 * Gives static layout numbers for both board views: the perspective board's row edges are built
 * once in a static block, and the x of each column line comes from the board's width at that
 * height.
 */
package chess.geometry;

/**
 * Where the squares of the board lie, in the board group's coordinates. The 3D board is a
 * trapezoid seen in perspective, 720 wide at the front and 480 at the back, its rows shrinking
 * from 66 to 45 high; the 2D board is 8 squares of 80.
 */
public final class BoardGeometry {
    public static final float FRONT_WIDTH = 720;
    public static final float BACK_WIDTH = 480;
    public static final float SQUARE_2D = 80;

    /**
     * Running row edges 0, 66, 129, 189 and so on up to 444 at the back, since each row is 3
     * shorter than the one before it.
     */
    private static final float[] ROW_BOUNDS = new float[9];

    static {
        for (int i = 0; i < 8; i++) {
            ROW_BOUNDS[i + 1] = ROW_BOUNDS[i] + 66 - 3 * i;
        }
    }

    private BoardGeometry() {
    }

    /** The y of the lines between the 3D board's rows as shown, front to back, both edges included. */
    public static float[] rowBounds() {
        // A copy is returned so that callers cannot change the shared table.
        return ROW_BOUNDS.clone();
    }

    public static float height3d() {
        return ROW_BOUNDS[8];
    }

    /** The width of the 3D board at height y. */
    public static float widthAt(float y) {
        // Linear between the two widths: 720 at y 0, 480 at y 444, and 600 halfway at y 222.
        return FRONT_WIDTH - (FRONT_WIDTH - BACK_WIDTH) * y / height3d();
    }

    /** The x of a line between columns (0 the left edge, 8 the right) at height y, on the 3D board. */
    public static float columnX(float column, float y) {
        // Centred on x 360: column 0 at the front is at 360 − 360 = 0, while at the back it is at
        // 360 − 240 = 120.
        return FRONT_WIDTH / 2 + (column / 8 - 0.5f) * widthAt(y);
    }
}
