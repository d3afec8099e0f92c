/*
 * Keeps a fixed list of known raw adapter replies, each flagged with whether it calls for
 * reconnecting, and matches incoming replies against them. Stored messages and incoming replies
 * both go through the same G.RSP call before they are compared.
 */
package ir.teldaren.obd.exceptions;

import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

public class RespError_wifi_Gallery {

    private ArrayList<Resp_wifi_Error> RespError_wifis = new ArrayList<>();

    public RespError_wifi_Gallery(){
        RespException_wifi_Fill();
    }

    public void RespException_wifi_Fill(){
        // The first entry is flagged as not needing a reconnect, and the second as needing one.
        RespError_wifis.add(new Resp_wifi_Error(CipherClient.ASANWFI_RSP_TIMOUT(), false));
        RespError_wifis.add(new Resp_wifi_Error(CipherClient.ASANWFI_RSP_NOProtoclSet(), true));
    }

    /**
     * Linear search that returns the first entry whose message equals G.RSP(rawRsp), or null when
     * none matches.
     */
    public Resp_wifi_Error getError_wifi(String rawRsp){
        for (Resp_wifi_Error err: RespError_wifis){
            if (err.message.equals(G.RSP(rawRsp))){
                return err;
            }
        }
        return null;
    }

    public boolean IsWifiRspError(String rawRsp){
        return getError_wifi(rawRsp) !=null;
    }

    /**
     * An unlisted reply gives false, so only listed errors that are flagged for reconnect return
     * true.
     */
    public boolean NeedWifiReConnect(String rawRsp){
        Resp_wifi_Error err = getError_wifi(rawRsp);
        if (err!=null){
            return err.ReConnectNeed;
        } else {return false;}
    }
}
