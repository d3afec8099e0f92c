package ir.teldaren.obd.listView;

/**
 * Holds one logged command request and response. imgResourceid is package-private.
 */
public class StructNote_CmdLog {
	public int Key;
    public String datetime;
    public String Str_req;
    int imgResourceid;
    public String Str_resp;
    public int cmdid;
    public int type;
	public int eid;
}
