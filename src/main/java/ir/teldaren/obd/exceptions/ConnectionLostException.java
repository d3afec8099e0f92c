/*
 * Response error whose message is a localized string resource, looked up through G.context when
 * constructed.
 */
package ir.teldaren.obd.exceptions;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

public class ConnectionLostException extends ResponseException {
    public ConnectionLostException() { super(G.context.getString(R.string.msg_ConnectionLost)); }
}
