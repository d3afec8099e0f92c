/*
 * Pairs a known error reply with a reconnect flag, and stores the reply after G.RSP so it compares
 * like incoming replies.
 */
package ir.teldaren.obd.exceptions;

import ir.teldaren.obd.utils.G;

public class Resp_wifi_Error {
    public String message;
    public boolean ReConnectNeed;

    protected Resp_wifi_Error(String message, boolean reConnectNeed){
        this.message = G.RSP(message);
        ReConnectNeed = reConnectNeed;
    }
}
