/*
 * Response error that always carries the same bus-initialisation failure text.
 */
package ir.teldaren.obd.exceptions;

public class BusInitException extends ResponseException {
    public BusInitException() { super("BUS INIT... ERROR"); }
}
