/*
 * Holds a title and description pair for trouble-code detail.
 */
package ir.teldaren.obd.listView;

public class StructNote_TroubleCodesDetail {
	public String Title;
	public String Desc;

}
