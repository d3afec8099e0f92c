/*
 * Pairs a command group id with its request list.
 */
package ir.teldaren.obd.listView;

import ir.teldaren.obd.Command.Request;

import java.util.ArrayList;

public class StructNote_MainCmd {
	public int cmdgroupid;
	public ArrayList<Request> cmd_list;
}
