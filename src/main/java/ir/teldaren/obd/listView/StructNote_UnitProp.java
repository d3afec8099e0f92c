package ir.teldaren.obd.listView;

/**
 * One choice of a unit's property list: the name shown and the value it stands for.
 */
public class StructNote_UnitProp {
    public String pname;
    public String pvalue;

    public StructNote_UnitProp(String pname, String pvalue) {
        this.pname = pname;
        this.pvalue = pvalue;
    }

    @Override
    public String toString() {
        return pname;
    }
}
