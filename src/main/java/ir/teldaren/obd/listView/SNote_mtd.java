/*
 * Holds one display entry with Persian and English names, an icon defaulting to R.drawable.about,
 * and grid and type settings.
 */
package ir.teldaren.obd.listView;

import ir.teldaren.obd.R;

public class SNote_mtd {
    public int id;
    public int mhid;
    public String name_fa;
    public String name_en;
    public int icon = R.drawable.about;
    public int mtype = 0;
    public int xCount = 0;
    public int yCount = 0;
    public int key = 0;
    public String pattern;
    public int rowNo = 0;
    public int bType = 0;
    /**
     * Anything that renders this object through toString shows name_fa, which can be null.
     */
    @Override
    public String toString() {
        return name_fa;
    }
}
