/*
 * Plain holder of two string values, DataPr and cCount, with no logic.
 */
package ir.teldaren.obd.listView;

public class SNote_Date {
    public String DataPr;
    public String cCount;
}
