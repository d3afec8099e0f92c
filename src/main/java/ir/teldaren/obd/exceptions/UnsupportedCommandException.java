package ir.teldaren.obd.exceptions;

/**
 * The adapter answered "?": it does not know the command.
 */
public class UnsupportedCommandException extends ResponseException {

    public UnsupportedCommandException() {
        super("?");
    }
}
