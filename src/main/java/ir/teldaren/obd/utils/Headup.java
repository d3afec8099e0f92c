/*
 * Plain holder of public id, group, colour, size, show, description and index fields, with no
 * behaviour.
 */
package ir.teldaren.obd.utils;

public class Headup {
    public int id;
    public int group_id;
    public int eid;
    public int cid;
    public int color;
    public int size;

    public int show;

    public String desc;
    public int pindex;
}
