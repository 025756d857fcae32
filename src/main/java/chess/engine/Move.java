/*
 * Compares and hashes by from, to and kind, so a rebuilt move, such as one read from a snapshot,
 * matches a generated one; kind stays mutable for promote.
 */
package chess.engine;

/**
 * A move from one square to another. kind is the piece a pawn promotes to (a piece code of the
 * mover's colour), or 0.
 */
public class Move {
    public int from;
    public int to;
    public int kind;

    public Move(int from, int to, int kind) {
        this.from = from;
        this.to = to;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Move)) {
            return false;
        }
        Move m = (Move) o;
        return from == m.from && to == m.to && kind == m.kind;
    }

    @Override
    public int hashCode() {
        // Distinct for every triple while kind is below 16: e2e4 (12, 28) gives (768 + 28) * 16 =
        // 12736.
        return (from * 64 + to) * 16 + kind;
    }

    @Override
    public String toString() {
        return engine.Squares.squareName(from) + engine.Squares.squareName(to)
                + (kind == 0 ? "" : String.valueOf(Character.toLowerCase(PieceColors.pieceLetters[kind])));
    }
}
