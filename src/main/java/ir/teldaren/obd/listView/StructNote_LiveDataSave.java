package ir.teldaren.obd.listView;

/**
 * Holds one saved live-data reading of name, value, unit and time.
 */
public class StructNote_LiveDataSave {
	public int Key;
    public String datetime;
    public String LiveParamName;
    public String LiveValue;
	public String LiveUnit;
}
