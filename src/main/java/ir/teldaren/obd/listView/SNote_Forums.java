/*
 * Holds one forum message: its ids, text, author, like count, apv value, date and time.
 */
package ir.teldaren.obd.listView;

public class SNote_Forums {
    public int id;
    public int oid;
    public int cid;
    public int trId;
    public String chatTxt;
    public String username;
    public int liking;
    public int apv;
    public String cDate;
    public String time;

    /**
     * The parameter order differs from the field order: liking and apv come before username and
     * chatTxt, so callers must pass arguments in this order.
     */
    public SNote_Forums(int id, int oid, int cid, int trId, int liking, int apv, String username, String chatTxt, String cDate, String time){
        this.id = id;
        this.oid = oid;
        this.cid = cid;
        this.trId = trId;
        this.chatTxt = chatTxt;
        this.username = username;
        this.liking = liking;
        this.apv = apv;
        this.cDate = cDate;
        this.time = time;
    }
}
