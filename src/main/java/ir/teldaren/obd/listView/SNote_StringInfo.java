/*
 * Holds a code, name and value triple, each defaulting to an empty string.
 */
package ir.teldaren.obd.listView;

public class SNote_StringInfo {
    public String Code = "";
    public String Name = "";
    public String Val = "";
}
