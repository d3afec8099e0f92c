/*
 * Holds one command's settings: text to send, expected reply, delay, try counts, header, formula,
 * limits and properties. Run_Command reads its text, delay, id and MultiLine flag, and keeps the
 * Request itself.
 */
package ir.teldaren.obd.Command;

import java.util.ArrayList;

public class Request implements Cloneable {
    public ArrayList<CmdPropItem> cmd_proplist;
    public boolean MultiLine;
    public int cmd_id = 0;
    public Commandtype cmd_type;
    public SubCmdType cmd_SMain;
    public String cmd_text;
    public String cmd_resp;
    public Long cmd_time_delay;
    public int cmd_seq;
    public int deviceTimeDelay;

    /**
     * Starts at one try; fillDiffData raises this to two.
     */
    public int cmd_try_num = 1;
    public int cmd_try_num_main = 1;
    public String cmd_Desc;
    public int cmd_group_id;
    public String cmd_header = "";
    public String cmd_unit;
    public String cmd_unit_sim;
    public String cmd_formula = "";
    public int cmd_min;
    public int cmd_max;
    public int isporp;
    public String Attribute = "";
    public int cmd_decmin;
    public String replaceStrRsp = "";

    /**
     * New requests default to cmd_InitCommunication and the cmd_Main subtype until the caller
     * changes them.
     */
    public Request() {
        cmd_type = Commandtype.cmd_InitCommunication;
        cmd_SMain = SubCmdType.cmd_Main;
    }

    /**
     * Overwrites four fields with fixed values: expects "OK", delay 50, no header, two tries.
     */
    public void fillDiffData() {
        cmd_resp = "OK";
        cmd_time_delay = 50L;
        cmd_header = "";
        cmd_try_num = 2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int unitid;
    public int iType;

}
