/*
 * Evaluation types; MaterialInfo holds the material counts of the two sides.
 */
package chess.api;

public class Evaluation {
    /** The material of each side, in pawns. */
    public static class MaterialInfo {
        public final int white;
        public final int black;

        public MaterialInfo(int white, int black) {
            this.white = white;
            this.black = black;
        }
    }
}
