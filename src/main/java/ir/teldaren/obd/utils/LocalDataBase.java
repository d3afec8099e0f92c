/*
 * Reads and writes the app's local SQLite database through static helpers covering menus,
 * commands, trouble codes, history, settings, logs, version stamps and stored command responses.
 * Almost every query is built as SQL text by concatenation and run through getDbCursor, which
 * returns the cursor from G.database.rawQuery, or null if the query throws; each row is then
 * copied into a list-item object, and writes go through G.database.execSQL. Table names mostly
 * come from CipherClient methods, though some queries name tables such as dig_menu, dig_mts or
 * dig_setting directly. Many text columns pass through G.String_Enc or G.String_ASE with false
 * before use. State shared across calls includes mapMakDataUseCounter, which getMakData uses to
 * step through stored responses, and G.un.historyId, which Insert_History sets and the other
 * history updaters then target.
 */
package ir.teldaren.obd.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import ir.teldaren.obd.Command.CmdPropItem;
import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Menutype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.Command.SubCmdType;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.enums;
import ir.teldaren.obd.listView.SNote_CmdTypeInfo;
import ir.teldaren.obd.listView.SNote_Date;
import ir.teldaren.obd.listView.SNote_HealthCheck;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.SNote_StringInfo;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.listView.SNote_eSearch;
import ir.teldaren.obd.listView.SNote_mtd;
import ir.teldaren.obd.listView.SNote_mth;
import ir.teldaren.obd.listView.SNote_mts;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.listView.StructNote_CmdLog;
import ir.teldaren.obd.listView.StructNote_ConfigECU;
import ir.teldaren.obd.listView.StructNote_Error_Log;
import ir.teldaren.obd.listView.StructNote_History;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_Menu;
import ir.teldaren.obd.listView.StructNote_Trouble_Log;
import ir.teldaren.obd.listView.StructNote_UnitProp;
import ir.teldaren.obd.utils.component.CalendarTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and works on the one handle in G.database, so all callers read and write
 * the same database.
 */
public class LocalDataBase {
    /**
     * Maps a command string to the 1-based position of the next stored response getMakData should
     * return for it, with a missing key counting as 1. getMakData moves it forward after each hit
     * and resets it to 1 for unmatched AT commands. Nothing here clears the map, so repeated calls
     * keep walking forward through the stored rows.
     */
    public static Map<String,Integer> mapMakDataUseCounter = new HashMap<>();
    /**
     * True only when G.un.ver_Db equals the vrs_db number read by getDBVersion, which yields 0
     * when there is no row or the read fails.
     */
    public static boolean validDbVersion()
    {
        return G.un.ver_Db==getDBVersion();
    }

    /**
     * Returns the distinct command group ids of active menus under menu_id, and also under tid
     * when tid is above 0, keeping only menus whose command belongs to one of the device types
     * from G.GetDeviceTypeID. extra is pasted raw into the WHERE clause, so it must be empty or
     * start with "and". The outer SELECT over the subquery exists only to sort by menu_cmdgroupid.
     */
    public static List<Integer> GetGroupList(int menu_id, int tid, String extra,boolean isGroupUnit)
    {
        List<Integer> grouplist=new ArrayList<>();
        String menuIdMendType="";
        // With menu_id 3 and tid 7, the parent test becomes "menu_parentid=3 or menu_parentid =
        // 7", which the later parentheses keep grouped ahead of the other conditions.
        if(tid>0){menuIdMendType=" or menu_parentid = "+tid;}
        String AHead = "";
        // isGroupUnit only decides how unit rows attach. Because the unit join is a left join, it
        // never removes menu rows; it lets extra filter on u columns, and DISTINCT collapses any
        // rows the join multiplies.
        if (isGroupUnit){AHead="c.cunit =u.id ";}
        else {AHead=" m.menu_cmdgroupid=c.group_id ";}
        String query="SELECT * from ";
        query+="(";
        query+="Select DISTINCT  m.menu_cmdgroupid  ";
        query+="From "+ CipherClient.t_d_m()+" m  ";
        query+="inner join "+ CipherClient.t_d_c()+" c  on m.menu_cmdid=c.id  and c.did in ("+ G.GetDeviceTypeID()+") ";
        query+="left join "+ CipherClient.t_d_u()+" u on "+AHead;
        query+=" where menu_isactive = 1 "+extra+" ";
        query+="and (menu_parentid="+menu_id+menuIdMendType+") ";
        query+=") a order by menu_cmdgroupid";
        G.debug("devlog_s",query);
        Cursor cursor = getDbCursor(query);
        // A new cursor sits before its first row, so the moveToNext loop visits every row; the
        // count test only skips the loop when the result is empty.
        if (cursor.getCount()>0){
            int cmdGroup;
            while (cursor.moveToNext()) {
                cmdGroup = cursor.getInt(cursor.getColumnIndex("menu_cmdgroupid"));
                grouplist.add(cmdGroup);
            }
        }
        // The cursor is closed before returning; the list holds copied ints, not references into
        // the cursor.
        cursor.close();
        return grouplist;
    }


    /**
     * Returns the command ids of active menus directly under menu_id that match the current device
     * types, ordered by menu group and then by the command's cseq. Unlike GetGroupList there is no
     * DISTINCT, so a command reached from two menus appears twice. extra is raw SQL placed after
     * the isactive test.
     */
    public static List<Integer> GetCmdList(int menu_id, String extra)
    {
        List<Integer> cmdlist=new ArrayList<>();
        String query="";
        query+=" Select    c.id as cmdid  ";
        query+="From "+ CipherClient.t_d_m()+" m  ";
        query+="inner join "+ CipherClient.t_d_c()+" c  on m.menu_cmdid=c.id  and c.did in ("+ G.GetDeviceTypeID()+") ";
        query+=" where menu_isactive = 1 "+extra+" ";
        query+=" and m.menu_parentid="+menu_id+" " +
                " order by menu_cmdgroupid,c.cseq";
        Cursor cursor = getDbCursor(query);
        if (cursor.getCount()>0){
            int cmdGroup;
            while (cursor.moveToNext()) {
                cmdGroup = cursor.getInt(cursor.getColumnIndex("cmdid"));
                cmdlist.add(cmdGroup);
            }
        }
        cursor.close();
        return cmdlist;
    }





    /**
     * Asks Android's ActivityManager to wipe all of the app's user data, which includes this
     * database file; the platform also stops the app's process as part of that call.
     */
    public static void ClearData()
    {
        ((android.app.ActivityManager) G.context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    /**
     * Reads the description column for CmdId from the command-type table (pdesc when
     * G.pc.isLocateRTL, otherwise edesc) and passes the text through G.String_Enc with false.
     */
    public static String getCmdInfo(int CmdId)
    {
        return G.String_Enc(LocalDataBase.Get_value_with_in(CipherClient.t_d_c_type(),getPropFieldDesc()," and id ="+CmdId),false);
    }


    /**
     * Each counter asks Get_value_with_in for Count(1) with an empty filter, so the whole table is
     * counted, and hands the single text cell to G.to_int.
     */
    public static int getTroubleCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_t_c(),"Count(1) as c",""));}
    public static int getUnitCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_u(),"Count(1) as c",""));}
    public static int getCmdCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_c(),"Count(1) as c",""));}
    public static int getMenuCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_m(),"Count(1) as c",""));}
    public static int getASearchCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_se(),"Count(1) as c",""));}
    public static int getPropCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_p(),"Count(1) as c",""));}
    public static int getmakCount(){return G.to_int(LocalDataBase.Get_value_with_in(CipherClient.t_d_m_d(),"Count(1) as c",""));}






    /**
     * Reads m_name of row id from the CipherClient.t_m_s table; the true flag makes
     * Get_Str_with_ID pass it through decryptText, and a missing row yields "".
     */
    public static  String geMtsName(int id)
    {
        return LocalDataBase.Get_Str_with_ID(CipherClient.t_m_s(),"m_name",id,true);
    }

    /**
     * Joins each history row to its menu row on h.mid=m.id and builds one StructNote_History per
     * row, highest history id first. extra is raw SQL placed after the join condition, so it must
     * start with "and". The column named by G.getMenuNameField has to be one of the selected
     * columns, or getColumnIndex gives -1 and getString fails.
     */
    public static ArrayList<StructNote_History>  GetNods_History(String extra)
    {

        try
        {

            // m.eid is aliased as meid so the menu's eid can be read unambiguously next to the h.*
            // columns; the note's eid comes from the menu, not from the history row.
            String sql="Select  h.*,m.menu_name ,m.menu_image ,m.eid as meid,m.menu_parentid,m.name_en  ";
            sql+="From "+ CipherClient.t_d_his()+" h ,"+ CipherClient.t_d_m()+" m where h.mid=m.id  "+extra+" order by id desc";
            Cursor cursor = getDbCursor(sql);

            ArrayList<StructNote_History>  list= new ArrayList<>();

            if (cursor.getCount()>0)
            {
                StructNote_History note;
                while (cursor.moveToNext()) {
                    note=new StructNote_History();
                    note.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                    note.parentId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_parentid")));
                    note.eid=G.to_int(cursor.getString(cursor.getColumnIndex("meid")));
                    note.mid=G.to_int(cursor.getString(cursor.getColumnIndex("mid")));
                    note.tCodes=cursor.getString(cursor.getColumnIndex("tcode"));
                    note.odometer=cursor.getString(cursor.getColumnIndex("odometer"));
                    note.type=G.to_int(cursor.getString(cursor.getColumnIndex("type")));
                    // Image and menu name go through decryptText, while title, odometer and the
                    // trouble-code text are stored as read.
                    note.menu_image=decryptText(cursor.getString(cursor.getColumnIndex("menu_image")));
                    note.menu=decryptText(cursor.getString(cursor.getColumnIndex(G.getMenuNameField())));
                    note.title=cursor.getString(cursor.getColumnIndex("title"));
                    note.createDate=cursor.getString(cursor.getColumnIndex("createdate"));
                    // Each note starts unselected; nothing stored in the table sets this flag.
                    note.selected =false;
                    list.add(note);
                }
            }
            cursor.close();
            return list;
        }
        catch (Exception e)
        {
            // Any exception is handed to G.ExceptionHandel, and the method returns null instead of
            // a partial list, so callers must test for null.
            G.ExceptionHandel(e);
        }

        return null;
    }

    /**
     * Lists rows of the CipherClient.t_m_s table joined to their header row in t_m_h as
     * SNote_mtsdf notes, numbered from 1 in dig_mts.id order. selectType 0 filters on the header's
     * eid equal to id, and any other value filters on dig_mts.id. selectType 1 also inner-joins
     * dig_mtsf, so entries without a file row drop out and each file row gives its own note. A
     * non-empty filter replaces the id test entirely instead of being added to it.
     */
    public static ArrayList<SNote_mtsdf>  GetNods_mtsdf(int id,int selectType,String filter)
    {
        try {
            String whereFilter;
            if (selectType == 0) {
                whereFilter = "(dig_mth.eid = " + id + ")";
            } else {
                whereFilter = " dig_mts.id= " + id;
            }
            // filter is the whole WHERE condition: with filter "dig_mts.mhid=4", id no longer
            // affects the rows, but selectType still decides the join and the extra file columns.
            if (filter.isEmpty()) {
                filter = whereFilter;
            }
            String join = "";
            String fileds = "";
            if (selectType == 1) {
                join = " INNER JOIN  dig_mtsf ON dig_mts.id = dig_mtsf.mtsid ";
                fileds = " , dig_mtsf.id as mtsfid, dig_mtsf.file_name, dig_mtsf.file_desc, dig_mtsf.file_change, dig_mtsf.file_info, dig_mtsf.file_date ";
            }

            // The ON clauses and selected columns name dig_mth and dig_mts directly, so the tables
            // returned by CipherClient.t_m_h and t_m_s must be reachable under those names for the
            // query to resolve.
            String sql = " SELECT  " +
                    "   dig_mth.id as mhid, dig_mth.eid, dig_mth.pattern   as hpattern, " +
                    " dig_mth.cstype, dig_mth.groupid_r, dig_mth.groupid_d, " +
                    "     dig_mts.id ,dig_mts.m_desc,dig_mts.m_name, dig_mts.m_file, dig_mts.m_pattern " + fileds + " " +
                    "FROM         " + CipherClient.t_m_h() + " INNER JOIN " +
                    "   " + CipherClient.t_m_s() + " ON dig_mth.id = dig_mts.mhid " + join + " " +
                    "WHERE  " + filter + " Order by  dig_mts.id ";

            Cursor cursor = getDbCursor(sql);

            ArrayList<SNote_mtsdf> list = new ArrayList<>();

            if (cursor.getCount() > 0) {
                SNote_mtsdf note;
                // rowNo counts from 1 in result order and has no link to the row id.
                int RowCount = 1;
                while (cursor.moveToNext()) {
                    note = new SNote_mtsdf();
                    note.id = G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                    note.mhid = G.to_int(cursor.getString(cursor.getColumnIndex("mhid")));
                    note.eid = G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                    note.hpattern = Dec(cursor.getString(cursor.getColumnIndex("hpattern")));
                    note.cstype = G.to_int(cursor.getString(cursor.getColumnIndex("cstype")));
                    note.groupid_r = G.to_int(cursor.getString(cursor.getColumnIndex("groupid_r")));
                    note.groupid_d = G.to_int(cursor.getString(cursor.getColumnIndex("groupid_d")));
                    note.m_name = Dec(cursor.getString(cursor.getColumnIndex("m_name")));
                    // The description is prefixed with the row id and ")": id 12 with text X gives
                    // "12)X".
                    note.m_desc =note.id+")"+ Dec(cursor.getString(cursor.getColumnIndex("m_desc")));
                    // getSearchCode runs one more query per row, so the cost grows with the number
                    // of rows returned.
                    note.m_info = getSearchCode(note.eid, note.id);
                    note.m_file = Dec(cursor.getString(cursor.getColumnIndex("m_file")));
                    note.m_pattern = Dec(cursor.getString(cursor.getColumnIndex("m_pattern")));
                    note.rowNo = RowCount++;
                    // The file columns exist in the result only when selectType is 1; reading them
                    // otherwise would fail because getColumnIndex returns -1.
                    if (selectType == 1) {
                        note.mtsfid = G.to_int(cursor.getString(cursor.getColumnIndex("mtsfid")));
                        note.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                        note.file_desc = cursor.getString(cursor.getColumnIndex("file_desc"));
                        note.file_change = cursor.getString(cursor.getColumnIndex("file_change"));
                        note.file_info = cursor.getString(cursor.getColumnIndex("file_info"));
                        note.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
                    }
                    list.add(note);
                }
            }
            cursor.close();
            return list;
        }
        catch (Exception e)
        {
            // Exceptions go to G.ExceptionHandel and the method returns null, so callers must
            // handle null as well as an empty list.
            G.ExceptionHandel(e);
        }

        return null;
    }



    /**
     * Builds one space-separated line of "Short: value" pairs from the search rows of mts id mid
     * under eid. GetESearchList may switch eid to the ECU named by its AS attribute. Rows with
     * short names A and B and values 01 and 2F give "A: 01 B: 2F"; no rows give "".
     */
    public static String getSearchCode(int eid,int mid)
    {
        String info="";

        ArrayList<SNote_eSearch> list = LocalDataBase.GetESearchList(eid, " and mtsid= " + mid);
        for ( SNote_eSearch note      : list) {
            info+=(info.isEmpty()?"":" ")+ note.SortDec + ": " + note.repval;
        }
        return info;
    }

    /**
     * Adds id to the comma list in file_change of the file row whose id is change, unless
     * isNotIdInMapChangeFile finds it already there. A comma is added only when the current list
     * is non-empty: list "3,5" with id 9 becomes "3,5,9", and an empty list becomes "9". Both id
     * and change are pasted unquoted, so they must be numeric text.
     */
    public static void  UpdateMapChange(String id, String change)
    {
        if (isNotIdInMapChangeFile(id, change))
        {
            String sql=" Update  " + CipherClient.t_m_sf() + " set file_change= file_change || '"+(getMapChangeList(change).isEmpty()?"":",")+ id + "' where id = " + change;
            G.database.execSQL(sql);
        }
    }
    /**
     * Overwrites file_info of file row change. fix doubles single quotes so the text stays one SQL
     * literal, and the ""+info concatenation turns a null into the text "null".
     */
    public static void  UpdateMapFileInfo(String info, int change)
    {
        String sql=" Update  " + CipherClient.t_m_sf() + " set file_info=  '" +  fix("" + info)  + "' where id = " + change;
        G.database.execSQL(sql);
    }

    /**
     * Upserts dig_setting by key, using the enum ordinal as key: if the lookup of the row id for
     * that key gives a number above 0 the row is updated, otherwise a new row is inserted. Because
     * the key is the ordinal, reordering enums.setting would make stored values appear under other
     * settings.
     */
    public static void setSetting(enums.setting code, String value)
    {
        if (G.to_int(Get_value_with_in("dig_setting", "id", "key", "" + code.ordinal(), ""))>0) {
            G.database.execSQL(" Update  dig_setting set value=  '" + fix("" + value) + "' where key = " + code.ordinal());
        }
        else G.database.execSQL(" insert into  dig_setting  (key,value) Values (" + code.ordinal() + ",'" + fix("" + value) + "')");
    }

    /**
     * Returns the value text stored for the setting, or "" when no row exists; if several rows
     * share the key, the last row the cursor returns wins.
     */
    public static String getSetting(enums.setting code)
    {
        return Get_value_with_in("dig_setting", "value", "key", "" + code.ordinal(), "");
    }

    /**
     * The stored text goes to G.to_int, so a missing setting passes "" to it.
     */
    public static int getSettingInt(enums.setting code)
    {
        String s=getSetting(code);

        return G.to_int(s);
    }

    /**
     * True when the t_m_d table has no row whose id equals Id and also appears in the file's
     * change list, so an id must be both listed and present in that table to count as already
     * there. The list is pasted inside IN(...) and must hold comma-separated numbers.
     */
    private static boolean isNotIdInMapChangeFile(String Id, String change)
    {
        return Get_value_with_in(CipherClient.t_m_d(), "id", " and id in (" + getMapChangeList(change) + ") and id =" + Id).isEmpty();
    }
    /**
     * Returns file_change of the t_m_sf row with that id, or "" when the row is missing.
     */
    private static String getMapChangeList(String id)
    {
        return Get_value_with_in( CipherClient.t_m_sf(), "file_change", "id", "" + id, "");
    }
    /**
     * Turns the ids in a file's change list into their name_fa values from the t_m_d table, each
     * passed through decryptText and joined with commas in cursor order. An empty list or no
     * matching rows gives "".
     */
    public static String getMapChaneList(String id)
    {
        String list="";
        Cursor cursor= getDbCursor("Select  name_fa from "+ CipherClient.t_m_d()+"  where id in (" + getMapChangeList(id) + ")");
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                list+=(list.isEmpty()?"":",") + decryptText(cursor.getString(cursor.getColumnIndex("name_fa")));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Short alias used by the map readers for G.String_Enc with false.
     */
    private static String Dec(String s){return G.String_Enc(s,false);}

    /**
     * Groups history rows by the first ten characters of createdate and returns one SNote_Date per
     * group, with its row count wrapped in parentheses; three rows sharing a prefix give "(3)".
     * The order is a descending text sort, so it follows chronology only if createdate sorts as
     * text. extra is raw SQL after "where 1=1" and must start with "and".
     */
    public static ArrayList<SNote_Date>  GetNods_HisDate(String extra)
    {

        try {

            String query = "Select  substr(createdate,1,10) as createdate ,count(1) as cCount ";
            query += "From " + CipherClient.t_d_his() + " h  where 1=1  " + extra + " ";
            query += "group by substr(createdate,1,10)  order by createdate desc";
            Cursor cursor = getDbCursor(query);

            ArrayList<SNote_Date> list = new ArrayList<>();

            if (cursor.getCount() > 0) {
                SNote_Date dateTime;
                while (cursor.moveToNext()) {
                    dateTime = new SNote_Date();
                    dateTime.DataPr = cursor.getString(cursor.getColumnIndex("createdate"));
                    dateTime.cCount ="(" + cursor.getString(cursor.getColumnIndex("cCount")) + ")";
                    list.add(dateTime);
                }
            }
            cursor.close();
            return list;

        }
        catch (Exception e)
        {
            // On failure the exception is reported and null is returned.
            G.ExceptionHandel(e);
        }

        return null;
    }

    /**
     * Reads the localized name column chosen by G.getMenuNameField for one menu id and passes it
     * through decryptText.
     */
    public static String getMenuName(int menu_parenet)
    {
        return decryptText(LocalDataBase.Get_value_with_in(CipherClient.t_d_m(), G.getMenuNameField(), "id", "" + menu_parenet, ""));
    }


    /**
     * Walks up the menu tree from the given id and puts each ancestor's name in front, joined with
     * ">", so the text reads from the root down: leaf "B" whose parent is "A" under root 0 gives
     * "A>B". The walk ends when menu_parentid, through G.to_int, is 0 or less. Parent links must
     * reach such a root, since the loop has no depth limit.
     */
    public static  String getMenuLevelName(String menu_parenet)
    {
        String EMenu="";

        String query;
        Cursor cursor;
        do  {

            query="";
            // Only menu_name and name_en are selected, so G.getMenuNameField must name one of
            // them.
            query+="Select menu_name,name_en ,menu_parentid  ";
            query+="From "+ CipherClient.t_d_m()+" ";
            query+="where ID="+menu_parenet;
            cursor = getDbCursor(query);

            if (cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    menu_parenet=cursor.getString(cursor.getColumnIndex("menu_parentid"));
                    // The new name goes in front of the text built so far: after leaf "B" EMenu is
                    // "B", and after its parent "A" it becomes "A>B".
                    EMenu= decryptText(cursor.getString(cursor.getColumnIndex(G.getMenuNameField())))+(!EMenu.equals("")?">":"")+EMenu;
                }
            }
            // A missing row ends the walk, as the root does.
            else menu_parenet="0";


            // One cursor is opened and closed per level, so a chain of depth n costs n queries.
            cursor.close();

        }
        while (G.to_int(menu_parenet)>0);
        return EMenu;
    }
    /**
     * Joins the names of the given ids in list order with "> " (with a space, unlike the other
     * overload's ">"), running one getMenuName query per id.
     */
    public static  String getMenuLevelName(ArrayList<Integer>  parentList)
    {
        String EMenu="";
        for (int i = 0; i <parentList.size() ; i++) {
            EMenu=EMenu+(!EMenu.equals("")?"> ":"")+LocalDataBase.getMenuName(parentList.get(i));
        }
        return EMenu;
    }

    /**
     * Removes a single history row by id; the id is pasted unquoted.
     */
    public static void  Delete_History(int id)
    {
        String sql=" delete from " + CipherClient.t_d_his() + " where id =" + id;
        G.database.execSQL(sql);
    }
    /**
     * Removes a single file row of the t_m_sf table by id.
     */
    public static void  Delete_mtsf(int id)
    {
        String sql=" delete from " + CipherClient.t_m_sf() + " where id =" + id;
        G.database.execSQL(sql);
    }

    /**
     * Runs one REPLACE INTO with a caller-built column list and VALUES body. feilds must carry its
     * own parentheses, as getFieldsJsonObj returns, and DataSql one or more comma-separated
     * tuples, as getValesJsonObj returns. REPLACE deletes any row clashing on a unique key before
     * inserting, so columns left out take their defaults.
     */
    public static void  Update_Bulk(String feilds,String DataSql,String TableName)
    {

        String sql=" replace into "+TableName+"  " + feilds + " VALUES\n"+DataSql;
        G.database.execSQL(sql);
    }

    /**
     * Builds "(v1,v2,...)" from the object's values in the order rowData.keys() yields them, each
     * quoted through S. It pairs with getFieldsJsonObj over the same keys, so both must be called
     * on the same unchanged object for columns and values to line up. A JSONException only prints
     * and returns the values gathered so far.
     */
    public static String getValesJsonObj(JSONObject rowData)
    {
        String info="";
        try {
            for (String key : iterate(rowData.keys())) {
                info=info+G.addStr(info,",")+S(rowData.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "("+info+")";
    }
    /**
     * Builds "(k1,k2,...)" from the object's key names unquoted, so every key must be a plain
     * column name.
     */
    public static String getFieldsJsonObj(JSONObject rowData)
    {
        String info="";
        for (String key : iterate(rowData.keys())) {
            info=info+G.addStr(info,",")+key;
        }
        return "("+info+")";
    }

    /**
     * Wraps an Iterator as a one-pass Iterable so it can drive a for-each loop; iterating it a
     * second time would reuse the spent iterator, so each caller passes a fresh keys() iterator.
     */
    private static <T> Iterable<T> iterate(final Iterator<T> i) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return i;
            }
        };
    }


    /**
     * Reads any menu column by id as text; with encode true the value goes through decryptText
     * before it is returned.
     */
    public static String getMenuValue(String id,String fileld,boolean encode)
    {
        String temp= Get_value_with_in(CipherClient.t_d_m(),fileld,"id",id,"");
        return encode?decryptText(temp):temp;
    }

    /**
     * Reads a menu column as an int through Get_value_with_ID, which returns 0 when the row is
     * missing.
     */
    public static int getMenuData(int id,String fileld)
    {
        return Get_value_with_ID(CipherClient.t_d_m(),fileld,id);
    }

    /**
     * Reads the command's format text and passes it through G.String_ASE with false;
     * getESearchNode reads its bracketed Short entry.
     */
    public static String getCmdFormat(int cmdid)
    {
        String format= Get_value_with_in(CipherClient.t_d_c(),"format"," and id ="+cmdid);
        return G.String_ASE(format,false);
    }
    /**
     * Reads cformula of the command in group_id whose ctype equals the enum's ordinal; if several
     * commands match, the last row the cursor gives wins.
     */
    public static String getFormulaGroupCmd(int group_id,Commandtype type)
    {
        return G.String_ASE(Get_value_with_in(CipherClient.t_d_c(),"cformula"," and ctype= "+type.ordinal()+" and group_Id = "+group_id),false);
    }
    /**
     * The formula, command text and header readers all select by command id and pass the stored
     * text through G.String_ASE with false; a missing row passes "".
     */
    public static String getFormulaCmd(int id)
    {
        return G.String_ASE(Get_value_with_in(CipherClient.t_d_c(),"cformula"," and id= "+id),false);
    }
    public static String getCmdTxt(int id)
    {
        return G.String_ASE(Get_value_with_in(CipherClient.t_d_c(),"cmdtext"," and id= "+id),false);
    }
    public static String getCmdHeader(int id)
    {
        return G.String_ASE(Get_value_with_in(CipherClient.t_d_c(),"cheader"," and id= "+id),false);
    }
    /**
     * A plain substring test on the processed formula; an empty formula contains only the empty
     * search string.
     */
    public static boolean checkFormulaInclude(int id,String searchStr)
    {
        return getFormulaCmd(id).contains(searchStr);
    }

    /**
     * Collects the distinct menu image names from dig_menu whose .png file is not found under
     * G.getMenuImagePath(). The SQL drops '' and 0 values, and names that are blank after
     * decryptText are also skipped.
     */
    public static ArrayList<String> GetImageList()
    {
        String query="SELECT DISTINCT m.menu_image FROM dig_menu m where  m.menu_image <>'' and menu_image<>0 ";
        Cursor cursor = getDbCursor(query);

        ArrayList<String> list=new ArrayList<>();
        if (cursor.getCount()>0){
            String imageName;
            while (cursor.moveToNext()) {

                imageName =decryptText(cursor.getString(cursor.getColumnIndex("menu_image")));
                if (!imageName.trim().isEmpty() && !G.fileExist(G.getMenuImagePath()+imageName+".png"))
                {
                    list.add(imageName);
                }
            }
        }
        cursor.close();
        return list;

    }
    /**
     * Like GetImageList but for the m_file names of dig_mts, checked under G.getDumpPath() with no
     * extension added.
     */
    public static ArrayList<String> GetDumFileList()
    {
        String query="SELECT DISTINCT m_file FROM dig_mts   ";


        Cursor cursor = getDbCursor(query);

        ArrayList<String> list=new ArrayList<>();
        if (cursor.getCount()>0){
            String FilName;
            while (cursor.moveToNext()) {

                FilName =decryptText(cursor.getString(cursor.getColumnIndex("m_file")));
                if (!FilName.trim().isEmpty() && !G.fileExist(G.getDumpPath()+FilName))
                {
                    list.add(FilName);
                }
            }
        }
        cursor.close();
        return list;

    }


    /**
     * Passes false to menu_dc, which forwards both arguments to G.String_Enc.
     */
    private static String decryptText(String s){return LocalDataBase.menu_dc(s, false);}

    /**
     * Returns an SQL fragment starting with " and" for filtering the command table: a command
     * passes when it is the command of one of the listed menus or its smain equals cmd_Main's
     * ordinal, and also its group_Id is the group of one of those menus. IdList is pasted inside
     * IN(...), for example "3,7", and the fragment must be appended where id, smain and group_Id
     * mean command-table columns.
     */
    public static String getCmdIdListFromMenuIdListStrFilter(String IdList)
    {
        String sql=" and (id in (select menu_cmdid from "+ CipherClient.t_d_m()+"  where id in ("+IdList+")) or smain ="+SubCmdType.cmd_Main.ordinal()+" )";
        sql+=" and group_Id in (select menu_cmdgroupid from "+ CipherClient.t_d_m()+"  where id in ("+IdList+"))";
        return sql;
    }

    /**
     * Lists rows of the t_m_d table as SNote_mtd notes, ordered by mtype in the direction given by
     * sort ("asc", "desc" or ""). When mhId is above 0 the header test is put in front of extra,
     * so extra must then start with "and"; otherwise extra is the whole condition, and an empty
     * extra means no WHERE clause.
     */
    public static ArrayList<SNote_mtd> getMapDetailList(int mhId,String extra,String sort)
    {
        ArrayList<SNote_mtd> nodes=new ArrayList<>();
        // mhId 5 with extra " and mtype=2" gives the condition "mhid = 5 and mtype=2".
        if(mhId>0){extra="  mhid =  "+mhId+extra+"";}

        String whereStr="";
        if (!extra.isEmpty()){whereStr="  where "+extra;}
        String query="";
        query+="Select   " +
                "   id, mhid, pattern, name_fa, name_en,mtype   ";
        query+="From "+ CipherClient.t_m_d();
        query+=whereStr;
        query+=" order by mtype "+sort+"";
        Cursor cursor = getDbCursor(query);
        if (cursor.getCount()>0){
            int i=0;
            while (cursor.moveToNext()) {
                SNote_mtd singleMap=new SNote_mtd();
                singleMap.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                // key takes the counter before its increment and rowNo after it, so the first row
                // has key 0 and rowNo 1.
                singleMap.key=i++;
                singleMap.pattern=decryptText(cursor.getString(cursor.getColumnIndex("pattern")));
                singleMap.name_fa=decryptText(cursor.getString(cursor.getColumnIndex("name_fa")));
                singleMap.name_en=decryptText(cursor.getString(cursor.getColumnIndex("name_en")));
                // size is stored as [SZ]x*y in the pattern
                String sz= G.GetStrFormBracket(singleMap.pattern,"SZ");
                // The size is split only when G.indexOf reports the star after the first
                // character: with sz "4*8", a is 1, so xCount is 4 and yCount is 8; otherwise both
                // keep their default values.
                int a=G.indexOf(sz,"*");
                if (a>0)
                {
                    singleMap.yCount=G.to_int(sz.substring(a+1));
                    singleMap.xCount=G.to_int(sz.substring(0,a));
                }
                // The BT bracket entry of the same pattern text gives bType.
                singleMap.bType=G.GetIntFormBracket(singleMap.pattern,"BT")  ;
                singleMap.mtype=G.to_int(cursor.getString(cursor.getColumnIndex("mtype")));
                singleMap.mhid=G.to_int(cursor.getString(cursor.getColumnIndex("mhid")));
                singleMap.rowNo=i;
                nodes.add(singleMap);
            }
        }
        cursor.close();
        return nodes;
    }

    /**
     * For one eid, lists the mts rows linked to it through dig_esearch, keeping only the first mts
     * for each distinct set of search command ids. getStrCmdIdes builds a key such as "12_15_" per
     * mts, and any later mts with the same key is skipped. Table names dig_mts, dig_esearch and
     * dig_mth are written directly.
     */
    public static ArrayList<SNote_mts>  getMapSarah(int eid)
    {
        String sql="  SELECT DISTINCT dig_mth.eid, dig_mts.id, dig_mts.mhid, dig_mts.m_name, dig_mts.m_file ";
        sql+=" FROM         dig_mts INNER JOIN ";
        sql+=" dig_esearch ON dig_mts.id = dig_esearch.mtsid INNER JOIN ";
        sql+=" dig_mth ON dig_mts.mhid = dig_mth.id ";
        sql+=" WHERE     (dig_esearch.eid = "+eid+")";

        Cursor cursor = getDbCursor(sql);

        ArrayList<SNote_mts> list=new ArrayList<>();

        List<String> cmdIdesList=new ArrayList<>();
        if (cursor.getCount()>0)
        {
            SNote_mts note;

            int mtsId;

            while (cursor.moveToNext()) {

                mtsId =(G.to_int(cursor.getString(cursor.getColumnIndex("id"))));

                // This runs one extra search query per result row, including rows that are then
                // skipped as duplicates.
                String strCmdIdes=getStrCmdIdes(mtsId);

                if(!checkHaveStrCmdID(cmdIdesList,strCmdIdes)) {

                    note=new SNote_mts();
                    // The key is recorded only when a note is added, so the first mts in cursor
                    // order represents each command-id set.
                    cmdIdesList.add(strCmdIdes);
                    note.id=mtsId;
                    note.eid=G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                    note.m_name=decryptText(cursor.getString(cursor.getColumnIndex("m_name")));
                    note.m_file=decryptText(cursor.getString(cursor.getColumnIndex("m_file")));
                    note.mhid=G.to_int(cursor.getString(cursor.getColumnIndex("mhid")));
                    list.add(note);

                }
            }
        }

        cursor.close();

        return list;
    }
    /**
     * Joins the cid of every search row for mtsID, each followed by "_", in cid order because
     * GetESearchListWithFilter sorts by cid: cids 12 and 15 give "12_15_", and no rows give "".
     */
    private static  String getStrCmdIdes(int mtsID)
    {
        ArrayList<SNote_eSearch> Searchlist=GetESearchListWithFilter(" mtsid="+mtsID);
        String idesStr="";
        for (SNote_eSearch item : Searchlist){
            idesStr+=item.cid+"_";
        }
        return idesStr;
    }

    /**
     * Linear scan with equals; the result is the same as strings.contains(idesStr).
     */
    private static boolean checkHaveStrCmdID(List<String> strings,String idesStr)
    {
        boolean have=false;
        for (String item : strings){
            if( item.equals(idesStr))
            {
                have= true;
                break;
            }
        }
        return have;
    }

    /**
     * Reads value from dig_role_group for role_id rule, or "" when no row exists.
     */
    public static String getRoleValue(int rule)
    {
        return LocalDataBase.Get_value_with_in("dig_role_group", "value", "role_id", "" + rule, "");
    }

    /**
     * True only when role 3's value is exactly "1"; a missing row gives "" and so false.
     */
    public static boolean IsOnlineAccount()
    {
        return getRoleValue(3).equals("1");
    }

    /**
     * Looks up the prop name for code first in the unit whose number is G.un's "7F" attribute,
     * when that is above 0, and then, if nothing was found, in unit 843. Returns "" when neither
     * unit has a prop with that value.
     */
    public static String getErr7FMessage(int code)
    {

        int eid=G.to_int( G.un.getAttribute("7F"));
        String message="";
        if (eid>0)
        {
             message=LocalDataBase.get_propName(eid, ""+code);
        }
        if (message.isEmpty())
        {
            message=LocalDataBase.get_propName(843, ""+code);
        }
        return  message;
    }

    /**
     * Reads groupid_r and groupid_d from the header of mts id; type 1 tests groupid_r and any
     * other type tests groupid_d for a value above 0. A missing row leaves both at 0, which gives
     * false.
     */
    public static boolean HaveReadDown(int id,int type)
    {
        Cursor cursor = getDbCursor("SELECT     h.groupid_r, h.groupid_d  FROM dig_mts AS s INNER JOIN    dig_mth AS h ON s.mhid = h.id WHERE     (s.id = "+id+")");
        int groupid_r = 0;
        int groupid_d = 0;

        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                groupid_r = G.to_int(cursor.getString(cursor.getColumnIndex("groupid_r")));
                groupid_d = G.to_int(cursor.getString(cursor.getColumnIndex("groupid_d")));
            }
        }
        if (type==1) {return (groupid_r >0);}
        else  {return (groupid_d >0);}
    }

    /**
     * True when the command table has a row in the header's groupid_d group whose itype equals
     * type; a missing header makes the group 0.
     */
    public static boolean HaveDownType(int mhid,int type)
    {
        int groupid_d = LocalDataBase.Get_value_with_ID("dig_mth", "groupid_d", mhid);
        return  !LocalDataBase.Get_value_with_in(CipherClient.t_d_c(),"id"," and group_id= "+groupid_d+" and itype ="+type).isEmpty();
    }

    /**
     * Returns every header row from the t_m_h table that matches extra, raw SQL after "where 1=1",
     * with names passed through Dec; on any exception it reports and returns null.
     */
    public static ArrayList<SNote_mth> GetNods_mth(String extra)
    {
        try
        {
            String sql=" SELECT  * FROM         "+ CipherClient.t_m_h()+" where 1=1  "+extra;
            Cursor cursor = getDbCursor(sql);

            ArrayList<SNote_mth> list=new ArrayList<>();
            if (cursor.getCount()>0)
            {
                SNote_mth note;
                while (cursor.moveToNext()) {
                    note=new SNote_mth();
                    note.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                    note.eid=G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                    note.cstype=G.to_int(cursor.getString(cursor.getColumnIndex("cstype")));
                    note.groupid_r=G.to_int(cursor.getString(cursor.getColumnIndex("groupid_r")));
                    note.groupid_d=G.to_int(cursor.getString(cursor.getColumnIndex("groupid_d")));
                    note.name=Dec(cursor.getString(cursor.getColumnIndex("name")));
                    list.add(note);
                }
            }
            cursor.close();
            return list;
        }
        catch (Exception e) {
            G.ExceptionHandel(e);
        }

        return null;
    }




    /**
     * Passes the stored dPCounter setting and the user id as text to AESCrypt.decrypt, then reads
     * the Pdc bracket entry of the result as the count. G.USer_ID must already be loaded, by
     * FillUserInfo or UpdateCarInfo, for the stored text to be read with the right id.
     */
    public static int dPCounter()
    {
        String decrypted=new AESCrypt().decrypt(LocalDataBase.getSetting(enums.setting.dPCounter), "" +G.USer_ID);
        int i= G.to_int(G.GetStrFormBracket(decrypted,"Pdc"));
        return i;
    }

    /**
     * The stored dCounter text goes through G.local_en with false and then G.to_int.
     */
    public static int dCounter()
    {
        int l=G.to_int(G.local_en(LocalDataBase.getSetting(enums.setting.dCounter),false));
        return l;
    }

    /**
     * indx counts back from the newest entry in G.ObdCmdLog: 0 is the last entry and 1 the one
     * before, so indx must be below the log size. Request and response text go through
     * decryptLogField, the header is loaded by the entry's cmdid, and Run_Request.ReplaceArrayHead
     * combines the three.
     */
    public static String getLastRespValueLog(int indx)
    {
        Run_Request runRequest= new Run_Request();

        StructNote_CmdLog log=G.ObdCmdLog.get(G.ObdCmdLog.size()-indx-1);

        String ReqStr=decryptLogField(log.Str_req);
        String RespStr=decryptLogField(log.Str_resp);

        String HeadStr=getCmdHeader(log.cmdid);

        return runRequest.ReplaceArrayHead(ReqStr, RespStr, HeadStr);
    }

    private static String decryptLogField(String value){return G.String_Enc(value,false);}

    /**
     * Flips the sign of type for history rows whose type is in IdList. With "2", rows of type 2
     * become -2, and a second call with "2" leaves them alone because they no longer match.
     */
    public static void UpdateHistoryType(String IdList)
    {
        String sql=" Update  "+ CipherClient.t_d_his()+" set type=  type * -1 where type in ("+IdList+")";
        G.database.execSQL(sql);
    }

    /**
     * Writes one JSON object as a row of table with REPLACE INTO, binding the values through ?
     * placeholders instead of pasting them into the SQL, and quoting column names with
     * quoteIdentifier. The vdate key is left out. Any JSONException, including a missing id, is
     * only printed and nothing is written.
     */
    public static void UpdateLocalData(String table, JSONObject jsonData)
    {

        try {
            JSONArray keys = jsonData.names();
            // Reading "id" first makes an object without an id throw before any SQL is built, so
            // such an object never reaches the table.
            jsonData.getString("id");

            String feildList="";
            String valeList="";
            String setList="";
            String keyName="";
            String keyValue="";
            List<Object> valueArgs=new ArrayList<>();
            for (int i = 0; i < keys.length (); ++i) {
                keyName = keys.getString (i);
                // getString returns every value as text, so numbers are bound as strings and
                // SQLite column affinity decides how they are stored.
                keyValue = jsonData.getString (keyName);
                if (!keyName.equals("vdate")) {
                    feildList=feildList+(feildList.isEmpty()?"":",")+quoteIdentifier(keyName);
                    valeList=valeList+(valeList.isEmpty()?"":",")+"?";
                    valueArgs.add(keyValue);
                    setList=setList+(setList.isEmpty()?"":",")+quoteIdentifier(keyName)+"="+S(keyValue);
                }
            }
            String sql="Replace INTO "+table+"" +
                    "("+feildList+") " +
                    "values " +
                    "("+valeList+")"  ;
            // The placeholders and valueArgs are appended in the same loop step, so the n-th ?
            // always binds the n-th kept key's value.
            G.database.execSQL(sql, valueArgs.toArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when group_id, plus any groups in MainStr, which must start with a comma such as
     * ",5,6", has a command whose ctype is in type, whose cformula is non-empty, and which has a
     * non-zero cmax or Cmin or a cunit above 0. extraWhere is raw SQL appended at the end.
     */
    public static boolean CheckTestHaveInputValue(int group_id,String type,String extraWhere,String MainStr)
    {
        Cursor cursor = getDbCursor("SELECT id FROM " + CipherClient.t_d_c() + " where group_id in (" + group_id + MainStr+") and ctype in (" + type + ") and cformula <>'' and ((cmax <> 0 or Cmin <>0) or cunit>0)  "+extraWhere);
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }
    /**
     * Passes the enum ordinal as the ctype list, so the string overload sees a single number.
     */
    public static boolean CheckTestHaveCmd(int group_id,Commandtype commandtype){return CheckTestHaveCmd(group_id,""+commandtype.ordinal());}
    /**
     * True when group_id has at least one command whose ctype is in type, a comma-separated list
     * of ordinals.
     */
    public static boolean CheckTestHaveCmd(int group_id,String type)
    {
        Cursor cursor = getDbCursor("SELECT id FROM " + CipherClient.t_d_c() + " where group_id = " + group_id +  " and ctype in (" +type+")");
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }

    /**
     * The code is compared to trc_id as quoted text; SQLite converts it for a column with numeric
     * affinity.
     */
    public static boolean CheckIsCodeInDB(final int code)
    {
        Cursor cursor = getDbCursor("SELECT * FROM " + CipherClient.t_d_t_c() + " WHERE trc_id='" + code + "'");
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }

    /**
     * The id existence checks all use the same shape: select id where id='value', and report
     * whether isCursorEmpty finds a first row.
     */
    public static boolean CheckIsMenu(String id)
    {
        Cursor cursor = getDbCursor("SELECT id FROM " + CipherClient.t_d_m() + " WHERE id='" + id + "'");
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }

    /**
     * Lets SQLite evaluate an expression by selecting it as column A, so "3*4" returns "12". A
     * NULL result gives "", and "0" stays only when no row comes back. Because the text is pasted
     * verbatim, it may be any expression SQLite accepts in a select list.
     */
    public static String execExpression(String expsSQL)
    {
        G.debug("execExpersion_IN","SELECT  " + expsSQL + " as A");
        Cursor cursor = getDbCursor("SELECT  " + expsSQL + " as A");
        G.debug("execExpersion_OUT",expsSQL);
        String Rsult = "0";
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("A"))!=null)  {Rsult = cursor.getString(cursor.getColumnIndex("A"));}
                else {Rsult="";}

            }
        }
        G.debug("execExpersion",Rsult);
        cursor.close();
        return Rsult;
    }

    /**
     * Like the fixed-table checks, but the table name comes from the caller and is pasted as is.
     */
    public static boolean CheckIsData(String id,String tableName)
    {
        Cursor cursor = getDbCursor("SELECT id FROM " + tableName + " WHERE id='" + id + "'");
        Boolean havedata = !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }

    public static boolean CheckIsMakData(String id)
    {
        Cursor cursor = getDbCursor("SELECT id FROM " + CipherClient.t_d_m_d() + " WHERE id='" + id + "'");
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;
    }

    public static boolean CheckIsCmd(String id)
    {
        Cursor cursor= getDbCursor( "SELECT id FROM " +CipherClient.t_d_c()+ " WHERE id='" +id+"'");
        Boolean havedata= !isCursorEmpty(cursor);
        cursor.close();
        return havedata;

    }

    /**
     * Reads one column of the row with that ID; when encode is true the value goes through
     * decryptText. A missing row gives "", and with duplicate ids the last row wins.
     */
    public static String Get_Str_with_ID(String TableName,String filedName,int ID,boolean encode)
    {
        Cursor cursor = getDbCursor("Select " + filedName + " From " + TableName + " where ID=" + ID);
        String Rsult = "";
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                if (encode) {Rsult=decryptText(cursor.getString(cursor.getColumnIndex(filedName)));}
                else {Rsult = cursor.getString(cursor.getColumnIndex(filedName));}
            }
        }
        cursor.close();
        return Rsult;
    }

    /**
     * Integer version of the ID lookup; a missing row gives 0.
     */
    public static int Get_value_with_ID(String TableName,String filedName,int ID)
    {
        Cursor cursor = getDbCursor("Select " + filedName + " From " + TableName + " where ID=" + ID);
        int Rsult = 0;
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                Rsult = G.to_int(cursor.getString(cursor.getColumnIndex(filedName)));
            }
        }
        cursor.close();
        return Rsult;
    }

    /**
     * On an empty table max(id) is still one row with NULL, which is handed to G.to_int as null.
     */
    public static int Get_Max_ID(String TableName)
    {
        Cursor cursor = getDbCursor("Select max(id) as id From " + TableName );
        int Rsult = 0;
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                Rsult = G.to_int(cursor.getString(cursor.getColumnIndex("id")));
            }
        }
        cursor.close();
        return Rsult;
    }

    /**
     * Selects filedName from rows where InFillterin equals FillterId as a quoted literal, plus raw
     * extra. Against an INTEGER column SQLite converts '5' to 5, so numeric ids still match. A
     * missing row gives "", and with several rows the last one wins.
     */
    public static String Get_value_with_in(String TableName,String filedName,String InFillterin,String FillterId,String extra)
    {
        Cursor cursor = getDbCursor("Select " + filedName + " From " + TableName + " where " + InFillterin + "='" + FillterId + "'"+extra);
        String Rsult = "";
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                Rsult = cursor.getString(cursor.getColumnIndex(filedName));
            }
        }
        cursor.close();
        return Rsult;
    }

    /**
     * Reads column 0 instead of looking up filedName, so filedName may be an expression such as
     * "Count(1) as c". extra must be empty or start with "and". The parameter extra is reused to
     * hold the full SQL text.
     */
    public static String Get_value_with_in(String TableName,String filedName,String extra)
    {
        extra="Select " + filedName + " From " + TableName + " where 1=1  "+extra;
        Cursor cursor = getDbCursor(extra);
        G.debug("Get_value_with_in",extra);
        String Rsult = "";
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                Rsult = cursor.getString(0);
            }
        }
        cursor.close();
        return Rsult;
    }


    /**
     * Returns the first-column values of all matching rows joined with commas, for use inside
     * IN(...). extra is the whole condition after "where" and must be non-empty for the SQL to be
     * valid.
     */
    public static String get_value_ArrayStr(String TableName,String filedName,String extra)
    {
        Cursor cursor = getDbCursor("Select " + filedName + " From " + TableName + " where   " + extra  );
        String rsult = "";
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                rsult=rsult+G.addStr(rsult,",")+ cursor.getString(0);
            }
        }
        cursor.close();
        return rsult;
    }

    /**
     * moveToFirst also positions the cursor on row one, so a moveToNext loop after this call would
     * skip that row; the callers here only close the cursor afterwards.
     */
    public static boolean isCursorEmpty(Cursor cursor) { return !cursor.moveToFirst() || cursor.getCount()== 0;}

    /**
     * Doubles each single quote so the text stays a single SQL string literal: it's becomes it''s.
     */
    private static String fix(String input) { return input.replace("'", "''"); }

    /**
     * Wraps a column name in double quotes and doubles any double quote inside it: a"b becomes
     * "a""b".
     */
    private static String quoteIdentifier(String name) { return "\"" + name.replace("\"", "\"\"") + "\""; }

    /**
     * Stores 1 or 0 in menu_live_def for one menu; the trailing space in "1 " does not change the
     * SQL value.
     */
    public static void Update_LiveData_Menu_Default(int iD,boolean def)
    {
        String isDef=(def?"1 ":"0" );
        String sql=" update " + CipherClient.t_d_m()+" set  menu_live_def = "+isDef.toString()+" where id = "+iD;
        G.database.execSQL(sql);
    }

    /**
     * Replaces the full trouble row for Id, including meaning, symptoms, causes and solutions;
     * every value, Id too, is sent as quoted text through S, and REPLACE clears any columns not
     * listed.
     */
    public static void  Update_Trouble_All(int Id,String lan,String Code, String SysId, String Tdesc, String Mean, String Symptoms, String Causes, String solution, String reserved ){
        String tList="";
        tList+= S(lan);
        tList+=","+S(Code);
        tList+=","+S(SysId);
        tList+=","+S(Tdesc);
        tList+=","+S(Mean);
        tList+=","+S(Symptoms);
        tList+=","+S(Causes);
        tList+=","+S(solution);
        String sql="Replace into "+ CipherClient.t_d_t_c()+" (trc_id,trc_lan,trc_code,trc_type,trc_tdesc,trc_mean,trc_symptoms,trc_causes,trc_solutions) ";
        sql+=" Values";
        sql+=" ("+S(""+Id)+","+tList+")";
        G.database.execSQL(sql);
        G.debug("devlog",sql);

    }

    /**
     * Adds a history row and stores its row id in G.un.historyId, which updateHistory,
     * updateHistoryTroubleCode and updateHistoryDTCNotFound then target. When a history id is
     * already set, the insert is skipped if a row exists with the same odometer and title, a type
     * of modType or its negative, and a createdate whose first 13 characters equal the current
     * G.getDate(); G.un.historyId then stays as it was.
     */
    public static void Insert_History(int mid,String odometer,int modType,String title)
    {
        G.debug("devlog_resp_resut","Insert_History" );
        if ((G.un.historyId == 0) || LocalDataBase.Get_value_with_in( CipherClient.t_d_his(), "id", " and odometer='" + odometer + "' and Type in (" + modType + "," + (modType*-1) + ") and title="+S(title)+" and substr(createdate,1,13)="+S(G.getDate().substring(0,13))).isEmpty()) {
            String sql="Insert into "+ CipherClient.t_d_his()+" (type,mid,odometer,title,createdate,tcode) ";
            sql+=" Values";
            sql+=" ("+modType+","+mid+","+S(odometer)+","+S(title)+","+S(G.getDate())+",'');";
            // execSQLid reads last_insert_rowid right after the insert, so the stored id is this
            // new row's.
            G.un.historyId = execSQLid(sql);
            G.debug("devlog",sql);
        }
    }

    /**
     * Appends to tcode of the current history row a block such as "MID[4]EID[9]TIM[...]TCS[A1,B2]
     * ", where the time is characters 1 to 7 of G.getTime() and the codes are joined with commas.
     * The codes go inside a quoted literal, so they must not contain single quotes. It needs
     * Insert_History to have set G.un.historyId.
     */
    public static void  updateHistoryTroubleCode(int mid,ArrayList<String> dtcList)
    {

        String strCode="";
        for (String code:dtcList) {
            strCode+=G.addStr(strCode,",")+code;
        }
        String sql="Update "+ CipherClient.t_d_his()+" set tcode =  " +
                "tcode || 'MID["+mid+"]" +
                "EID["+G.un.eid+"]" +
                "TIM["+G.getTime().substring(1,8)+"]"+
                "TCS["+strCode+"] " +
                "' where id ="+G.un.historyId;
        G.database.execSQL(sql);

    }
    
    /**
     * Appends a newline, the message and characters 1 to 7 of G.getTime() to tcode of the current
     * history row; the message is pasted unescaped inside the quotes.
     */
    public static void updateHistory(String mgs)
    {
        G.debug("devlog_resp_resut","Insert_History" );
        String sql="Update "+ CipherClient.t_d_his()+" set tcode =  tcode || '\n"+mgs+" "+G.getTime().substring(1,8)+"' where id ="+G.un.historyId;
        G.database.execSQL(sql);
    }


    /**
     * Sets type on the current history row and appends the quoted code text plus a line-feed byte
     * (x'0a') to odometer, so codes that were not found collect there one per line.
     */
    public static void updateHistoryDTCNotFound(int type,String dtcCode)
    {
        String sql="Update "+ CipherClient.t_d_his()+" set " +
                " type = "+type+"," +
                "odometer= odometer || "+S(dtcCode)+" || x'0a' " +
                " where id ="+G.un.historyId;
        G.database.execSQL(sql);
    }


    /**
     * Runs the statement, then reads SQLite's last_insert_rowid() on the same handle. That is the
     * id of the latest successful insert on the connection, so nothing else may insert between the
     * two calls; a statement that inserts nothing leaves an earlier id.
     */
    private static long execSQLid(String Sql)
    {
        G.database.execSQL(Sql);

        Cursor cs_last= getDbCursor("select last_insert_rowid()");
        long lastInsertId = 0;
        if (cs_last.moveToFirst()) {
            lastInsertId = cs_last.getLong(0);
        }
        cs_last.close();
        return lastInsertId;
    }
    /**
     * An empty script is skipped; anything else goes to G.database.rawExecSQL unchanged.
     */
    public static void  execScript(String query)
    {
        if (!query.isEmpty())
        {
            G.database.rawExecSQL(query);
        }
    }

    /**
     * Updates code, type, language and description when trc_id already exists, and otherwise
     * inserts those five columns. Unlike Update_Trouble_All, an update leaves meaning, symptoms,
     * causes and solutions as they were.
     */
    public static void  Update_Trouble(int TroubleId,String lan,String Code, String SysId, String Tdesc  )
    {
        if (CheckIsCodeInDB(TroubleId)) {

            String sql= "update "+CipherClient.t_d_t_c()+" set trc_tdesc = "+S(Tdesc)+",trc_type="+S(SysId)+",trc_lan="+S(lan)+",trc_code="+S(Code)+"  where  trc_id="+S(""+TroubleId)+"";
            G.database.execSQL(sql);
            G.debug("devlog",sql);
        }
        else
        {

            String sql="";
            sql+="Insert into "+ CipherClient.t_d_t_c()+"";
            sql+=" (trc_id,trc_lan,trc_code,trc_type,trc_tdesc)";
            sql+=" Values";

            String tList="";
            tList+= S(lan);
            tList+=","+S(Code);
            tList+=","+S(SysId);
            tList+=","+S(Tdesc);

            sql+=" ("+S(""+TroubleId)+","+tList+")";
            G.database.execSQL(sql);
            G.debug("devlog",sql);
        }
    }
    /**
     * Quotes a value as an SQL string literal after fix, so it's becomes 'it''s'. Only a string
     * identical to the literal "null" passes through unquoted, as SQL NULL; a Java null would
     * throw in fix.
     */
    public static String S(String S)
    {
        if (S=="null")return "null";
        return  "'"+fix(S)+"'";
    }
    /**
     * Replaces a whole menu row with 16 values, each sent as quoted text through S; the parameter
     * order must match the column list exactly, since the values are appended one by one.
     */
    public static void  Update_Menu(String Id,String menu_name,String menu_desc,String parenet_id,String cmdGroupId,String cmdId,String image,String Type,String IsActive,String Seq,String MenuLive_Def,String enable,String masterId,String eId,String enName,String enDesc)
    {
        String sql=" Replace into " + CipherClient.t_d_m() + " (id,menu_name,menu_desc, menu_parentid, menu_cmdgroupid, menu_cmdid, menu_image, menu_type,menu_isactive, menu_Seq,menu_live_def,menu_enable,menu_master,eid,name_en,desc_en) Values (";
        sql+= S(Id)+",";
        sql+= S(menu_name)+",";
        sql+= S(menu_desc)+",";
        sql+= S(parenet_id)+",";
        sql+= S(cmdGroupId)+",";
        sql+= S(cmdId)+",";
        sql+= S(image)+",";
        sql+= S(Type)+",";
        sql+= S(IsActive)+",";
        sql+= S(Seq)+",";
        sql+= S(MenuLive_Def)+",";
        sql+= S(enable)+",";
        sql+= S(masterId)+",";
        sql+= S(eId)+",";
        sql+= S(enName)+",";
        sql+= S(enDesc)+")";
        G.database.execSQL(sql);
        G.debug("devlog",sql);

    }
    /**
     * Stores a response for a command: CMD goes through G.String_ASE with false before it is
     * written, while RSP is stored as given. getMakData later compares the stored cmd with spaces
     * removed against G.RSP of the request and passes rsp through G.String_ASE when reading.
     */
    public static void  Update_makData(String id,String EID,String CID, String CMD, String RSP  ){

        String sql=" Replace into " + CipherClient.t_d_m_d() + " (id,eid,cid, cmd, rsp) Values (";
        sql+= S(id) + ",";
        sql+= S(EID) + ",";
        sql+= S(CID) + ",";
        sql+= S(G.String_ASE(CMD,false)) + ",";
        sql+= S(RSP) + ")";
        G.debug("devlog",sql);
        G.database.execSQL(sql);
    }
    /**
     * Replaces a command row from a JSON object whose 18 keys must all be present, since a missing
     * one makes getString throw; the JSONException goes to G.ExceptionHandel and nothing is
     * written. Columns not listed, such as format or itype, take their defaults because REPLACE
     * deletes the old row first.
     */
    public static void  Update_Cmd(JSONObject jsonData)
    {

        try {

            String sql="Replace into "+ CipherClient.t_d_c()+"";

            sql+=" (id,ctype,group_id, ctrynum, cmdtext, cheader, cformula, cdesc,cmin, cmax,ctimewait,cunit,cresp,smain,decimalp,cseq,eid,did";
            sql+=") Values (";
            sql+=S(jsonData.getString("id"))+",";
            sql+=S(jsonData.getString("ctype"))+",";
            sql+=S(jsonData.getString("group_id"))+",";
            sql+=S(jsonData.getString("ctrynum"))+",";
            sql+=S(jsonData.getString("cmdtext"))+",";
            sql+=S(jsonData.getString("cheader"))+",";
            sql+=S(jsonData.getString("cformula"))+",";
            sql+=S(jsonData.getString("cdesc"))+",";
            sql+=S(jsonData.getString("cmin"))+",";
            sql+=S(jsonData.getString("cmax"))+",";
            sql+=S(jsonData.getString("ctimewait"))+",";
            sql+=S(jsonData.getString("cunit"))+",";
            sql+=S(jsonData.getString("cresp"))+",";
            sql+=S(jsonData.getString("smain"))+",";
            sql+=S(jsonData.getString("decimalp"))+",";
            sql+=S(jsonData.getString("cseq"))+",";
            sql+=S(jsonData.getString("eid"))+",";
            sql+=S(jsonData.getString("did"));

            sql+=")";
            execSQL(sql);

        } catch (JSONException e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * Logs the SQL under devlog_sql before running it, so a failing statement still appears in the
     * debug log.
     */
    private static void execSQL(String sql){
        G.debug("devlog_sql",sql);
        G.database.execSQL(sql);

    }
    /**
     * Reads every version stamp into a VerDate; the version table is read as a single row, and if
     * several exist the last row wins. Only NullPointerException is caught, for example from a
     * null cursor, and then the defaults stay: "" for the stamps and "0" for firmVer. A NULL
     * column gives a null field.
     */
    public static VerDate getLocalDBVersion()
    {
        VerDate version=new VerDate();
        try
        {
            String sql="SELECT *  FROM " + CipherClient.t_d_v() + " ";
            Cursor cursor = getDbCursor(sql);
            if (cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    version.trouble =cursor.getString(cursor.getColumnIndex(verFeild.vrs_trouble_cdate.name()));
                    version.cmd =cursor.getString(cursor.getColumnIndex(verFeild.vrs_cmd_cdate.name()));
                    version.menu =cursor.getString(cursor.getColumnIndex(verFeild.vrs_menu_cdate.name()));
                    version.makData =cursor.getString(cursor.getColumnIndex(verFeild.vrs_makdata_cdate.name()));
                    version.unit =cursor.getString(cursor.getColumnIndex(verFeild.vrs_unit_cdate.name()));
                    version.prop =cursor.getString(cursor.getColumnIndex(verFeild.vrs_prop_cdate.name()));
                    version.ecu =cursor.getString(cursor.getColumnIndex(verFeild.vrs_ecu_cdate.name()));
                    version.tte =cursor.getString(cursor.getColumnIndex(verFeild.vrs_tte_cdate.name()));
                    version.asearch =cursor.getString(cursor.getColumnIndex(verFeild.vrs_asearch_cdate.name()));
                    version.cmd_type =cursor.getString(cursor.getColumnIndex(verFeild.vrs_cmd_type_cdate.name()));
                    version.ttype =cursor.getString(cursor.getColumnIndex(verFeild.vrs_ttype_cdate.name()));
                    version.mtd =cursor.getString(cursor.getColumnIndex(verFeild.vrs_mtd_cdate.name()));
                    version.mth =cursor.getString(cursor.getColumnIndex(verFeild.vrs_mth_cdate.name()));
                    version.mts =cursor.getString(cursor.getColumnIndex(verFeild.vrs_mts_cdate.name()));
                    version.role_group =cursor.getString(cursor.getColumnIndex(verFeild.vrs_role_group_cdate.name()));
                    version.firmVer =cursor.getString(cursor.getColumnIndex(verFeild.vrs_dump.name()));
                }
            }
            cursor.close();

        }
        catch (NullPointerException e)
        {
            G.ExceptionHandel(e);
        }

        return version;
    }

    /**
     * Looks up one trouble code and returns it as a list of SNote_TroubleCodes. With code_Id 0 it
     * tries in order the ECU-type view for activeEId (only if the ECU has types), then the general
     * view limited to trc_type 1 to 5, and finally every row with that code after logging a
     * not-found note in history; with code_Id above 0 it reads by trc_id. When Lang has no "EN",
     * trc_lan sorts descending, which changes which row LIMIT 1 keeps.
     */
    public static ArrayList<SNote_TroubleCodes> GetNods_Trouble_LocalDb( String code, String Lang, int code_Id, String digDate, int activeEId, String detailStr, SNote_StringInfo TType)
    {
        try
        {
            String queryString="";
            Cursor ConfCursor=null;

            ArrayList<SNote_TroubleCodes> trouble_list=new ArrayList<>();
            SNote_TroubleCodes trouble ;

            // The general view's name is "vi_" plus the trouble table's name, with a leading space
            // before it.
            String vi_TroublesTable=" vi_"+ CipherClient.t_d_t_c() ;
            String DescSEQ="";
            // The type list only decides whether the first query runs; its contents are not used
            // in any query.
            String eidList=GetTypeEcuList(activeEId);
            if(TType==null){TType=new SNote_StringInfo();}
            if (!Lang.toUpperCase().contains("EN")) {DescSEQ="desc";}

            if (G.database.isOpen()) {
                if (code_Id==0) {

                    if (!eidList.isEmpty()) {
                        queryString = "SELECT * FROM "+CipherClient.v_d_t_c_t()+" WHERE trim(trc_code)='" + code + "' and eid = "+activeEId+" order by seq , trc_lan "+DescSEQ+"  LIMIT 1";
                        ConfCursor = getDbCursor(queryString);
                    }

                    // The null test covers both a skipped first query and one whose getDbCursor
                    // call returned null.
                    if(ConfCursor==null||ConfCursor.getCount()==0)
                    {
                        if(ConfCursor!=null){ConfCursor.close();}

                        queryString = "SELECT * FROM " + vi_TroublesTable + " WHERE trim(trc_code)='" + code + "' and trc_type in (1,2,3,4,5) order by trc_type DESC , trc_lan "+DescSEQ+"  LIMIT 1";
                        ConfCursor = getDbCursor(queryString);
                    }

                    // The last fallback has no LIMIT, so every row with the code comes back, and a
                    // not-found note of type 4 with "|" and the last response value is written to
                    // the current history row first.
                    if (ConfCursor.getCount()==0)
                    {
                        ConfCursor.close();
                        updateHistoryDTCNotFound(4,code+"|"+UInfo.LastRSP.mainValue);
                        queryString = "SELECT * FROM " + vi_TroublesTable + " WHERE trim(trc_code)='" + code + "'";
                        ConfCursor = getDbCursor(queryString);
                    }
                }
                else {
                    queryString = "SELECT * FROM " + vi_TroublesTable + " WHERE trc_id='" + code_Id + "'";
                    ConfCursor = getDbCursor(queryString);
                }

                if (ConfCursor.getCount()>0){


                    while (ConfCursor.moveToNext()) {

                        trouble = new SNote_TroubleCodes();
                        trouble.id=G.to_int(ConfCursor.getString(ConfCursor.getColumnIndex("trc_id")));
                        trouble.Code = G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_code")));
                        trouble.Lan = G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_lan")));
                        trouble.Type = G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("typename")));
                        // Each text field goes first through G.String_Enc and then through
                        // G.String_ASE, both with false; the order matters since each takes the
                        // other's output.
                        trouble.Desc = G.String_ASE(G.String_Enc(G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_tdesc"))),false),false);
                        trouble.Mean = G.String_ASE(G.String_Enc(G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_mean"))),false),false);
                        trouble.Symptoms = G.String_ASE(G.String_Enc(G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_symptoms"))),false),false);
                        trouble.Causes = G.String_ASE(G.String_Enc(G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_causes"))),false),false);
                        trouble.Solutions = G.String_ASE(G.String_Enc(G.to_str(ConfCursor.getString(ConfCursor.getColumnIndex("trc_solutions"))),false),false);
                        trouble.msgtype= SNote_TroubleCodes.msgType.TYPE_ITEM;
                        trouble.dig_date=digDate;
                        trouble.Detail=detailStr;
                        trouble.faultType=TType;
                        trouble_list.add(trouble);
                    }
                }
                else {
                    // When no row is found at all, a second note with "?" is logged and a single
                    // placeholder item carrying the not-found message is returned, so this path
                    // never gives an empty list.
                    updateHistoryDTCNotFound(4,code+"?"+UInfo.LastRSP.mainValue );
                    trouble = new SNote_TroubleCodes();
                    trouble.Code = code;
                    trouble.msgtype= SNote_TroubleCodes.msgType.TYPE_ITEM;
                    trouble.faultType=TType;
                    trouble.Desc = G.context.getString(R.string.Msg_Not_Found_In_DataBase);
                    trouble_list.add(trouble);
                }

                ConfCursor.close();
            }
            else {G.makeToast(G.context.getString(R.string.loding_error));}


            return trouble_list;
        }
        catch (Exception e) {
            // Exceptions end in an empty list, not null, unlike the history readers.
            G.ExceptionHandel(e);
        }

        return new ArrayList<>();
    }
    /**
     * Scans the cursor's remaining rows for one whose FieldName text equals ID and stops at the
     * first match, leaving the cursor open for the caller.
     */
    private static Boolean cursorHaveData(Cursor cs,String FieldName,String ID)
    {
        if (cs.getCount()>0){
            while (cs.moveToNext()) {
                if (cs.getString(cs.getColumnIndex(FieldName)).equals(ID)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the typeid values of the ECU-type view for Eid joined with commas, or "" when there
     * are none.
     */
    private static String GetTypeEcuList(int Eid)
    {
        String  queryString="Select * From "+ CipherClient.v_d_t_e_t()+" where eid   ="+Eid;
        Cursor cs = getDbCursor(queryString);
        String idList="";

        if (cs.getCount()>0){
            while (cs.moveToNext()) {

                idList+=(idList.isEmpty()?"":",")+cs.getString(cs.getColumnIndex("typeid"));
            }
        }
        cs.close();
        return idList;
    }
    /**
     * The only place queries are run; when rawQuery throws, it logs the query with the error and
     * returns null instead of throwing. GetNods_Trouble_LocalDb tests for that null, and
     * getLocalDBVersion catches the NullPointerException that follows.
     */
    private static Cursor getDbCursor(String query)
    {
        try
        {
            Cursor cursor = G.database.rawQuery(query, null);
            G.debug("getDbCursor_sql",query+" ");
            return  cursor;
        }
        catch (Exception e) {
            G.debug("getDbCursor",query+" "+e.toString());
            return null;
        }
    }


    /**
     * Appends the active children of Parenet, ordered by menu_seq, to the caller's list. When the
     * localized name is empty it falls back to menu_name, and name_en is also filled from
     * menu_name.
     */
    public static void GetCard_Menu(  List<SNote_ManMenu> m_ItemMenu,int Parenet ){

        Cursor cursor = getDbCursor("Select * From "+ CipherClient.t_d_m()+" " +
                "where menu_isactive=1 and  " +
                "(menu_parentid   ="+Parenet+" ) order by menu_seq");

        if (cursor.getCount()>0){
            SNote_ManMenu singleMenu;
            while (cursor.moveToNext()) {

                singleMenu=new SNote_ManMenu();
                singleMenu.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                singleMenu.name=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.getMenuNameField()))));
                if (singleMenu.name.isEmpty()){singleMenu.name=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("menu_name"))));}
                singleMenu.name_en=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("menu_name"))));
                singleMenu.desc=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.GetMenuDescField()))));
                singleMenu.parentId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_parentid")));
                singleMenu.cmdGroupId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_cmdgroupid")));
                singleMenu.cmdId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_cmdid")));
                singleMenu.type=G.to_int(cursor.getString(cursor.getColumnIndex("menu_type")));
                singleMenu.enable=(G.to_int(cursor.getString(cursor.getColumnIndex("menu_enable")))==1);
                singleMenu.image=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("menu_image"))));
                singleMenu.masterID=G.to_int(cursor.getString(cursor.getColumnIndex("menu_master")));
                singleMenu.eid=G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                m_ItemMenu.add(singleMenu);
            }
        }
        cursor.close();

    }

    /**
     * Lists the active children of parentId. With getAll, each child whose type is not menu_Init_1
     * is replaced by the result of descending through first children (LIMIT 1 at each level) until
     * a menu_Init_1 menu is reached, and that menu carries the top child's name through Name. A
     * branch that runs out of children first adds nothing. filter applies only at the top level,
     * since recursive calls pass "".
     */
    public static ArrayList<SNote_ManMenu>  GetMenuWithParent(int parentId,boolean getAll,boolean getEachfirst,String Name,String filter){

        ArrayList<SNote_ManMenu> MenuList = new ArrayList<>();


        String query="Select * From "+ CipherClient.t_d_m()+" " +
                "where menu_isactive=1 and  " +
                "(menu_parentid   ="+parentId+" )  " +filter+
                "  order by menu_seq"+(getEachfirst?" Limit 1":"");


        Cursor cursor = getDbCursor(query);

        if (cursor.getCount()>0){
            SNote_ManMenu singleMenu;
            while (cursor.moveToNext()) {

                singleMenu=new SNote_ManMenu();
                singleMenu.masterID=G.to_int(cursor.getString(cursor.getColumnIndex("menu_master")));
                singleMenu.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                // A non-empty Name overrides the stored name, which is how each replacement keeps
                // the name of the top-level child it came from.
                singleMenu.name=Name.isEmpty()?decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.getMenuNameField())))):Name;
                singleMenu.desc=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.GetMenuDescField()))));
                singleMenu.parentId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_parentid")));
                singleMenu.cmdGroupId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_cmdgroupid")));
                singleMenu.cmdId=G.to_int(cursor.getString(cursor.getColumnIndex("menu_cmdid")));
                singleMenu.type=G.to_int(cursor.getString(cursor.getColumnIndex("menu_type")));
                singleMenu.enable=(G.to_int(cursor.getString(cursor.getColumnIndex("menu_enable")))==1);
                singleMenu.image=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("menu_image"))));
                singleMenu.masterID=G.to_int(cursor.getString(cursor.getColumnIndex("menu_master")));
                singleMenu.eid=G.to_int(cursor.getString(cursor.getColumnIndex("eid")));

                if(getAll&&singleMenu.type!=Menutype.menu_Init_1.ordinal()) {
                    MenuList.addAll(GetMenuWithParent(singleMenu.id, true, true, singleMenu.name,""));
                }else {
                    MenuList.add(singleMenu);
                }
            }
        }
        cursor.close();

        return  MenuList;
    }



    /**
     * Maps the current search row; every query feeding it must select eid, mtsid, cid, group_id,
     * unitInfo and respval. SortDec costs one extra command-table query to read the Short entry of
     * the command's format.
     */
    private static SNote_eSearch getESearchNode(Cursor cursor)
    {
        SNote_eSearch search=new SNote_eSearch();
        search.eid=G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
        search.mtsid=G.to_int(cursor.getString(cursor.getColumnIndex("mtsid")));
        search.cid=G.to_int(cursor.getString(cursor.getColumnIndex("cid")));
        // getCmdFormat runs a separate query for each row, so the Short text follows the command's
        // current format.
        search.SortDec=G.GetStrFormBracket(LocalDataBase.getCmdFormat(search.cid),"Short");
        search.group_id=G.to_int(cursor.getString(cursor.getColumnIndex("group_id")));
        search.unitinfo =G.String_Enc( cursor.getString(cursor.getColumnIndex("unitInfo")),false);
        search.repval =G.String_Enc( cursor.getString(cursor.getColumnIndex("respval")),false);

        return search;
    }

    /**
     * If the ECU's attribute has an AS entry above 0, that eid is used instead, so one ECU can
     * reuse another ECU's search rows. whearfilter is raw SQL that must be empty or start with
     * "and". Rows come back in cid order.
     */
    public static ArrayList<SNote_eSearch>  GetESearchList(int eid,String whearfilter)
    {

        ArrayList<SNote_eSearch> list = new ArrayList<>();
        int eid_a=getLikeEid(eid);

        if (eid_a>0) {eid=eid_a;}
        String Qery="Select  " +
                " distinct   e.eid, mtsid,e.cid,c.group_id,  respval,  unitInfo  ";
        Qery+="From "+ CipherClient.t_d_se()+" e ,"+ CipherClient.t_d_c()+" c ";
        Qery+="where c.id=e.cid and e.eid in  ("+eid+")"+whearfilter+" order by  e.cid";
        Cursor cs = getDbCursor(Qery);
        if (cs.getCount()>0){

            while (cs.moveToNext()) {
                list.add(getESearchNode(cs));
            }
        }
        cs.close();

        return list;
    }

    /**
     * Same source and eid substitution as GetESearchList, but mtsid is fixed at 0 and unitInfo and
     * respval at '', so DISTINCT leaves one row per eid, cid and group combination.
     */
    public static ArrayList<SNote_eSearch>  GetCmdSearchList(int eid,String whearfilter)
    {

        ArrayList<SNote_eSearch> list = new ArrayList<>();
        int eid_a=getLikeEid(eid);

        if (eid_a>0) {eid=eid_a;}


        String Qery="Select   " +
                " distinct   0 as mtsid ,'' as unitInfo, '' as respval , e.eid,e.cid,c.group_id  ";
        Qery+="From "+ CipherClient.t_d_se()+" e ,"+ CipherClient.t_d_c()+" c ";
        Qery+="where c.id=e.cid and e.eid in  ("+eid+")"+whearfilter+" order by  e.cid";
        Cursor cs = getDbCursor(Qery);
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                list.add(getESearchNode(cs));

            }
        }
        cs.close();

        return list;
    }

    /**
     * Reads the AS bracket entry from the ECU's attribute; getECUAttribute gives "" when the ECU
     * row is missing.
     */
    private static int getLikeEid(int eid)
    {

        return G.GetIntFormBracket(getECUAttribute(eid),"AS");
    }

    public static String getECUAttribute(int eid)
    {
        // Reads attribute of ECU eid from the table named by CipherClient.adTB(), or "" when
        // absent.
        return Get_value_with_in( CipherClient.adTB(), "attribute", " and id  = " + eid);

    }

    /**
     * Returns the first search row for cmdID, ordered by cat then cid, whose respval passed
     * through G.toUp is found inside ecuRsp, or null when none matches. strFilter is raw SQL after
     * the command test.
     */
    public static SNote_eSearch GetEcuSearchNodeWithRsp(String ecuRsp,int cmdID,String strFilter)
    {
        Cursor cursor = getDbCursor("Select e.* , c.group_id From    "+ CipherClient.t_d_se()+" e ,"+ CipherClient.t_d_c()+" c where c.id=e.cid and e.cid =  "+cmdID+strFilter+" order by cat,cid");

        SNote_eSearch singleItem;
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                singleItem =getESearchNode(cursor);

                if(ecuRsp.contains(G.toUp(singleItem.repval))){
                    // The cursor is closed before the early return, because the later close is
                    // skipped on this path.
                    cursor.close();
                    return singleItem;
                }

            }
        }
        cursor.close();
        return null;
    }

    /**
     * filter is the whole condition after "where" and must be non-empty; group_id is supplied as a
     * constant 0 column so getESearchNode can read it.
     */
    public static ArrayList<SNote_eSearch>  GetESearchListWithFilter(String filter)
    {

        ArrayList<SNote_eSearch> list = new ArrayList<>();

        Cursor cursor = getDbCursor("Select *,0 as group_id From    "+ CipherClient.t_d_se()+" e  where "+filter+" order by cid");

        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                list.add(getESearchNode(cursor));
            }
        }
        cursor.close();

        return list;
    }
    /**
     * Forwards both arguments unchanged to G.String_Enc.
     */
    private static String menu_dc(String S,boolean OpenRD)
    {
        return G.String_Enc(S,OpenRD);
    }


    /**
     * Turns each active child of Parenet into a configuration item holding its get commands, its
     * set commands and the text list of its get commands. That is three extra queries per child,
     * all limited to the child's command group.
     */
    public static ArrayList<StructNote_ConfigECU>  GetNods_ECUConfig(int Parenet ){

        Cursor cursor = getDbCursor("Select * From "+ CipherClient.t_d_m()+" where menu_isactive=1 and  menu_parentid   ="+Parenet+" order by menu_seq");
        StructNote_ConfigECU singleItem;
        ArrayList<StructNote_ConfigECU> item_List =new ArrayList<>();

        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {

                singleItem=new StructNote_ConfigECU();
                singleItem.id=G.to_int(cursor.getString(cursor.getColumnIndex("id")));
                singleItem.m_Name=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.getMenuNameField()))));
                singleItem.m_Desc=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex(G.GetMenuDescField()))));
                singleItem.m_cmdgroupid=G.to_int(cursor.getString(cursor.getColumnIndex("menu_cmdgroupid")));
                singleItem.menu_enable=(G.to_int(cursor.getString(cursor.getColumnIndex("menu_enable")))==1);
                singleItem.menu_image=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("menu_image"))));


                singleItem.cmd_get_list   =get_CmdArrayList(singleItem.m_cmdgroupid," and Ctype ="+ Commandtype.cmd_GetValue_Configuration_14.ordinal());
                singleItem.cmd_set_list   =get_CmdArrayList(singleItem.m_cmdgroupid," and Ctype ="+ Commandtype.cmd_SetValue_Configuration_15.ordinal());
                singleItem.item_list      =ConfigItemList(singleItem.m_cmdgroupid," and Ctype ="+ Commandtype.cmd_GetValue_Configuration_14.ordinal());

                item_List.add(singleItem);
            }
        }
        cursor.close();

        return item_List;
    }

    /**
     * Returns every row of the local trouble log in id order, filling only id, code, message type
     * and date.
     */
    public static ArrayList<SNote_TroubleCodes> GetNods_TroubleCodeHistory ( )
    {

        Cursor Cs = getDbCursor(" Select * From "+ CipherClient.t_d_u_l_d()+"  order by id");
        SNote_TroubleCodes singleItem;
        ArrayList<SNote_TroubleCodes> item_List =new ArrayList<>();

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                singleItem=new SNote_TroubleCodes();
                singleItem.id=G.to_int(Cs.getString(Cs.getColumnIndex("id")));
                singleItem.Code = G.to_str(Cs.getString(Cs.getColumnIndex("trouble_code")));
                singleItem.msgtype= SNote_TroubleCodes.msgType.TYPE_ITEM;
                singleItem.dig_date=G.to_str(Cs.getString(Cs.getColumnIndex("digdate")));
                item_List.add(singleItem);
            }
        }
        Cs.close();

        return item_List;
    }

    /**
     * Builds live-parameter rows for active menus under parentId, and also under tableParentID
     * when it is above 0, whose command matches the device types, with the command's unit
     * left-joined. The stored menu_type, ctype and smain numbers index Menutype, Commandtype and
     * SubCmdType values, so an out-of-range number throws; like any other failure here it is
     * reported and null is returned.
     */
    public static ArrayList<StructNote_LiveParam> GetNods_Param(int parentId,int tableParentID, String extraFilter,boolean withConfigBtn)
    {
        String isconfig="";
        try
        {
            String TableID="";
            if (tableParentID>0) {TableID  =" or menu_parentid = "+tableParentID; }
            String sql="Select m.menu_cmdid, " +
                    "m.menu_cmdgroupid, " +
                    "m.menu_desc ," +
                    "m.menu_name ," +
                    "m.name_en,m.desc_en,m.menu_type, " +
                    "m.menu_cmdgroupid, " +
                    " m.id, " +
                    "c.decimalp,c.cmax,c.cmin,c.cunit ," +
                    "c.itype,c.ctype ,c.smain," +
                    "menu_live_def,u.name as unit_name , u.Symbol as cunit_symbol,u.isporp, m.menu_image,m.menu_enable ,";
            // Without the config join haveConfig is the constant 0; with it, groups lacking such a
            // command give NULL, so hConfig is true only where the value is 1.
            if(withConfigBtn){isconfig=" d.hConfig ";}
            else {isconfig=" 0 ";}
            sql+=isconfig+ "  as haveConfig ";
            sql+="From "+ CipherClient.t_d_m()+" m ";
            sql+=" inner join "+ CipherClient.t_d_c()+" c  on m.menu_cmdid=c.id  and c.did in ("+ G.GetDeviceTypeID()+") ";
            sql+=" left join "+ CipherClient.t_d_u()+" u on c.cunit =u.id ";
            // GROUP BY keeps at most one d row per group, so the left join never duplicates a
            // parameter row.
            if(withConfigBtn){sql+="   LEFT JOIN (SELECT group_id,1 as hConfig from dig_cmd  where ctype= 15  GROUP by group_id) d  on d.group_id  =c.group_id ";}

            // extraFilter is raw SQL placed after the parent test and before the sort, so it must
            // start with "and".
            sql+=" where menu_isactive = 1 and (menu_parentid="+parentId+TableID+")"+extraFilter+" order by menu_seq";
            Cursor cs = getDbCursor(sql);
            G.debug("LoadAdapter","LoadAdapter_1-1"+sql);
            ArrayList<StructNote_LiveParam> MenuArray=new ArrayList<>();
            if (cs.getCount()>0){
                G.debug("LoadAdapter","LoadAdapter_1-2");

                StructNote_LiveParam singleItem;
                int i=0;
                while (cs.moveToNext()) {

                    singleItem=new StructNote_LiveParam();
                    singleItem.id=G.to_int(cs.getString(cs.getColumnIndex("id")));
                    // Key numbers the rows from 0 in menu_seq order.
                    singleItem.Key=i++;
                    singleItem.m_cmdgroupid=G.to_int(cs.getString(cs.getColumnIndex("menu_cmdgroupid")));
                    singleItem.m_type=Menutype.values()[G.to_int(cs.getString(cs.getColumnIndex("menu_type")))];
                    singleItem.m_cmdid=G.to_int(cs.getString(cs.getColumnIndex("menu_cmdid")));
                    singleItem.iType=G.to_int(cs.getString(cs.getColumnIndex("itype")));
                    singleItem.m_Name=decryptText(G.to_str(cs.getString(cs.getColumnIndex(G.getMenuNameField()))));
                    singleItem.m_Desc=decryptText(G.to_str(cs.getString(cs.getColumnIndex(G.GetMenuDescField()))));
                    singleItem.cmd_max=G.to_int(cs.getString(cs.getColumnIndex("cmax")));
                    singleItem.cmd_min=G.to_int(cs.getString(cs.getColumnIndex("cmin")));
                    singleItem.decimalp=G.to_int(cs.getString(cs.getColumnIndex("decimalp")));
                    singleItem.cmd_unit=G.to_str(cs.getString(cs.getColumnIndex("unit_name")));
                    singleItem.cmd_unit_sim=G.to_str(cs.getString(cs.getColumnIndex("cunit_symbol")));
                    singleItem.m_live_Default=(G.to_int(cs.getString(cs.getColumnIndex("menu_live_def")))==1);
                    singleItem.cmd_type=Commandtype.values()[G.to_int(cs.getString(cs.getColumnIndex("ctype")))];
                    singleItem.cmd_SubMainType=SubCmdType.values()[G.to_int(cs.getString(cs.getColumnIndex("smain")))];
                    singleItem.menu_image=decryptText(G.to_str(cs.getString(cs.getColumnIndex("menu_image"))));
                    singleItem.menu_enable=(G.to_int(cs.getString(cs.getColumnIndex("menu_enable")))==1);
                    singleItem.hConfig=(G.to_int(cs.getString(cs.getColumnIndex("haveConfig")))==1);
                    singleItem.isProp=(G.to_int(cs.getString(cs.getColumnIndex("isporp"))));
                    MenuArray.add(singleItem);
                }

            }
            G.debug("LoadAdapter","LoadAdapter_1-3");
            cs.close();

            return MenuArray;
        }
        catch (SQLiteException e)
        {
            // The catches run from narrow to wide and end at Throwable, so even Errors end in a
            // reported failure and a null return.
            G.ExceptionHandel(e);

        } catch (RuntimeException e){
            G.ExceptionHandel(e);
        }
        catch (Exception  ex)
        {
            G.ExceptionHandel(ex);

        } catch (Throwable throwable) {

            G.ExceptionHandel(throwable);

        }

        return null;
    }

    /**
     * Returns the active menus under Parenet, and also under tableParent_id when it is above 0,
     * with localized name and description through decryptText; selected mirrors menu_live_def
     * being 1. On any failure it reports and returns null.
     */
    public static ArrayList<StructNote_Menu> GetNods_Menus(int Parenet, int tableParent_id,String extraFilter )
    {
        try
        {

            String TableID="";
            if (tableParent_id>0) {TableID  =" or menu_parentid = "+tableParent_id; }
            Cursor Cs = getDbCursor("Select  " +
                    "m.id ,menu_cmdgroupid, " +
                    "m.menu_name,m.name_en," +
                    "m.desc_en ,menu_desc , " +
                    "menu_live_def,menu_enable    " +
                    "From "+ CipherClient.t_d_m()+" m    " +
                    " where menu_isactive = 1 and (menu_parentid="+Parenet+TableID+")"+extraFilter+" order by menu_seq");

            StructNote_Menu singleItem;

            ArrayList<StructNote_Menu> MenuArray=new ArrayList<>();
            if (Cs.getCount()>0){
                int i=0;
                while (Cs.moveToNext()) {

                    singleItem=new StructNote_Menu();
                    singleItem.id=G.to_int(Cs.getString(Cs.getColumnIndex("id")));
                    singleItem.cmdGroupID=G.to_int(Cs.getString(Cs.getColumnIndex("menu_cmdgroupid")));
                    singleItem.Key=i++;
                    singleItem.name=decryptText(G.to_str(Cs.getString(Cs.getColumnIndex(G.getMenuNameField()))));
                    singleItem.desc=decryptText(G.to_str(Cs.getString(Cs.getColumnIndex(G.GetMenuDescField()))));
                    singleItem.selected =(G.to_int(Cs.getString(Cs.getColumnIndex("menu_live_def")))==1);

                    MenuArray.add(singleItem );
                }
            }
            Cs.close();

            return MenuArray;
        }
        catch (SQLiteException e)
        {
            G.ExceptionHandel(e);

        } catch (RuntimeException e){
            G.ExceptionHandel(e);
        }
        catch (Exception  ex)
        {
            G.ExceptionHandel(ex);
        } catch (Throwable throwable) {
            G.ExceptionHandel(throwable);
        }

        return null;
    }

    /**
     * Returns only rows not yet marked sent (sended=0); Update_All_Send_Log_Dig later marks every
     * row as sent, not just these.
     */
    public static ArrayList<StructNote_Trouble_Log> GetNods_Trouble_log ( )
    {
        Cursor Cs = getDbCursor("select * from "+ CipherClient.t_d_u_l_d()+" where sended=0");
        StructNote_Trouble_Log singleItem;
        ArrayList<StructNote_Trouble_Log> item_List =new ArrayList<>();

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                singleItem=new StructNote_Trouble_Log();
                singleItem.trouble_code = G.to_str(Cs.getString(Cs.getColumnIndex("trouble_code")));
                singleItem.freeze_frame = G.to_str(Cs.getString(Cs.getColumnIndex("freeze_frame")));
                singleItem.digdate = G.to_str(Cs.getString(Cs.getColumnIndex("digdate")));
                singleItem.cmd_rsp = G.to_str(Cs.getString(Cs.getColumnIndex("cmd_rsp")));
                item_List.add(singleItem);
            }
        }
        Cs.close();

        return item_List;
    }

    /**
     * whereExpersion is pasted straight after the table name, so it must start with a space and
     * include "where", or be empty to read every row.
     */
    public static ArrayList<StructNote_CmdLog> GetNods_Cmd_log(String whereExpersion)
    {
        Cursor Cs = getDbCursor("select * from "+ CipherClient.t_d_u_l_c()+whereExpersion);
        StructNote_CmdLog singleItem;
        ArrayList<StructNote_CmdLog> item_List =new ArrayList<>();

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                singleItem=new StructNote_CmdLog();
                singleItem.cmdid = G.to_int(Cs.getString(Cs.getColumnIndex("cmd_id")));
                singleItem.Str_req = G.to_str(Cs.getString(Cs.getColumnIndex("cmd_req")));
                singleItem.Str_resp = G.to_str(Cs.getString(Cs.getColumnIndex("cmd_resp")));
                singleItem.datetime = G.to_str(Cs.getString(Cs.getColumnIndex("cmd_date")));
                singleItem.type = G.to_int(Cs.getString(Cs.getColumnIndex("type")));
                singleItem.eid = G.to_int(Cs.getString(Cs.getColumnIndex("eid")));
                item_List.add(singleItem);
            }
        }
        Cs.close();

        return item_List;
    }


    /**
     * Returns every stored error row with message, local message, date and user id.
     */
    public static ArrayList<StructNote_Error_Log> GetNods_error_log ( ) {
        Cursor Cs = getDbCursor("select * from "+ CipherClient.t_d_u_l_e()+" ");
        StructNote_Error_Log singleItem;
        ArrayList<StructNote_Error_Log> item_List =new ArrayList<>();

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                singleItem=new StructNote_Error_Log();
                singleItem.Error_msg = G.to_str(Cs.getString(Cs.getColumnIndex("Error_msg")));
                singleItem.Error_msg_local = G.to_str(Cs.getString(Cs.getColumnIndex("Error_msg_local")));
                singleItem.errordate = G.to_str(Cs.getString(Cs.getColumnIndex("errordate")));
                singleItem.user_id = G.to_str(Cs.getString(Cs.getColumnIndex("user_id")));
                item_List.add(singleItem);
            }
        }
        Cs.close();

        return item_List;
    }





    /**
     * Returns a new empty list on every call; no query runs.
     */
    public static List<String> CarBrandsList(){return new ArrayList<>();}
    /**
     * Returns the sys_name values for a brand; BrandId is pasted unquoted, so it must be numeric
     * text.
     */
    public static List<String> CarSysyemList(String BrandId){
        List<String> CarBrandsList =new ArrayList<>();

        Cursor Cs = getDbCursor("SELECT sys_name FROM " + CipherClient.t_d_s() + " where sys_brd_id = " + BrandId);

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) { CarBrandsList.add(G.to_str( Cs.getString(Cs.getColumnIndex("sys_name"))));}
        }
        Cs.close();
        return CarBrandsList;
    }





    /**
     * The first entry is a placeholder built from the rc_no_data string with an empty value, so
     * index 0 is never a real prop. G.currentactivity must be set for getString to work.
     */
    public static ArrayList<StructNote_UnitProp> GetSpinnerUnitPropList(int BrandId){
        ArrayList<StructNote_UnitProp> listProp =new ArrayList<>();

        Cursor Cs = getDbCursor("SELECT  pname,value FROM  " + CipherClient.t_d_p() + " where unitid = " + BrandId);
        listProp.add(new StructNote_UnitProp(G.currentactivity.getString(R.string.rc_no_data),""));
        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                listProp.add(new StructNote_UnitProp( Cs.getString(Cs.getColumnIndex("pname")),Cs.getString(Cs.getColumnIndex("value"))));

            }
        }
        Cs.close();
        return listProp;
    }
    /**
     * Lists the children of parentId in dig_menu as name and group-id pairs, with no placeholder
     * entry; names come from menu_name through decryptText, not from the localized column.
     */
    public static ArrayList<StructNote_UnitProp> GetSpinnerSubCommand(int parentId){
        ArrayList<StructNote_UnitProp> listProp =new ArrayList<>();

        Cursor Cs = getDbCursor("SELECT menu_cmdgroupid AS value, menu_name    AS pname from dig_menu d WHERE  menu_parentid =" + parentId);
        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                listProp.add(new StructNote_UnitProp(  decryptText(Cs.getString(Cs.getColumnIndex("pname"))),Cs.getString(Cs.getColumnIndex("value"))));

            }
        }
        Cs.close();
        return listProp;
    }

    /**
     * Starts with the rc_no_data placeholder and then adds each command's cdesc for the group and
     * device types, passed through G.String_Enc and then G.getStringResByName. where is raw SQL
     * that must be empty or start with "and".
     */
    public static List<String> ConfigItemList(int group_id,String where){
        List<String> SensorsList =new ArrayList<>();

        Cursor Cs = getDbCursor("SELECT cdesc FROM " + CipherClient.t_d_c() + " where did in ("+ G.GetDeviceTypeID()+")  and group_id = "+group_id+where);
        SensorsList.add(G.currentactivity.getString(R.string.rc_no_data));
        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {SensorsList.add(G.getStringResByName(G.String_Enc(G.to_str(Cs.getString(Cs.getColumnIndex("cdesc"))),false)));}
        }
        Cs.close();
        return SensorsList;
    }

    /**
     * Copies registration id, registration code, phone and invoice number from the version table
     * into G fields; if several rows exist, the last one wins. The null-database test only shows a
     * toast, and the query still runs.
     */
    public static void FillUserInfo(){
        if (G.database == null) {
            G.makeToast("NULL DB");
        }
        Cursor Cs = getDbCursor("SELECT vrs_regid,vrs_regcode,vrs_phone,vrs_invoiceno FROM " + CipherClient.t_d_v());
        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                G.RegCode =G.to_str(Cs.getString(Cs.getColumnIndex("vrs_regcode")));
                G.USer_ID=G.to_int( Cs.getString(Cs.getColumnIndex("vrs_regid")));
                G.Phone=Cs.getString(Cs.getColumnIndex("vrs_phone"));
                G.OrderId=G.to_int(Cs.getString(Cs.getColumnIndex("vrs_invoiceno")));
            }
        }
        Cs.close();
    }

    /**
     * Returns 0 when there is no row or when any exception, including one from a null cursor, is
     * reported.
     */
    public static int getDBVersion(){
        if (G.database == null) {
            G.makeToast("NULL DB");
        }
        int _Version=0;
        try {
            Cursor Cs = getDbCursor("SELECT vrs_db FROM " + CipherClient.t_d_v());

            if (Cs.getCount()>0){
                while (Cs.moveToNext()) {
                    _Version=G.to_int( Cs.getString(Cs.getColumnIndex("vrs_db")));
                }
            }
            Cs.close();
        }
        catch (Exception e)
        {
            G.ExceptionHandel(e);
        }
        return _Version;
    }





    /**
     * Sets G.un.eid before anything else, then copies the ECU's row from the view named by
     * CipherClient.view_e() into G.un. If no row matches, every other G.un field keeps the
     * previous ECU's value. typew, dw and wc are trimmed directly, so those columns must not be
     * NULL.
     */
    public static void Fill_EC_INFO(int eid){
        G.un.eid=eid;
        if (G.database == null) {
            G.makeToast("NULL DB");
        }
        Cursor Cs = getDbCursor("SELECT * FROM " +CipherClient.view_e()+ " where id ="+eid);
        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                G.un.d =G.to_str(Cs.getString(Cs.getColumnIndex("d")));
                G.un.c =G.to_int(Cs.getString(Cs.getColumnIndex("c")));
                G.un.type=G.to_int(Cs.getString(Cs.getColumnIndex("type")));
                G.un.typeW =Cs.getString(Cs.getColumnIndex("typew")).trim();
                G.un.dw =Cs.getString(Cs.getColumnIndex("dw")).trim();
                G.un.p=G.to_int(Cs.getString(Cs.getColumnIndex("p")));
                G.un.wt=G.to_int(Cs.getString(Cs.getColumnIndex("wt")));
                G.un.wc=Cs.getString(Cs.getColumnIndex("wc")).trim();
                G.un.t74  =G.to_int(Cs.getString(Cs.getColumnIndex("t74")));
                G.un.t65  =G.to_int(Cs.getString(Cs.getColumnIndex("t65")));
                G.un.Sou  =G.to_int(Cs.getString(Cs.getColumnIndex("s")));
                G.un.baudType=G.to_int(Cs.getString(Cs.getColumnIndex("baudtype")));
                // The BR and IT entries and the raw attribute are set only when attribute is not
                // NULL; otherwise baud rate, init tries and attribute keep their previous values.
                if (Cs.getString(Cs.getColumnIndex("attribute"))!=null) {
                    G.un.baudRate =G.GetIntFormBracket(Cs.getString(Cs.getColumnIndex("attribute")),"BR");
                    G.un.initTry =G.GetIntFormBracket(Cs.getString(Cs.getColumnIndex("attribute")),"IT");
                    G.un.attribute =Cs.getString(Cs.getColumnIndex("attribute"));
                }
            }
            G.debug("devlog_eid","eid= "+G.un.eid+" c="+G.un.c+"d="+ G.un.d);
        }
        Cs.close();


    }

    /**
     * Returns the stored position for cmd, or stores and returns 1 when the command has not been
     * seen before.
     */
    private static int GetMadCounterIndex(String cmd)
    {
        int cmdIndex=1;
        if(mapMakDataUseCounter.get(cmd)!=null)
        {
            cmdIndex=mapMakDataUseCounter.get(cmd);
        }
        else {mapMakDataUseCounter.put(cmd,cmdIndex); }
        return cmdIndex;

    }

    /**
     * Looks up a stored response for cmd in the t_d_m_d table. For the listed read types the
     * command's counter picks which matching row to return, so repeated calls go through
     * successive rows; other types always use the first row. Matching falls back from exact
     * command and eid, to the first two characters of the command, to exact command with any eid.
     * On a hit, the counter moves to position plus one.
     */
    public static String getMakData(int eid,String cmd, Commandtype Ctype,int cmdID) {

        String Rsp = "";
        int cmdIndex=1;

        try {

            // A request whose G.RSP form starts with "3482" gets the fixed reply "7402" at once,
            // with no lookup, no counter change and no sleep.
            if (G.RSP(cmd).startsWith("3482"))
            {
                G.debug("devlog_mak_cmd", cmd + " id= " + cmdIndex + " eid = " + eid + " rsp:" + "7402");
                return "7402";
            }

            if (Ctype == Commandtype.cmd_Param_2 || Ctype == Commandtype.cmd_AllDecimal_13 || Ctype == Commandtype.cmd_ReadHex_12 || Ctype == Commandtype.cmd_ReadAlphabetWithIndex_33 || Ctype == Commandtype.cmd_SingleDecimal_28 || Ctype == Commandtype.cmd_PramReplaceText_11 || Ctype == Commandtype.cmd_ReadChar_09) {
                cmdIndex=GetMadCounterIndex(cmd);
            }

            String Eexp = "";

            // Commands containing "AT" are looked up without the eid condition, so one stored row
            // serves every ECU.
            if (!cmd.contains("AT")) {
                Eexp = " and eid= " + eid;
            }

            // LIMIT takes offset then count, so position 3 gives "LIMIT 2,1", the third matching
            // row. For example, with three rows stored for a command, calls one to three return
            // them in order and the counter reaches 4; the fourth call finds nothing at offset 3,
            // falls back to offset 0, and stores 2, so the sequence starts over.
            String query = "SELECT rsp from " + CipherClient.t_d_m_d() + " t  WHERE    replace(cmd,' ','') = '" + G.RSP(cmd) + "' " + Eexp + "  LIMIT  " + (cmdIndex - 1) + ",1";
            Cursor cursor = getDbCursor(query);

            // The two-character fallback runs only for commands longer than two characters, and it
            // always takes the first row and resets the position to 1.
            if (cursor.getCount() == 0 && G.RSP(cmd).length() > 2) {
                cursor.close();
                query = "SELECT rsp from " + CipherClient.t_d_m_d() + " t  WHERE   replace(cmd,' ','')   = '" + G.RSP(cmd).substring(0, 2) + "' " + Eexp + "  LIMIT  " + 0 + ",1";
                cursor = getDbCursor(query);
                cmdIndex = 1;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                query = "SELECT rsp from " + CipherClient.t_d_m_d() + " t  WHERE   replace(cmd,' ','')   = '" + G.RSP(cmd) + "'   LIMIT  " + 0 + ",1";
                cursor = getDbCursor(query);
                cmdIndex = 1;
            }


            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The stored rsp goes through G.String_ASE with false, and each pair of spaces
                    // becomes one, so four spaces become two.
                    Rsp = G.to_str(G.String_ASE(cursor.getString(cursor.getColumnIndex("rsp")),false)).replace("  "," ");
                    G.debug("devlog_mak_cmd", cmd + " id= " + cmdIndex + " eid = " + eid + " rsp:" + Rsp);
                    G.AddCmdLog(cmdID,cmd,Rsp,2);
                    cmdIndex++;

                    mapMakDataUseCounter.put(cmd,cmdIndex);
                }
            } else {
                // An AT command with no stored row answers "OK" and resets its counter to 1; any
                // other miss returns "" and leaves the counter unchanged.
                if (cmd.contains("AT")) {
                    Rsp = "OK";
                    G.AddCmdLog(cmdID,cmd,Rsp,2);
                    mapMakDataUseCounter.put(cmd,1);
                    G.debug("devlog_mak_cmd", cmd + " id= " + cmdIndex + " eid = " + eid + " rsp:" + Rsp);
                } else
                    {G.debug("devlog_mak_cmd", cmd + " id= " + cmdIndex + " eid = " + eid + " rsp: NOT FOUNT CMD");}
            }
            cursor.close();
            // The optional pause G.pc.makeSleep, in milliseconds, applies after every lookup, hit
            // or miss; being interrupted during it returns "" even when a response was found.
            if(G.pc.makeSleep>0) {
                Thread.sleep(G.pc.makeSleep);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "";
        }

        return Rsp;
    }

    /**
     * Sets G.USer_ID, G.OrderId and G.RegCode first, then writes invoice number, creditAmount
     * (into vrs_mail), phone, registration code and user id to every row of the version table. The
     * G fields stay changed even if the write fails.
     */
    public static void UpdateCarInfo(String SysId, String SysName, String CarId, String OrderId, String creditAmount, String Phone, String RegCode, int UserID)
    {
        try {
            G.USer_ID=UserID;
            G.OrderId=G.to_int( OrderId);
            G.RegCode=RegCode;
            execSQL("update "+ CipherClient.t_d_v()+" set  " +
                    "  vrs_invoiceno = "+S(OrderId)+", " +
                    "vrs_mail = "+S(creditAmount)+", " +
                    "vrs_phone ="+S(Phone)+" , " +
                    "vrs_regcode ="+S(RegCode)+", " +
                    "vrs_regid ="+UserID+" " );
        }
        catch (Exception e)
        {
            G.ExceptionHandel(e);
        }
    }

    /**
     * Adds an error row with the current G.getDate() time; when G.database is null the insert is
     * skipped, and any exception is only printed.
     */
    public static void Insert_log_error(String Error_msg_local,String Error_msg,String UCode  ){
        try{

            String sql="INSERT INTO "+ CipherClient.t_d_u_l_e()+" ";
            sql+="(Error_msg_local,Error_msg,errordate) ";
            sql+="VALUES ("+ S(Error_msg_local)+" ," + S(Error_msg) + "," + S(G.getDate())+")";
            if (G.database != null) {
                execSQL(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Every value, including ids and type, is written as quoted text, with the current ECU's
     * G.un.eid and G.USer_ID added; failures are only printed.
     */
    public static void Insert_log_cmd(int CmdId,String RequestStr,String ResponseStr,String Datetime,int type,String appVersion){
        try{
            String sql=" INSERT INTO "+ CipherClient.t_d_u_l_c()+"";
            sql+="( cmd_id, cmd_req, cmd_resp, cmd_date, type, eid, uid,app_version) ";
            sql+= " VALUES ('"+CmdId+"','"+fix(""+RequestStr)+"','"+fix(""+ResponseStr)+"','"+fix(""+Datetime)+"','"+type+"','"+G.un.eid+"','"+G.USer_ID+"','"+fix(""+appVersion)+"')";
            execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a file row dated with CalendarTool.getCurrentSolarDate() and returns Get_Max_ID of
     * the table, which is the new row's id as long as ids are assigned in rising order; any
     * exception gives 0.
     */
    public static int Insert_mtsf_cmd(int mtsId,String FName,String FDesc,String FChange ,String FInfo){
        try{
            String date=CalendarTool.getCurrentSolarDate();
            String sql=" INSERT INTO "+ CipherClient.t_m_sf()+"(mtsid, file_name, file_desc, file_change, file_info, file_date) ";
            sql+= " VALUES ('"+mtsId+"','"+fix(""+FName)+"','"+fix(""+FDesc)+"','"+fix(""+FChange)+"','"+fix(""+FInfo)+"','"+date+"')";
            execSQL(sql);
            int id=LocalDataBase.Get_Max_ID( CipherClient.t_m_sf());

            return id;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * New diagnosis log rows start with sended 0, so GetNods_Trouble_log picks them up until
     * Update_All_Send_Log_Dig runs.
     */
    public static void Insert_log_dig(String Trcode,String Freeze_frame,String CmdRsp)
    {
        String sql="INSERT INTO "+ CipherClient.t_d_u_l_d()+" ";
        sql+="(trouble_code,freeze_frame,cmd_rsp,uid,digdate,sended) ";
        sql+="VALUES ("+ S(Trcode)+" ," + S(Freeze_frame) + "," + S(CmdRsp) +","+G.USer_ID+"," + S(G.getDate()) +","+0+")";
        execSQL(sql);
    }
    /**
     * Marks every diagnosis row as sent, including rows added after the last GetNods_Trouble_log
     * read.
     */
    public static void Update_All_Send_Log_Dig()
    {
        String sql="update "+ CipherClient.t_d_u_l_d()+" set sended =1" ;
        execSQL(sql);
    }
    public static void Delete_All_Send_Error()
    {
        String sql=" delete from "+ CipherClient.t_d_u_l_e()+"";
        execSQL(sql);
    }
    public static void Delete_All_cmd_local_log()
    {
        String sql=" delete from "+ CipherClient.t_d_u_l_c()+"";
        execSQL(sql);
    }
    /**
     * The enum constant's name is used as the column name and the date is pasted inside quotes;
     * every row of the version table is updated, and failures are only printed.
     */
    public static void Update_LocalDb_Version(verFeild Version_Feild,String Version_date)
    {
        try
        {
            String sql="update "+ CipherClient.t_d_v()+" set  ";
            sql+= Version_Feild.name()+"='"+Version_date+"'";
            execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the cmd_Param_2 commands of one ECU as Response objects with id and description
     * through G.String_ASE; Extra is raw SQL that must be empty or start with "and".
     */
    public static ArrayList<Response> getParametersList(int activeEId,String Extra){
        ArrayList<Response> parameters =new ArrayList<>();
        Cursor Cs = getDbCursor("SELECT id,cdesc FROM " + CipherClient.t_d_c() + " where  ctype  = "+ Commandtype.cmd_Param_2.ordinal() + " and eid= "+activeEId+Extra);

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                Response singlePR=new Response();
                singlePR.cmd_id=G.to_int( Cs.getString(Cs.getColumnIndex("id")));
                singlePR.cmdText=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cdesc"))),false);
                parameters.add(singlePR);
            }
        }
        Cs.close();
        return  parameters;
    }

    /**
     * Returns the display configuration rows of one ECU, joined to their command's description and
     * group; a pindex below 0 returns every slot. The left join keeps rows whose cid matches no
     * command, with cdesc and group_id read as null.
     */
    public static Headup[] GetHeadUpConfig(int eid, int pindex ){
        String Extra="";
        if (pindex>=0) {Extra=" and pindex =" + pindex + "";}
        Cursor Cs = getDbCursor("SELECT a.*,b.cdesc,b.group_id FROM " + CipherClient.hud() + "  a "+
                "left join  " + CipherClient.t_d_c() + "  b "+
                " on  a.cid = b.id  "+
                "where  a.eid  = "+eid+""+Extra+"");
        // The array is sized from the row count before iterating, so each row fills one slot in
        // cursor order.
        Headup[] pr=new Headup[Cs.getCount()];

        if (pr.length>0){
            int i=0;
            while (Cs.moveToNext()) {
                pr[i]=new Headup();
                pr[i].id=G.to_int( Cs.getString(Cs.getColumnIndex("id")));
                pr[i].eid=G.to_int( Cs.getString(Cs.getColumnIndex("eid")));
                pr[i].pindex=G.to_int( Cs.getString(Cs.getColumnIndex("pindex")));
                pr[i].cid=G.to_int( Cs.getString(Cs.getColumnIndex("cid")));
                pr[i].show=G.to_int( Cs.getString(Cs.getColumnIndex("show")));
                pr[i].size=G.to_int( Cs.getString(Cs.getColumnIndex("size")));
                pr[i].color=G.to_int( Cs.getString(Cs.getColumnIndex("color")));
                pr[i].group_id=G.to_int( Cs.getString(Cs.getColumnIndex("group_id")));
                pr[i].desc=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cdesc"))),false);
                i++;
            }
        }
        Cs.close();
        return pr;
    }

    /**
     * Turns a comma-separated group list into an IN filter and passes -1 so the single-group test
     * is skipped.
     */
    public static  ArrayList  get_CmdArrayList(String id_list, String Extra) {return  get_CmdArrayList(-1," and group_id  in("+id_list+")"+Extra);}
    /**
     * Builds Request objects from the "vi_" view of the command table for the current device
     * types, ordered by cseq; a group_id above -1 limits the result to that group. Each row needs
     * the view's extra columns unit_sim, unitid, isporp and format. Props are loaded only when
     * isporp is above 0.
     */
    public static  ArrayList  get_CmdArrayList(int group_id, String Extra ) {
        String groupidefit="";
        if (group_id>-1) {groupidefit  ="and group_id   ="+group_id+""; }

        ArrayList CmdArrayList =new ArrayList();
        Cursor Cs = getDbCursor("Select  * from vi_"+ CipherClient.t_d_c()+"  where did in ("+ G.GetDeviceTypeID()+") "+groupidefit+Extra+" order by cseq");

        if (Cs.getCount()>0){

            while (Cs.moveToNext()) {
                Request singleCmd=new Request();
                singleCmd.cmd_id=G.to_int( Cs.getString(Cs.getColumnIndex("id")));
                // ctype goes through Integer.parseInt, so a NULL or non-numeric value throws
                // NumberFormatException out of this method, unlike the other numeric columns.
                singleCmd.cmd_type= Commandtype.values()[Integer.parseInt(Cs.getString(Cs.getColumnIndex("ctype")))];
                singleCmd.cmd_SMain= SubCmdType.values()[G.to_int(Cs.getString(Cs.getColumnIndex("smain")))];
                singleCmd.cmd_group_id =G.to_int( Cs.getString(Cs.getColumnIndex("group_id")));
                singleCmd.cmd_try_num=G.to_int( Cs.getString(Cs.getColumnIndex("ctrynum")));
                // The original try count is kept separately, so code that uses up cmd_try_num can
                // restore it.
                singleCmd.cmd_try_num_main=singleCmd.cmd_try_num;
                singleCmd.cmd_text=FixStrCmd(G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cmdtext"))),false));
                singleCmd.cmd_header=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cheader"))),false);
                singleCmd.cmd_formula=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cformula"))),false);
                singleCmd.cmd_Desc=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cdesc"))),false);
                singleCmd.cmd_resp=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cresp"))),false);
                singleCmd.cmd_min=G.to_int( Cs.getString(Cs.getColumnIndex("cmin")));

                singleCmd.cmd_max=G.to_int( Cs.getString(Cs.getColumnIndex("cmax")));
                singleCmd.cmd_unit=G.to_str( Cs.getString(Cs.getColumnIndex("cunit")));
                singleCmd.cmd_unit_sim=G.to_str( Cs.getString(Cs.getColumnIndex("unit_sim")));
                singleCmd.cmd_seq=G.to_int( Cs.getString(Cs.getColumnIndex("cseq")));
                // FixTiming returns 50 for cmd_ReInit_Communication and otherwise parses
                // ctimewait, so that column must be numeric for every other type.
                singleCmd.cmd_time_delay=FixTiming( Cs.getString(Cs.getColumnIndex("ctimewait")),singleCmd.cmd_type);
                singleCmd.cmd_decmin=G.to_int( Cs.getString(Cs.getColumnIndex("decimalp")));
                singleCmd.unitid=G.to_int( Cs.getString(Cs.getColumnIndex("unitid")));
                singleCmd.isporp=G.to_int( Cs.getString(Cs.getColumnIndex("isporp")));
                singleCmd.iType=G.to_int( Cs.getString(Cs.getColumnIndex("itype")));

                // The format text is processed three times: DTD gives the device delay, "MTLINE"
                // anywhere sets MultiLine, and the whole text is kept as Attribute.
                singleCmd.deviceTimeDelay=G.GetIntFormBracket(G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("format"))),false),"DTD");
                singleCmd.MultiLine=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("format"))),false).contains("MTLINE");
                singleCmd.Attribute=G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("format"))),false);
                if (singleCmd.isporp>0) {singleCmd.cmd_proplist=get_CmdPropList(singleCmd.unitid,"");}
                CmdArrayList.add(singleCmd);
                G.debug(singleCmd.cmd_id+":"+singleCmd.cmd_Desc,"cmd_Desc_Count");


            }

        }
        Cs.close();

        return CmdArrayList;
    }

    /**
     * Self-joins the menu table: c is a menu of type 3 and m a menu it pairs with. With no eid_a,
     * m lies under parent and c shares m's eid; otherwise m is one of the ids in eid_a and c is a
     * child of m or of m's master. UnitName is c's localized name, a space, then m's.
     */
    public static ArrayList get_EcuHChecklist(int parent,String eid_a,boolean getEachfirst){

        ArrayList<SNote_HealthCheck> ItemMenu = new ArrayList<SNote_HealthCheck>();

        String id="";
        if(eid_a==null || eid_a.isEmpty())
        { id=" and m.eid =c.eid and m.menu_parentid="+parent;}else
        {  id=" and (c.menu_parentid = m.id  or c.menu_parentid=m.menu_master) and   m.id in ("+eid_a+")";}

        Cursor cursor = getDbCursor(
                "Select  " +
                        "  m.menu_parentid, " +
                        "m.id as mid,m.eid," +
                        "c."+G.getMenuNameField()+" as m1, " +
                        "m."+G.getMenuNameField()+" as m2," +
                        "m.menu_cmdgroupid  as init_gid," +
                        "c.menu_cmdgroupid as dtc_gid  from  "+ CipherClient.t_d_m()+" m , "+ CipherClient.t_d_m()+" c   " +
                        "where " +
                        "c.menu_type=3  " +
                        ""+id+" order by m.eid");
        if (cursor.getCount()>0) {

            SNote_HealthCheck NewItem;

            while (cursor.moveToNext()) {

                NewItem = new SNote_HealthCheck();
                NewItem.eid =G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                NewItem.mid = G.to_int(cursor.getString(cursor.getColumnIndex("mid")));
                NewItem.eid = G.to_int(cursor.getString(cursor.getColumnIndex("eid")));
                NewItem.init_gid = G.to_int(cursor.getString(cursor.getColumnIndex("init_gid")));
                NewItem.dtc_gid = G.to_int(cursor.getString(cursor.getColumnIndex("dtc_gid")));
                NewItem.UnitName=decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("m1"))))+" "+decryptText(G.to_str(cursor.getString(cursor.getColumnIndex("m2"))));
                NewItem.parentId=cursor.getString(cursor.getColumnIndex("menu_parentid"));

                // When getEachfirst is set and the row's parent menu has type
                // menu_add_allTo_HCheck, the parent's children are expanded by a recursive call
                // with getEachfirst false, which stops further expansion, and merged without
                // repeating any mid.
                if(getMenuValue(NewItem.parentId,"menu_type",false).equals(""+ Menutype.menu_add_allTo_HCheck.ordinal())&&getEachfirst) {
                    // The recursive call passes parent 0 with the comma-joined child ids, so it
                    // takes the eid_a branch; if the parent has no children the id list is "" and
                    // the parent test applies instead.
                    addUniqueHCheckNodes(ItemMenu, get_EcuHChecklist(0,get_value_ArrayStr(CipherClient.t_d_m(),"id","menu_parentid ="+NewItem.parentId),false));
                }else
                {
                    ItemMenu.add(NewItem);
                }
            }
        }
        cursor.close();
        return ItemMenu;
    }

    /**
     * Lists the ECU's commands flagged autos=1 together with their info-type id and the type's
     * name column, the type's name passing through G.String_Enc with false.
     */
    public static ArrayList<SNote_CmdTypeInfo> get_Cmd_TypeInfo(int eid)  {

        ArrayList<SNote_CmdTypeInfo> ItemMenu = new ArrayList<>();
        SNote_CmdTypeInfo NewItem;

        Cursor cursor = getDbCursor(
                "SELECT t.id as cInfoTypeId ,  c.id, c.group_id,t.pname FROM  "+ CipherClient.t_d_c()+" AS c  " +
                        "INNER JOIN "+ CipherClient.t_d_c_type()+" t ON t.id = c.itype  " +
                        "WHERE     (c.eid =  "+eid+")" +
                        " and autos =1");

        if (cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                NewItem = new SNote_CmdTypeInfo(
                        cursor.getString(cursor.getColumnIndex("id"))
                        , cursor.getString(cursor.getColumnIndex("group_id"))
                        , cursor.getString(cursor.getColumnIndex("cInfoTypeId"))
                        , G.String_Enc(cursor.getString(cursor.getColumnIndex(getPropFieldName())),false));
                ItemMenu.add(NewItem);

            }
        }
        cursor.close();

        return ItemMenu;
    }
    /**
     * Adding one node at a time means duplicates within newNodes are also dropped, since the
     * target list grows as it goes.
     */
    private static void addUniqueHCheckNodes(ArrayList<SNote_HealthCheck> nodes,ArrayList<SNote_HealthCheck> newNodes)
    {
        for (SNote_HealthCheck node:newNodes) {
            addUniqueHCheckNode(nodes,node);
        }
    }
    /**
     * A node is added only when no node already in the list has the same mid.
     */
    private static boolean addUniqueHCheckNode(ArrayList<SNote_HealthCheck> nodes,SNote_HealthCheck srcNode)
    {
        for ( SNote_HealthCheck node:nodes ) {
            if (node.mid==srcNode.mid) return false;
        }
        nodes.add(srcNode);
        return false;
    }

    /**
     * Always returns 50 for cmd_ReInit_Communication, whatever is stored; any other type parses
     * the stored text.
     */
    private static Long FixTiming(String timing_ampvalue, Commandtype type)
    {
        if (type == Commandtype.cmd_ReInit_Communication) {return (long)50;}
        return Long.valueOf(timing_ampvalue);
    }
    /**
     * Only under G.un.IsCanProtocol(): replaces the CipherClient.TDCode() placeholder with G.un.d
     * and TSCode() with G.un.getSou(). With extended addressing, a command containing at_FCSD() is
     * rebuilt as at_FCSD() + G.un.dw + the rest with spaces removed, and EXTNCode() is replaced
     * with G.un.dw. Any other protocol returns the text unchanged.
     */
    private static String FixStrCmd(String Str)
    {
        if (G.un.IsCanProtocol()) {
            Str = Str.replace(CipherClient.TDCode(), "" + G.un.d).replace(CipherClient.TSCode(), "" + G.un.getSou());
            if (G.un.IsCANExtendedAddress()) {
                String SDic = G.replSpc(Str);
                if (SDic.contains(G.replSpc(CipherClient.at_FCSD()))){
                    Str = CipherClient.at_FCSD() + G.un.dw + SDic.replace(CipherClient.at_FCSD(), "");}
                Str = Str.replace(CipherClient.EXTNCode(), "" + G.un.dw);
            }
        }
        return Str;
    }
    /**
     * Returns the prop rows of a unit as CmdPropItem objects with id, both names and an integer
     * value; Extra is raw SQL that must be empty or start with "and".
     */
    public static ArrayList get_CmdPropList(int unitId, String Extra ){
        ArrayList PropList=new ArrayList();

        Cursor cursor= getDbCursor("Select * From "+ CipherClient.t_d_p()+" where unitid   ="+unitId+Extra);
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                CmdPropItem prop=new CmdPropItem();
                prop.id=G.to_int( cursor.getString(cursor.getColumnIndex("id")));
                prop.pname=G.to_str( cursor.getString(cursor.getColumnIndex("pname")));
                prop.ename=  G.to_str( cursor.getString(cursor.getColumnIndex("ename")));
                prop.value  =G.to_int( cursor.getString(cursor.getColumnIndex("value")));
                PropList.add(prop);
            }
        }
        cursor.close();
        return PropList;
    }


    /**
     * Finds the prop of unit unitId whose value equals the given text and returns its localized
     * name, or "" when none exists.
     */
    public static  String  get_propName(int unitId, String value )
    {
        return Get_value_with_in(CipherClient.t_d_p(), LocalDataBase.getPropFieldName(), "value",value," and unitid ="+unitId+"");
    }
    public static  String  get_propName( int id)  {return LocalDataBase.Get_value_with_in(CipherClient.t_d_p(), getPropFieldName(), "id",""+id,"");}
    /**
     * The RTL setting picks the pname and pdesc columns, and otherwise ename and edesc.
     */
    private static  String  getPropFieldName(){return  (G.pc.isLocateRTL?"pname":"ename");}
    private static  String  getPropFieldDesc(){return  (G.pc.isLocateRTL?"pdesc":"edesc");}




    /**
     * Deletes every row of the local trouble log, sent or not.
     */
    public static void  ClearLocalTroubleCode(){execSQL(" delete from "+ CipherClient.t_d_u_l_d());}

    /**
     * Returns menu_id's command group when that group has a ctype 1 command, otherwise 0; if
     * several such commands exist, each row repeats the same group id.
     */
    public static int getParentInitGroupId(int menu_id) {


        String query="Select group_id From "+ CipherClient.t_d_c()+" , "+ CipherClient.t_d_m()+" " +
                "where ctype=1 and "+ CipherClient.t_d_c()+".group_id = "+ CipherClient.t_d_m()+".menu_cmdgroupid" +
                " and "+ CipherClient.t_d_m()+".id="+menu_id;

        Cursor Cs = getDbCursor(query);
        int GroupID=0;

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                GroupID =G.to_int(Cs.getString(Cs.getColumnIndex("group_id")));


            }
        }

        Cs.close();
        return GroupID;
    }

    /**
     * Returns the command group of the first type-1 menu for eid, in whatever order SQLite gives,
     * or 0.
     */
    public static int getEcuInitGroupId(int eid )
    {
        Cursor Cs = getDbCursor("Select  menu_cmdgroupid From "+ CipherClient.t_d_m()+"  where  menu_type=1 and eid = "+eid+"  LIMIT 1");
        int GroupID=0;

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                GroupID =G.to_int(Cs.getString(Cs.getColumnIndex("menu_cmdgroupid")));
            }
        }
        Cs.close();
        return GroupID;
    }

    /**
     * True when any command text in the group, after G.String_ASE and G.RSP, contains
     * G.RSP(StrCmd); the loop keeps scanning after a hit, so the cost is the whole group.
     */
    public static boolean  getHaveCommand(int groupId,String StrCmd){
        Cursor Cs = getDbCursor("Select  cmdtext From "+ CipherClient.t_d_c()+"  where group_id = "+groupId);

        boolean Rsult=false;

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                if (G.RSP(G.String_ASE(Cs.getString(0),false)).contains(G.RSP(StrCmd))) {Rsult = true;}
            }
        }

        Cs.close();
        return Rsult;
    }

    /**
     * Returns groupId itself when the group has a cmd_Stop_Communication_20 command, and 0
     * otherwise.
     */
    public static int getHaveCloseSession(int groupId){
        Cursor Cs = getDbCursor("Select  group_id From "+ CipherClient.t_d_c()+" where  ctype = "+Commandtype.cmd_Stop_Communication_20.ordinal()+" and group_id = "+groupId+"");

        int groupNext=0;

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {

                groupNext =G.to_int(Cs.getString(Cs.getColumnIndex("group_id")));


            }
        }
        Cs.close();
        return groupNext;
    }

    /**
     * Returns ctimewait of the command of that type in the group, the last row winning, or 0 when
     * there is none.
     */
    public static int getCmdTiming(int groupid,Commandtype type )
    {
        Cursor Cs = getDbCursor("Select ctimewait From "+ CipherClient.t_d_c()+" where group_id =  "+groupid+" and ctype =  "+type.ordinal());
        int timewait =0;

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                timewait=G.to_int(Cs.getString(Cs.getColumnIndex("ctimewait")));
            }
        }

        Cs.close();
        return timewait;
    }

    /**
     * A null config is ignored; otherwise the row with config.id is removed.
     */
    public static void deleteHeadConfig(Headup config){
        if (config!=null){ execSQL(" delete from "+ CipherClient.hud()+" where id = " + config.id);}
    }

    /**
     * If any row exists for the same eid and pindex, the row whose id is config.id is updated, so
     * that id must be the existing row's; otherwise a new row is inserted. A negative pindex makes
     * the existence check cover every slot of the eid.
     */
    public static void SaveHeadConfig(Headup config){

        if (GetHeadUpConfig(config.eid,config.pindex).length>0) {
            execSQL(
                    " update " + CipherClient.hud() + " set " +
                            " eid = '" + config.eid + "',"+
                            " pindex = '" + config.pindex + "',"+
                            " cid = '" + config.cid + "',"+
                            " show = '" + config.show + "',"+
                            " size = '" + config.size + "',"+
                            " color = '" + config.color + "'"+
                            " where id = " + config.id);
        }
        else
        {
            String qu=" Insert into  " + CipherClient.hud();
            qu+="  (eid,pindex,cid,show,size,color) VALUES ("+
                    " '" + config.eid + "'," +
                    " '" + config.pindex + "'," +
                    " '" + config.cid + "'," +
                    " '" + config.show + "'," +
                    " '" + config.size + "'," +
                    " '" + config.color +
                    "')";
            execSQL(qu);
        }
    }

    /**
     * Returns the first cdesc by cseq among commands of the listed ctypes in the group, through
     * G.String_ASE. The WHERE clause names dig_cmd directly, so the table from CipherClient.t_d_c
     * must be reachable by that name.
     */
    public static String GetMagFromGroup(int groupid,String ctypeStr)
    {
        Cursor Cs = getDbCursor("Select  cdesc From "+ CipherClient.t_d_c()+" where  dig_cmd.ctype in ("+ctypeStr+") and dig_cmd.group_id  =" + groupid + " order by cseq LIMIT 1");
        String Info ="";
        if (Cs.getCount()>0){

            while (Cs.moveToNext()) {
                Info =G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex("cdesc"))),false);

            }
        }
        Cs.close();
        return Info;
    }
    /**
     * ContentStr serves both as the selected expression and as the column looked up by name, so it
     * must be a plain column name; filter must start with "and", and group_id may be a comma list.
     */
    public static String GetValueFromGroupWithFilter(String group_id,String ContentStr,String filter)
    {
        Cursor Cs = getDbCursor("Select  "+ContentStr+" From "+ CipherClient.t_d_c()+" where 1=1 "+filter+" and dig_cmd.group_id  in (" + group_id + ") order by cseq LIMIT 1");

        String value ="";
        if (Cs.getCount()>0){

            while (Cs.moveToNext()) {
                value =G.String_ASE(G.to_str( Cs.getString(Cs.getColumnIndex(ContentStr))),false);
            }
        }
        Cs.close();
        return value;
    }

    /**
     * Integer twin of GetValueFromGroupWithFilter with the same rules; no row gives 0.
     */
    public static int GetValueFromGroupWithFilterInt(String group_id,String ContentStr,String filter)
    {
        Cursor Cs = getDbCursor("Select  "+ContentStr+" From "+ CipherClient.t_d_c()+" where 1=1 "+filter+" and dig_cmd.group_id  in(" + group_id + ") order by cseq LIMIT 1");

        int value =0;
        if (Cs.getCount()>0){

            while (Cs.moveToNext()) {
                value =G.to_int( Cs.getString(  Cs.getColumnIndex(ContentStr)));
            }
        }
        Cs.close();
        return value;
    }


    /**
     * Returns the first command id by cseq with a non-empty formula among the listed types and
     * groups; haveData also requires a non-zero cmax or Cmin or a cunit above 0. No match gives 0.
     */
    public static int GetCmdIdFromGroup(String group_id,String type , boolean haveData ){
        String extra="";
        if (haveData){ extra=" and (cmax <> 0 or Cmin <>0 or cunit>0 ) ";}
        Cursor Cs = getDbCursor("Select  id From "+ CipherClient.t_d_c()+" where  ctype in ("+type+") and group_id  in  (" + group_id+")  and cformula <>'' "+extra+" order by cseq LIMIT 1");
        int cmdId =0;
        if (Cs.getCount()>0){

            while (Cs.moveToNext()) {
                cmdId =G.to_int( Cs.getString(Cs.getColumnIndex("id")));
            }
        }
        Cs.close();

        return  cmdId;
    }

    /**
     * Code gets the first character of the unit's Symbol, left as is when Symbol is empty; Name
     * gets the unit name when the locale is RTL, otherwise the Symbol.
     */
    public static SNote_StringInfo getUnitSymbolCmd(int cmdId){
        SNote_StringInfo info=new SNote_StringInfo();
        Cursor Cs = getDbCursor("Select Symbol,name From vi_"+ CipherClient.t_d_u()+"_cmd where cmdid="+cmdId);

        if (Cs.getCount()>0){
            while (Cs.moveToNext()) {
                if(G.to_str( Cs.getString(Cs.getColumnIndex("Symbol"))).length()>0){
                    info.Code =G.to_str( Cs.getString(Cs.getColumnIndex("Symbol"))).substring(0,1);
                }
                if (G.pc.isLocateRTL) {info.Name =G.to_str( Cs.getString(Cs.getColumnIndex("name")));}
                else {  info.Name =G.to_str( Cs.getString(Cs.getColumnIndex("Symbol")));}

            }
        }
        Cs.close();

        return info;
    }

    /**
     * Runs any caller-built SQL and reports whether it returns at least one row.
     */
    public static boolean getHaveRecord(String sql){

        Cursor cursor= getDbCursor(sql);
        Boolean Rsult= !isCursorEmpty(cursor);
        cursor.close();
        return Rsult;
    }

    /**
     * True when dig_menu has at least one active child of parentMenuId.
     */
    public static boolean cheKHaveSubMenu(int parentMenuId)
    {
        return getHaveRecord("SELECT id FROM dig_menu WHERE menu_isactive= 1 and menu_parentid ="+parentMenuId);
    }


    /**
     * Holds the version stamps read by getLocalDBVersion; each field stays "" (firmVer "0") when
     * the version row cannot be read.
     */
    public static class VerDate{

        public String cmd="";
        public String menu="";
        public String makData="";
        public String trouble="";
        public String unit="";
        public String prop="";
        public String ecu="";
        public String tte="";
        public String asearch="";
        public String cmd_type="";
        public String ttype="";
        public String mtd="";
        public String mth="";
        public String mts="";
        public String role_group="";
        public String firmVer="0";
    }

    /**
     * Each constant's name is used as a version-table column name by Update_LocalDb_Version and
     * getLocalDBVersion, so renaming a constant changes which column is read or written.
     */
    public enum verFeild{
        vrs_cmd_cdate,
        vrs_menu_cdate,
        vrs_trouble_cdate,
        vrs_makdata_cdate,
        vrs_unit_cdate,
        vrs_prop_cdate,
        vrs_ecu_cdate,
        vrs_tte_cdate,
        vrs_ttype_cdate,
        vrs_asearch_cdate,
        vrs_cmd_type_cdate,
        vrs_mts_cdate,
        vrs_mtd_cdate,
        vrs_mth_cdate,
        vrs_db,
        vrs_role_group_cdate,
        vrs_dump

    }

}
