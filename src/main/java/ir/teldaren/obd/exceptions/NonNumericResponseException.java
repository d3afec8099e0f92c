package ir.teldaren.obd.exceptions;

/**
 * Unchecked, like the ResponseException family, so callers need not declare it.
 */
public class NonNumericResponseException extends RuntimeException {

    public NonNumericResponseException(String message) {
        super("Error reading response: " + message);
    }
}
