/*
 * Carries the outcome of one command: success and not-supported flags, value strings, an error
 * code, and the command's text, header and description.
 */
package ir.teldaren.obd.Command;

public class Response {

    public int cmd_id;
    public Boolean success = false;
    public String value = "";
    public String netValue = "";
    public Commandtype cmd_type;
    public SubCmdType cmd_SubMainType;
    public String formula = "";
    public int min, max;
    public int cmd_group_id;
    public Boolean notSupport = false;
    public String cmdText = "";
    public String unit_sim = "";
    public String cmdDesc = "";
    public String cmdHeader = "";
    public int Error7FCode = 0;
    public String mainValue = "";

    @Override
    public String toString(){
        return cmdText;
    }
}
