/*
 * Holds a file entry of eid, mhid, id, file path and name.
 */
package ir.teldaren.obd.listView;

public class SNote_mts {
    public int eid;
    public int mhid;
    public int id;
    public String m_file;
    public String m_name;
}
