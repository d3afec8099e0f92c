/*
 * Response error that always carries the same fixed, non-localized message text.
 */
package ir.teldaren.obd.exceptions;

public class NoDataException extends ResponseException{

    public NoDataException() { super("اطلاعاتی دریافت نمیشود"); }

}
