/*
 * Holds one search record of ids, category, sort and unit text, all zero or empty by default.
 */
package ir.teldaren.obd.listView;

public class SNote_eSearch {
    public int id = 0;
    public int eid = 0;
    public int cid = 0;
    public String SortDec = "";
    public int group_id = 0;
    public String repval = "";
    public String unitinfo = "";
    public int cat = 0;
    public int mtsid = 0;
}
