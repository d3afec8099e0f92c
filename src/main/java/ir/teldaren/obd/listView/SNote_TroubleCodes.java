/*
 * Holds one trouble-code entry with its descriptive texts, fault type and diagnosis date.
 */
package ir.teldaren.obd.listView;

public class SNote_TroubleCodes {
    public int eid;
    public int id;
    public int dtcCount;
    public int ecuName;
    public String Code;
    public String Type;
    public String Desc;
    public String Mean;
    public String Causes;
    public String Symptoms;
    public String Solutions;
    public String Detail;
    public String Lan;
    public SNote_StringInfo faultType;
    /**
     * msgtype tells item, header and message rows apart, and stays null until it is assigned.
     */
    public enum msgType {TYPE_ITEM, TYPE_HEADER, TYPE_MESSAGE};
    public msgType msgtype;
    public String dig_date;
}
