/*
 * Holds one logged trouble code with date, freeze frame and response.
 */
package ir.teldaren.obd.listView;

public class StructNote_Trouble_Log {
    public String digdate;
    public String trouble_code;
    public String freeze_frame;
    public String cmd_rsp;
}
