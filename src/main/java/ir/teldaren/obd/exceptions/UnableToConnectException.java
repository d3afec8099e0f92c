/*
 * Response error that always carries the same fixed, non-localized message string.
 */
package ir.teldaren.obd.exceptions;

public class UnableToConnectException extends ResponseException {

    public UnableToConnectException() {
        super("امکان برقراری ارتباط وجود ندارد");
    }
}
