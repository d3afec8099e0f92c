/*
 * Response error with a short fixed, non-localized message string.
 */
package ir.teldaren.obd.exceptions;

public class UnknownErrorException extends ResponseException {
    public UnknownErrorException() { super("خطا"); }
}
