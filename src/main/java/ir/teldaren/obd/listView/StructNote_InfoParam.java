package ir.teldaren.obd.listView;

/**
 * Holds a named parameter value with its cid and gid.
 */
public class StructNote_InfoParam {
    public String value;
	public String name;
	public int cid;
    public int gid;
}
