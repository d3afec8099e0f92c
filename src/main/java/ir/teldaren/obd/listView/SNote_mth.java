/*
 * Holds an id and name, plus type, group ids and eid when filled in through the fields.
 */
package ir.teldaren.obd.listView;

public class SNote_mth {
    public int id;
    public String name;
    public int cstype;
    public int groupid_d;
    public int groupid_r;
    public int eid;
    public SNote_mth(int id, String name){
        this.id = id;
        this.name = name;
    }
    public SNote_mth(){

    }
    /**
     * Code that renders the object by toString shows only name.
     */
    @Override
    public String toString() {
        return name;
    }
}
