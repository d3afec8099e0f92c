/*
 * Holds a per-unit health-check entry with its ids, unit name and DTC count, all zero or empty by
 * default.
 */
package ir.teldaren.obd.listView;

public class SNote_HealthCheck {
    public int eid = 0;
    public int mid = 0;
    public int init_gid = 0;
    public int dtc_gid = 0;
    public String parentId = "";
    public String UnitName = "";
    public int DTCCount = 0;
}
