package ir.teldaren.obd.listView;

/**
 * Holds one error log entry of user, date and message texts.
 */
public class StructNote_Error_Log {
    public String user_id;
	public String errordate;
	public String Error_msg;
	public String Error_msg_local;
}
