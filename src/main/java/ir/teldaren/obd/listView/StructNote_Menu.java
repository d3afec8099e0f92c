package ir.teldaren.obd.listView;

import ir.teldaren.obd.Command.Commandtype;

/**
 * Holds one menu row's name, description, ids, command type and selection.
 */
public class StructNote_Menu {
	public String name;
	public String desc;
	public boolean selected;
	public int id;
	public int cmdGroupID;
	public Commandtype cmd_type;
	public int Key;
}
