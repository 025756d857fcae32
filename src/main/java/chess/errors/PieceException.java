/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package chess.errors;

public class PieceException extends Exception {
    public PieceException(String message) {
        super(message);
    }
}
