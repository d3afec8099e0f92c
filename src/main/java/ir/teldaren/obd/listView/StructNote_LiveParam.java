package ir.teldaren.obd.listView;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Menutype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.SubCmdType;

import java.util.ArrayList;

/**
 * Holds one live parameter: its menu identity, command list and type, current values and unit, and
 * int min and max bounds. Its flags start false, except the nullable Booleans m_live_Default and
 * menu_enable, which start null. isProp and iType are int flags that start at 0, and both unit
 * strings start empty.
 */
public class StructNote_LiveParam {
	public int Key;
	public int id;
	public String m_Name ="";
	public Boolean m_live_Default;
	public Boolean menu_enable;
	public Menutype m_type;
	public int m_cmdgroupid;
	public int m_cmdid;
	public String m_Desc;
	public String menu_image;
	public ArrayList<Request> cmd_list;
	public Commandtype cmd_type;
	public String MainValue;
	public String value;
	public String cmd_unit = "";
	public String cmd_unit_sim = "";
	public int cmd_min;
	public int cmd_max;
	public boolean DNotSupport = false;
	public boolean NotValidRange = false;
	public SubCmdType cmd_SubMainType;
	public boolean hConfig;
	public boolean selected;
	public String SValue;
	public int isProp = 0; //bool
	public int iType = 0; //bool
    public int decimalp;
}
