/*
 * Shows a map table read from a dump file as a heat map and, while playing, draws a live trace of
 * two measured values over it. onCreate gets the record ids from the intent. FillStruct then loads
 * the map records, parses the pattern string for the size, axes and formula, and reads the raw
 * bytes. setupViewPager copies all of this into the single heat fragment. The play item flips
 * isPaused and starts GetLiveDataTask, which polls the two axis commands on a background thread.
 * Its progress callback turns each reply into points on the fragment; the loop runs until isPaused
 * is true again.
 */
package ir.teldaren.obd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.SNote_mtd;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.cn.cnMan;
import ir.teldaren.obd.utils.fragment.TabsViewPagerAdapter;

import java.util.ArrayList;

public class Activity_MapTable_Viewer extends AppCompatActivity{
        SNote_mtd mtd;
        SNote_mtsdf mtsf;
        Menu topMenu;
        /**
         * Ids of the map detail and map state file records; LoadVariable sets them before
         * FillStruct queries with them.
         */
        int mdid=0;
        int mtsfid=0;
        private ViewPager viewPager;
        TabsViewPagerAdapter adapter;
        int pageIndex=0;
        /**
         * Read by the background loop and written on the UI thread; starting true means nothing
         * polls until the play item is pressed.
         */
        boolean isPaused=true;
        int colCount=16;
        int xSpace=0;
        int ySpace=0;
        int xStart=0;
        int yStart=0;
        int xEnd=0;
        int yEnd=0;
        int  xcid=0;
        int  ycid=0;
        int rowCount=6;
        int readCount=64;
        /**
         * Placeholder values; FillStruct overwrites startPos, readCount and the counts when the
         * pattern gives them.
         */
        int startPos=104370;
        byte[] byteData;
        String formula = "";
        String StrFormula = "";
        ArrayList<Request> cmd_list;
        String[] xItems, yItems;
        private GetLiveDataTask gTaskParam;
        /**
         * Previous sample and sample count, kept across progress updates so each new point can be
         * joined to the last one.
         */
        int last_row_val=0;
        int last_col_val=0;
        int Counter=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maptable);
        viewPager = findViewById(R.id.viewpager);

        LoadVariable();
        // FillStruct must run before setupViewPager, which copies mtd, the axis values and
        // byteData into the fragment; if the dump file is missing, FillStruct closes the screen.
        FillStruct();
        if (!isFinishing()) setupViewPager();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isPaused makes the background loop exit after its current round.
        isPaused=true;
    }



    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        G.currentactivity=this;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_heatmap_top, menu);
        topMenu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    private void deSelectItemSelectModeItem(int itemReset){
        topMenu.findItem(itemReset).setChecked(false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mn_action_rotate: {
                G.rotateScreen();
                break;
            }
            case R.id.mn_action_play: {
                Play_ShowParam(item);
                break;
            }
            case R.id.mn_mark_area: {
                // Flips the check mark and passes the new state to the first fragment; returns at
                // once instead of breaking.
                boolean shouldMarkArea = !item.isChecked();
                item.setChecked(shouldMarkArea);
                ((Activity_MapTableParent)adapter.getItem(0)).setMark_area(shouldMarkArea);
                return true;
            }
            case R.id.mn_show_map_val: {
                //set checkbox status
                boolean newItemState=!item.isChecked();
                item.setChecked(newItemState);

                break;
            }

        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

    }

    private void LoadVariable() {
        final Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Without extras the ids fall back to 50 and 1.
            mdid = intent.getExtras().getInt("mdid");
            mtsfid = intent.getExtras().getInt("mtsfid");
        } else {
            mdid = 50;
            mtsfid = 1;

        }

    }
    private void Play_ShowParam(MenuItem item) {
        // Each press flips the state; pausing only swaps the icon, because the running task sees
        // isPaused and stops by itself. With an empty command list only a toast is shown and no
        // task starts.
        isPaused = !isPaused;
        if (isPaused) {
            item.setIcon(R.drawable.ic_play_arrow_white_48dp);
        } else {

            if (cmd_list.size() == 0) {
                G.makeToastLong(G.getStringResByID(R.string.NoParamForShow));
            } else {
                item.setIcon(R.drawable.ic_pause_white_48dp);
                gTaskParam = new GetLiveDataTask();
                gTaskParam.execute();
            }

        }

    }
    private class GetLiveDataTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... args) {

            // Locks on the task instance for the whole polling session.
            synchronized (this) {


                try {
                    cnMan cn = new cnMan();
                    // Init commands run once per session before polling starts.
                    cn.Run_Init_Cmd(G.un.init_group_id,G.un.eid,null,false);

                    while (!isPaused) {
                        //get values
                        Run_Request run_request = new Run_Request();
                        // Built as id followed by value in brackets, so replies for commands 3 and
                        // 7 give "3[2000]7[45]", which gInt later reads by id.
                        String value = "";
                        ArrayList<Response> responseList = run_request.exe_cmd(cmd_list,true);
                        // Pauses 10 ms between polling rounds.
                        Thread.sleep(10);
                        for (Response response : responseList) {
                            //first add cmd_id and after that value of it ;
                            if (response.success) {
                                value += response.cmd_id;
                                value += "[" + response.value + "]";

                            } else if (response.notSupport) {
                                //not support warning
                                value += response.cmd_id;
                                value += "[" + response.value + "]";


                            }
                        }

                        // Published even when empty; onProgressUpdate skips empty strings.
                        publishProgress(value);
                    }

                } catch (UnableToConnectException e) {
                    // The loop sits inside the try, so any exception ends the session after being
                    // passed to G.ExceptionHandel.
                    G.ExceptionHandel(e);
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (!values[0].isEmpty()) {


                // Rows are the x axis and columns the y axis (setupViewPager), so the row value
                // comes from the XCID reply and the column value from the YCID reply.
                int col_val = gInt(values[0], ycid + "");
                int row_val = gInt(values[0], xcid + "");


                // fill the gap between the last point and the new one step by step
                if(Counter>0 &&
                        (Math.abs(last_row_val - row_val) > xSpace || Math.abs(last_col_val - col_val) > ySpace )) {
                    // After the first sample, a jump larger than one axis step is split into
                    // steps, with the row change compared against xSpace and the column change
                    // against ySpace. For example, with xSpace 500 and a row move from 1000 to
                    // 2600 at an unchanged column, row_Repeat is 3 and col_Repeat 0. The loop then
                    // adds points at rows 1500, 2000 and 2500.
                    int loopQty ;
                    int row_Repeat =   Math.abs(last_row_val - row_val) / xSpace;
                    int col_Repeat =   Math.abs(last_col_val - col_val) / ySpace;
                    loopQty = col_Repeat > row_Repeat ? col_Repeat : row_Repeat;

                    for (int i=0 ; i<loopQty ; i++) {
                        // Each axis moves toward its target by at most one step per pass and is
                        // clamped to the target so it never overshoots.
                        if (last_row_val<row_val)  {
                            if (last_row_val + xSpace<row_val) {
                                last_row_val=last_row_val + xSpace;
                            } else {
                                last_row_val = row_val;
                            }
                        }
                        if (last_col_val<col_val)  {
                            if (last_col_val + ySpace<col_val) {
                                last_col_val=last_col_val + ySpace;
                            } else {
                                last_col_val = col_val;
                            }
                        }
                        if (last_row_val>row_val)  {
                            if (last_row_val - xSpace>row_val) {
                                last_row_val=last_row_val - xSpace;
                            } else {
                                last_row_val = row_val;
                            }
                        }
                        if (last_col_val>col_val)  {
                            if (last_col_val - ySpace>col_val) {
                                last_col_val=last_col_val - ySpace;
                            } else {
                                last_col_val = col_val;
                            }
                        }

                        // The extra text is only used in the debug log.
                        addPoint(last_col_val,last_row_val,"rep{" +
                                "c="+col_val+" " +
                                "r="+row_val+" " +
                                "loop="+loopQty+" " +
                                "c_repeat="+col_Repeat+" " +
                                "r_repeat="+row_Repeat+
                                "}");
                    }

                } else {
                    addPoint(col_val,row_val,"");
                }

                // The stored base is the real sample rather than the last stepped point.
                last_row_val=row_val;
                last_col_val=col_val;
                Counter++;
            }
        }

        /**
         * Draws on the first fragment, cast to Activity_MapTableParent, and logs the point.
         */
        private void addPoint(int col_val, int row_val,String extra) {


            ( (Activity_MapTableParent)adapter.getItem(0) ).addLine(  col_val , row_val);
            G.debug("addPoint","c:"+col_val+" r:"+row_val + (extra.isEmpty() ? "" : "  rep:"+extra ));
        }

    }//Get Parameter result

    protected void addFragment(int rootLayoutId, Fragment fragment, String fragmentTag){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Committed without a back-stack entry, so Back does not remove the fragment.
        trans.add(rootLayoutId, fragment, fragmentTag).disallowAddToBackStack().commit();
    }//add fragment

    /**
     * Row settings (r*) come from the x axis and column settings (c*) from the y axis, and
     * byteData is shared with the fragment.
     */
    private void setupViewPager(){
        adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment( new Activity_MapTableHeatFragment() ,   getString(R.string.heatTable_title) );
        for (int i=0 ; i<adapter.getCount() ; i++) {

            Activity_MapTableParent frg = (Activity_MapTableParent) adapter.getItem(i);
            frg.charTitle = mtd.name_en;
            frg.cSpace = ySpace;
            frg.cEnd = yEnd;
            frg.cStart = yStart;
            frg.cItems = yItems;
            frg.rSpace = xSpace;
            frg.rStart = xStart;
            frg.rEnd = xEnd;
            frg.rItems = xItems;
            frg.byteType = getByteType();
            frg.formula = formula;
            frg.byteData = byteData;
        }

        viewPager.setAdapter(adapter);

    }

    private String[] getHeaderText(int startVal, int EndVal, int itemQty) {
            // An end of 0 is replaced with itemQty. The step uses integer division: start 500, end
            // 6000 and 6 items give a step of 1100 and labels 500 to 6000. Start 0, end 100 and 16
            // items give a step of 6, so the last label is 90.
            EndVal = EndVal == 0 ? itemQty : EndVal;
            int space = itemQty>1 ? ( (EndVal - startVal)/ (itemQty-1) ) : 1;
            String[] items = new String[itemQty];
            for (int i=0 ; i<itemQty ; i++) {
                items[i] = ""+startVal ;
                startVal+=space;
            }
            return items;
    }

    public int gInt(String result, String key) {
        // Reads the integer in brackets after key, as with "XS" or a command id.
        return G.GetIntFormBracket(result,key);
    }




    private void FillStruct() {
        //Load Map Detail
        mtd = LocalDataBase.getMapDetailList(0, " id= " + mdid,"").get(0);
        //Load Map State file
        mtsf = LocalDataBase.GetNods_mtsdf(0, 1, "   dig_mtsf.id = " + mtsfid).get(0);
        //Check existence of Source file
        Tools tools = new Tools(G.context);
        // When the dump file is missing, a toast is shown and the screen closes.
        if (!tools.fileASANExist(Tools.crateDumpFolder(), mtsf.file_name)) {
            G.makeToast(getString(R.string.FileNotFound));
            finish();
            return;
        }
        StrFormula=mtd.pattern;
        //size
        final String szPack = G.GetStrFormBracket(StrFormula,"SZ");
        // SZ holds "cols*rows", so "16*6" gives colCount 16 and rowCount 6. Without a '*' after
        // the first character, the defaults stay.
        final int specialChar = G.indexOf(szPack, "*");
        if (specialChar > 0) {
            rowCount = G.to_int(szPack.substring(specialChar+1));
            colCount = G.to_int(szPack.substring(0,specialChar)); //colCount must assign before getHeaderText
        }

        startPos = getStartPosition();
        //formula
        formula = G.GetStrFormBracket(StrFormula,"FRML");

        //xStart
        xStart = gInt(StrFormula,"XS");
        //yStart
        yStart = gInt(StrFormula,"YS");
        //xEnd
        xEnd = gInt(StrFormula,"XE");
        //yEnd
        yEnd = gInt(StrFormula,"YE");

        // For 16*6 cells of 16-bit data, 96 cells are read, which is 192 bytes from startPos.
        readCount = colCount * rowCount;

        xItems = getHeaderText(xStart,xEnd,rowCount);
        yItems = getHeaderText(yStart,yEnd,colCount);

        // Axis step matching the header spacing (an end of 0 stands for the count, one item steps
        // by 1, as in getHeaderText); for XS 500, XE 6000 and 6 rows it gives 1100. A range too
        // small for its items still steps by 1, so the trace never divides by zero.
        xSpace = rowCount > 1 ? ((xEnd == 0 ? rowCount : xEnd) - xStart) / (rowCount-1) : 1;
        ySpace = colCount > 1 ? ((yEnd == 0 ? colCount : yEnd) - yStart) / (colCount-1) : 1;
        if (xSpace == 0) xSpace = 1;
        if (ySpace == 0) ySpace = 1;

        xcid = gInt(StrFormula,"XCID");
        ycid = gInt(StrFormula,"YCID");

        // Only the two axis commands are polled; their replies drive the trace.
        cmd_list = LocalDataBase.get_CmdArrayList(-1," and id in ("+xcid+","+ycid+")");

        byteData = G.ToByteArray(tools.readDumpStr(mtsf.file_name,startPos, readCount * getByteType() / 8,tools.getFileIsSecure(mtsf.file_name)));


    }//load struct for draw map

    private int mShift() {

        // Shift read from the state file's own pattern, so the same map detail can sit at
        // different offsets in different dumps.
        return G.GetIntFormBracket(mtsf.m_pattern,"MSFT");

    }//get shifting value

    private int getStartPosition() {
        // The PS value is hex, and the state file's shift is added to it.
        return G.HexToInt(G.GetStrFormBracket(mtd.pattern,"PS"))+mShift();

    }//get start position

    private int getByteType() {
        // Any BT other than 16, including a missing one, is treated as 8-bit data.
        return G.GetIntFormBracket(mtd.pattern,"BT")==16? 16 : 8;
    }

}//Activity_MapTable_Viewer
