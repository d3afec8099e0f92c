package ir.teldaren.obd.listView;

/**
 * Holds one history entry with its type, ids, title, creation date, codes, menu and odometer;
 * selected is a nullable Boolean.
 */
public class StructNote_History {
	public int type;
	public int eid;
	public int mid;
	public String title;
	public String createDate;
	public String tCodes;
	public Boolean selected;
	public int id;
	public int parentId;
	public String menu;
	public String menu_image;
	public String odometer;
}
