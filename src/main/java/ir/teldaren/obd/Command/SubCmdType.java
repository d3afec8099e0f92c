/*
 * Kind of a command, main or sub; Request defaults to cmd_Main.
 */
package ir.teldaren.obd.Command;

public enum SubCmdType {
    cmd_Main,
    cmd_SubMain
}
