/*
 * Holds one menu node with its parent link, bilingual name and description, command ids and image.
 * enable starts false.
 */
package ir.teldaren.obd.listView;

public class SNote_ManMenu {
    public int id;
    public int parentId;
    public int eid;
    public String name;
    public String name_en;
    public String desc;
    public String desc_en;
    public int type;
    public int cmdGroupId;
    public int cmdId;
    public String image;
    public boolean enable = false;
    public int masterID;
}
