/*
 * Holds one radio option's text, key and value; Checked and Enable start false.
 */
package ir.teldaren.obd.listView;

public class StructNote_SetupRadio {
	public String TextItem;
	public int Key;
	public Boolean Checked = false;
	public Boolean Enable = false;
	public String value;
}
