package ir.teldaren.obd.listView;

/**
 * Holds an operation button's title, group id and type behind accessors.
 */
public class StructNote_OprButton {
    private String title;
    private int groupID;
    private int type;
    /**
     * The no-argument form leaves title null and both ints zero; type has no setter, so it can be
     * set only through the three-argument constructor.
     */
    public StructNote_OprButton(){};
    public StructNote_OprButton(String title, int groupID, int type){
        this.title = title;
        this.groupID = groupID;
        this.type = type;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getGroupID(){
        return groupID;
    }
    public int getType(){
        return type;
    }
    public void setGroupID(int value){
        this.groupID = value;
    }
}
