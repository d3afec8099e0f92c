/*
 * Holds one downloadable file record as shown by AdapterNote_mtsf. mhid decides which download
 * button that adapter offers. m_pattern can hide its remap button. selected is toggled by the row
 * checkbox.
 */
package ir.teldaren.obd.listView;

public class SNote_mtsdf {
    public int eid;
    public int mhid;
    public int id;
    public int mtsfid;
    public String m_file;
    public String m_name;
    public String m_desc;
    public String m_pattern;
    public String m_info;
    public int cstype;
    public String hpattern;
    public int groupid_d;
    public int groupid_r;
    public String file_name;
    public String file_info;
    public String file_desc;
    public String file_change;
    public String file_date;
    public int rowNo;
    public boolean selected;
}
