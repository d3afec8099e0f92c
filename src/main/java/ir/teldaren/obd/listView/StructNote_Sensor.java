/*
 * Holds one sensor's ids, name, description, command type and selection.
 */
package ir.teldaren.obd.listView;

import ir.teldaren.obd.Command.Commandtype;

public class StructNote_Sensor {
	public int Key;
	public int id;
	public int CroupID;
	public String name;
	public String desc;
	public Commandtype cmd_type;
	public boolean selected;
}
