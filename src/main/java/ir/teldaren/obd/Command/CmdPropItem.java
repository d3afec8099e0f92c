/*
 * Plain mutable holder pairing an integer code, value and id with two name strings.
 */
package ir.teldaren.obd.Command;

public class CmdPropItem {

    public int code;
    public int value;
    public int id;

    public String ename, pname;

}
