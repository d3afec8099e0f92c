package ir.teldaren.obd.listView;

import ir.teldaren.obd.Command.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Boxed Booleans: the three flags start false, but menu_enable stays null until set.
 */
public class StructNote_ConfigECU {
	public int Key;
	public int id;
	public String m_Name ="";
    public List<String> item_list;
    public int value;
    public Boolean menu_enable;
    public String menu_image;
    public int m_cmdgroupid;
    public String m_Desc;
    public Boolean load_data = false;		//indicates that data not send to ecu
    public Boolean changed_data = false;	//indicates that current value not equal last value
    public Boolean changed_ok = false;		//indicates that changed value is ok
    /**
     * Separate request lists for reading and for writing the value.
     */
    public ArrayList<Request> cmd_get_list;
    public ArrayList<Request> cmd_set_list;
}
