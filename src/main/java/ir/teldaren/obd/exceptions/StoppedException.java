/*
 * Response error with a fixed message string passed to the superclass.
 */
package ir.teldaren.obd.exceptions;

public class StoppedException extends ResponseException {
    public StoppedException() { super("STOP1PED"); }
}
