/*
 * Holds a command info-type record whose three ids arrive as strings and are parsed to int with
 * G.to_int.
 */
package ir.teldaren.obd.listView;

import ir.teldaren.obd.utils.G;

public class SNote_CmdTypeInfo {
    public int cmd_id;
    public int group_id;
    public int cInfoTypeId;
    public String name;
    public SNote_CmdTypeInfo(String cmd_id, String group_id, String cInfoTypeId, String name){
        this.cmd_id = G.to_int(cmd_id);
        this.group_id = G.to_int(group_id);
        this.cInfoTypeId = G.to_int(cInfoTypeId);
        this.name = name;

    }
}
