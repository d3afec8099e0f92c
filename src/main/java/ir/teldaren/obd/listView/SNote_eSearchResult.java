/*
 * Holds the result of a search: unit and ECU names and images, ids and the matched menu node.
 * success starts false.
 */
package ir.teldaren.obd.listView;

public class SNote_eSearchResult {
    public String unitImage = "";
    public String ecuImage = "";
    public int eid = 0;
    public int initGroupId = 0;
    public int mid = 0;
    public String UnitName = "";
    public String EcuName = "";
    public String EcuCustomInfo = "";
    public SNote_ManMenu mNode;
    public boolean success = false;
}
