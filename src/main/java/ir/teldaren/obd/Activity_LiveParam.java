/*
 * Shows a list of live OBD parameters for the menu chosen in G.SelectNote_ManMenu and refreshes
 * their values in a background loop while the user has playback running. ShowLoading fills the
 * adapter off the UI thread, then starts playback. GetLiveDataTask repeatedly calls
 * fillMainCmdList to build command batches for the rows on screen, runs them through Run_Request,
 * and publishes each response to the UI thread. The UI thread maps each response back to a row
 * through menu_cmd_id. The pause flag isPaused is shared by the menu handlers and the loop, and
 * flipping it is the only way the loop stops short of cancellation or an error. Values can also be
 * recorded into LiveDateSaveList and written to a spreadsheet file.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Menutype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.ConnectionLostException;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.headup.Activity_headUp;
import ir.teldaren.obd.listView.AdapterNote_GeneralInfo;
import ir.teldaren.obd.listView.AdapterNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_LiveDataSave;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_MainCmd;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.FileExplore;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.component.CalendarTool;
import ir.teldaren.obd.utils.component.ContextWrapper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Activity_LiveParam extends Activity {

    /**
     * Visible row range captured by fillMainCmdList; onProgressUpdate also uses it to drop
     * responses for rows outside this window.
     */
    int firstVisibleRow;
    int lastVisibleRow;
    /**
     * Current polling task; a new one is created each time playback starts.
     */
    private GetLiveDataTask liveDataTask;
    private ListView liveListView;
    ArrayAdapter adapter;
    private TextView menu_level;
    /**
     * Set when the sensor-selection screen is opened, so onResume reloads the grid instead of
     * resuming playback.
     */
    Boolean show_sel_sensor = false;
    /**
     * Shared with the background loop, which exits once this becomes true; starts true so the
     * first Play_PauseCmd starts polling.
     */
    private boolean isPaused = true;
    /**
     * Distinct command-group ids of the visible rows, in first-seen order; an empty list forces
     * fillMainCmdList to rebuild.
     */
    List<Integer> runCmdGroupLooplist;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * True while recording; each displayed live value is then appended to LiveDateSaveList.
     */
    Boolean SaveLiveSate;
    int PICKFILE_RESULT_CODE;
    /**
     * False until the first chart press reveals the row checkboxes; after that, the chart press
     * opens the chart instead.
     */
    boolean chk_sel_state;
    /**
     * Time of the previous live-value update, shared by all rows; the initial value marks that no
     * update has happened yet.
     */
    String FillTime="00:00:00";
    private ShowLoading LoadingTask;
    private Handler mHandler;
    /**
     * Command batches, one per visible group, rebuilt by fillMainCmdList and iterated by
     * GetLiveDataTask.
     */
    ArrayList<StructNote_MainCmd> mnotes;
    /**
     * Kept so Play_live_data and Stop_live_data can reach the play/pause item to change its icon.
     */
    Menu m_menu;
    /**
     * Maps row key to command id; onProgressUpdate searches it in reverse to find the row for a
     * response's cmd_id.
     */
    int[] menu_cmd_id;
    SharedPreferences prefs;

    //**********************************************************************
    //**************************CONSTRUCTOR*********************************
    public Activity_LiveParam() {
        super();
        runCmdGroupLooplist = new ArrayList<>();
        SaveLiveSate = false;
        PICKFILE_RESULT_CODE = 4711;
        chk_sel_state = false;
        //create Handler For call message
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                G.debug("tester", "Message received on handler");
                switch (msg.what) {
                    case 1:
                        G.makeToast(getString(R.string.text_obd_command_failure) + " UTC");
                        finish();
                        break;
                    case 2:
                        G.makeToast(getString(R.string.text_obd_command_failure)+ " MIS");
                        finish();
                        break;
                    case 3:
                        G.makeToastLong(getString(R.string.text_noerrors));
                        break;
                    case 4:
                        G.makeToast(getString(R.string.text_obd_command_failure));
                        finish();
                        break;
                    case 5:
                        G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
                        finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }
    /**
     * Rows recorded while SaveLiveSate is true; SaveDataToExcel writes them out and then empties
     * the list.
     */
    public ArrayList<StructNote_LiveDataSave> LiveDateSaveList=new ArrayList<>();


    //***********************************************************************
    //**************************BASE_METHOD*********************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentactivity=Activity_LiveParam.this;
        prefs = PreferenceManager.getDefaultSharedPreferences(Activity_LiveParam.this);
        setContentView(R.layout.layout_live_data);
        // The layout is forced right-to-left, to match the Persian locale set in
        // attachBaseContext.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        menu_level = findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        getActionBar().setTitle(G.SelectNote_ManMenu.name);
        liveListView = findViewById(R.id.listView);
        // Loading runs asynchronously; playback starts when it finishes and rows exist.
        LoadGrid();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the screen from staying lit once the activity leaves the foreground.
        releaseWakeLockIfHeld();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLockIfHeld();
        // Makes the running GetLiveDataTask loop exit on its next check.
        isPaused = true;
    }

    //*******************************************************
    @Override
    protected void onResume() {
        super.onResume();
        G.currentactivity=Activity_LiveParam.this;
        // Creates a fresh wake lock on each resume; it is acquired only when playback starts.
        screenOn();
        G.CheckDeveloperOpt();
        // Returning from sensor selection: reload the rows, because the chosen sensors may have
        // changed. The reload starts playback by itself.
        if (show_sel_sensor) {
            LoadGrid();
            show_sel_sensor = false;
        } else {
            Play_live_data();
        }
        super.onResume();
    }


    //***********************************************************************
    //**************************PRIVATE_METHOD*********************************

    private void screenOn() {
        // The lock is only created here; SetWakeLock acquires it. It is not counted, so however
        // often play acquires it, one release frees it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NN");
        wakeLock.setReferenceCounted(false);
    }

    private void SetWakeLock() {
        if (wakeLock == null) screenOn();
        // The screen is held on only when the ScreenLive preference is set.
        if (G.pc.ScreenLive) wakeLock.acquire();
    }

    private void releaseWakeLockIfHeld() {
        if (wakeLock.isHeld()) wakeLock.release();
    }

    private void LoadGrid() {
        LoadingTask=new ShowLoading();
        LoadingTask.execute("");
    }

    /**
     * Does nothing until the options menu exists; onCreateOptionsMenu calls this again, so
     * playback starts whichever of menu creation or loading finishes last.
     */
    private void Play_live_data() {
        if (m_menu != null) {
            MenuItem item = m_menu.findItem(R.id.action_Play);
            // Only starts playback; an already-running loop is left alone.
            if (isPaused) Play_PauseCmd(item);
        }
    }

    private void Stop_live_data() {
        // The wake lock is released before pausing, even when playback is already paused.
        releaseWakeLockIfHeld();
        MenuItem item = m_menu.findItem(R.id.action_Play);
        if (!isPaused) Play_PauseCmd(item);
    }

    private void ShowSelectCommand(int nodeId) {
        // Polling stops before leaving, so no command runs while the selection screen is open.
        Stop_live_data();
        show_sel_sensor = true;
        Intent activity_select_sensor = new Intent(Activity_LiveParam.this, Activity_SelectSensor.class);
        startActivity(activity_select_sensor);
    }

    /**
     * Toggles playback. Starting needs lastVisibleRow >= 0; a negative value (the list reports -1
     * when it shows no rows) sends the user to sensor selection instead. Pausing only sets the
     * flag and the icon; the background task ends by itself when it next checks isPaused.
     */
    private void Play_PauseCmd(MenuItem item) {
        if (isPaused) {
            if (lastVisibleRow >= 0) {
                isPaused = false;
                SetWakeLock();
                item.setIcon(R.drawable.ic_pause_white_48dp);
                liveDataTask = new GetLiveDataTask();
                liveDataTask.execute();
            } else {
                G.makeToast(getString(R.string.msg_No_Select_Command));
                ShowSelectCommand(G.SelectNote_ManMenu.id);
            }

        } else {
            isPaused = true;
            item.setIcon(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    private void ResetAvgCalc() {
        // A new empty map discards the averages gathered earlier, so each press of play starts
        // fresh.
        G.un.avg = new HashMap<>();
    }

    /**
     * Runs on the ShowLoading worker thread. It loads the parameter rows for the menu node and
     * builds the adapter, menu_cmd_id and the row click handler. Failures are passed to
     * G.ExceptionHandel and leave the adapter unchanged.
     */
    private void LoadAdapter(int nodeId, int masterID) {
        try {
            //********************************
            G.debug("LoadAdapter","LoadAdapter_1");
            // Only rows flagged as live defaults are loaded. When baudType is 0, the filter is
            // narrowed further to the command ids that getSupportCmd finds supported.
            String def = " and menu_live_def = 1" + (G.un.baudType == 0 ? getSupportCmd() : "");
            ArrayList<StructNote_LiveParam> list = LocalDataBase.GetNods_Param(nodeId, masterID, def, isGeneralMode());
            G.debug("LoadAdapter","LoadAdapter_2");
            menu_cmd_id = new int[list.size()];
            // Expects each Key to lie between 0 and list.size() - 1, because it is used directly
            // as an array index.
            for (StructNote_LiveParam n : list)
                menu_cmd_id[n.Key] = n.m_cmdid;
            G.debug("LoadAdapter","LoadAdapter_3");
            // General-info menus get an adapter of their own, and their rows open the
            // configuration form instead of the chart.
            adapter = isGeneralMode() ? new AdapterNote_GeneralInfo(list) : new AdapterNote_LiveParam(list);
            G.debug("LoadAdapter","LoadAdapter_4");
            liveListView = findViewById(R.id.listView);
            liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    G.Selected_liveNode = ((StructNote_LiveParam) parent.getItemAtPosition(position));
                    if (isGeneralMode())
                        ShowConfigForm();
                    else
                        ShowForm_Gauge(true);
                }
            });
        } catch (Exception err) {
            G.ExceptionHandel(err);
        }
    }

    /**
     * Builds a support bitmap by running up to seven queries from command group 26800 (cseq 1..7).
     * The hex values of the successful responses are joined together. The command ids whose bit is
     * set come back as an SQL fragment, or an empty string when no id is found.
     */
    private String getSupportCmd() {
        String cmdid = "";
        int cseq = 1;
        int max = 7;
        Response rsp = new Response();
        Run_Request req = new Run_Request();
        String temp = "";
        try {
            while (cseq <= max) {
                ArrayList<Response> r = req.exe_cmd(LocalDataBase.get_CmdArrayList(26800, " and cseq= " + cseq), false);
                rsp = r.get(0);
                if (rsp.success) {
                    temp += rsp.value;
                    int arrayLen = G.getByteLen(rsp.value);
                    String lastbin = G.HexToBinary(G.getByteWithLen(rsp.value, arrayLen - 1, arrayLen));
                    // The last character of the last byte's binary form says whether more records
                    // follow; "0" ends the sequence.
                    if (lastbin.substring(7).equals("0")) { //if lastRec
                        // Pads the missing records through G.addStr, then sets cseq past max so
                        // that after the increment below the loop exits.
                        temp += G.addStr("00000000", 7 - cseq);
                        cseq = max + 1;
                    }
                }
                cseq++;
            }
            if (!temp.isEmpty()) {
                String cmdcan = "";
                // Turns the joined hex into one binary string, eight characters per byte, so bit n
                // of the bitmap sits at string index n-1.
                for (Byte currentByte : G.ToByteArray(temp))
                    cmdcan += G.HexToBinary(G.byteToHex(currentByte));
                ArrayList<Request> reqList = LocalDataBase.get_CmdArrayList(-1, " and eid = 1 and  ctype=2");
                for (Request r : reqList) {
                    // The request's command number is taken from its cmd_text and used as a
                    // 1-based bit position. For example, if cmdcan starts "1011" and the number is
                    // 3, substring(2,3) is "1", so that request's id is added.
                    int index = G.HexToInt(G.getByteWithLen(r.cmd_text, 1, 2)); //cmdno
                    if (cmdcan.substring(index - 1, index).equals("1"))
                        cmdid += (cmdid.isEmpty() ? "" : ",") + r.cmd_id;
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (!cmdid.isEmpty())
            cmdid = " and c.id in (" + cmdid + ")";
        return cmdid;
    }

    /**
     * Null-safe: with no selected menu, this returns false and the live-parameter behaviour is
     * used.
     */
    private boolean isGeneralMode() {
        return (G.SelectNote_ManMenu != null) && (G.SelectNote_ManMenu.type == Menutype.menu_frm_GeneralInfo.ordinal());
    }

    /**
     * Opens the chart screen with a comma-separated list of row ids: every checked row, plus the
     * tapped row when chk_active is true. Polling is stopped even when no id is found and the
     * method returns without opening anything.
     */
    private void ShowForm_Gauge(boolean chk_active) {
        Stop_live_data();
        //***************************
        Intent diagram = new Intent(G.context, Activity_Diagram.class);
        String menuIdStr = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            StructNote_LiveParam item = (StructNote_LiveParam) adapter.getItem(i);
            if (item.selected) menuIdStr += G.addStr(menuIdStr, ",") + item.id;
        }
        if (chk_active) menuIdStr += G.addStr(menuIdStr, ",") + G.Selected_liveNode.id;
        if (menuIdStr.isEmpty()) return;
        //***************************
        diagram.putExtra("menuIdStr", menuIdStr);
        startActivity(diagram);
        //***************************
    }

    private void ShowConfigForm() {
        // Only rows marked as configurable respond, and they also need a loaded MainValue;
        // otherwise the user is told nothing is loaded.
        if (G.Selected_liveNode.hConfig) {
            if ((G.Selected_liveNode.MainValue != null) && !G.Selected_liveNode.MainValue.isEmpty()) {
                Intent operate = new Intent(G.context, Activity_Operate.class);
                operate.putExtra("ftype", "1");
                operate.putExtra("fvalue", G.to_str(G.Selected_liveNode.value));
                operate.putExtra("svalue", G.to_str(G.Selected_liveNode.SValue));
                operate.putExtra("mvalue", G.to_str(G.Selected_liveNode.MainValue));
                Stop_live_data();
                // Overwrites the shared menu selection with the tapped row's group, description
                // and name, so later readers of G.SelectNote_ManMenu see the row's values.
                G.SelectNote_ManMenu.cmdGroupId = G.Selected_liveNode.m_cmdgroupid;
                G.SelectNote_ManMenu.desc = G.Selected_liveNode.m_Desc;
                G.SelectNote_ManMenu.name = G.Selected_liveNode.m_Name;
                startActivity(operate);
            } else {
                G.makeToast(getString(R.string.rc_msg_No_loading_Config));
            }
        }
    }

    /**
     * For an on-screen position, returns the live child view. For any other position, it asks the
     * adapter for a new view with no convertView, so changes to that view never reach the screen.
     */
    private View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition)
            return listView.getAdapter().getView(pos, null, listView);
        else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * General-info rows are updated through their adapter items and notifyDataSetChanged rather
     * than by editing the view's texts, so the adapter redraws them from the stored values.
     */
    private void UpdateGeneralInfo(int indexRow, String netvalue, String sValue, Boolean disableNotSupport, String mainValue) {
        try {
            View v = getViewByPosition(indexRow, liveListView);
            if (v == null) return;
            TextView txt_value = v.findViewById(R.id.txtvalue);
            txt_value.setVisibility(View.VISIBLE);

            ((StructNote_LiveParam) adapter.getItem(indexRow)).SValue = sValue;
            ((StructNote_LiveParam) adapter.getItem(indexRow)).value = netvalue;
            ((StructNote_LiveParam) adapter.getItem(indexRow)).MainValue = mainValue;
            ((StructNote_LiveParam) adapter.getItem(indexRow)).DNotSupport = disableNotSupport;
            adapter.notifyDataSetChanged();
        } catch (Exception err) {
            G.ExceptionHandel(err);
        }
    }

    private void setColor(TextView txt, int color_id) {
        txt.setTextColor(G.context.getResources().getColor(color_id));
    }

    /**
     * Reveals the selection checkboxes so rows can be picked for the chart. Only rows currently on
     * screen show the change, because getViewByPosition inflates new views for the others.
     */
    private void setSealCheckStatus() {
        chk_sel_state = true;
        for (int i = 0; i < liveListView.getCount(); i++) {
            View convertView = getViewByPosition(i, liveListView);
            CheckBox chk_sel = convertView.findViewById(R.id.chk_sel);
            chk_sel.setVisibility(chk_sel_state ? View.VISIBLE : View.GONE);
        }
        G.makeToast(getString(R.string.rc_msg_selParamYouNeed));
    }

    /**
     * Paints one live value into its row. While recording, it also stores the value, and it
     * measures the time since the previous update of any row. When the detail area is visible, it
     * colours the value against the min/max range and updates the row's running min, max and
     * average.
     */
    private void UpdateLivaDataValue(int indexRow, String value, boolean disableNotSupport, int minVal, int maxVal) {
        try {
            View v = getViewByPosition(indexRow, liveListView);
            if (v == null) return;
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss.SSS");
            LinearLayout layout_detail = v.findViewById(R.id.layout_detail);
            TextView txt_value = v.findViewById(R.id.txtvalue);
            TextView txt_unit1 = v.findViewById(R.id.txtunit1);
            txt_value.setText(value);
            txt_value.setVisibility(View.VISIBLE);
            TextView txt_name = v.findViewById(R.id.txtname);
            TextView txt_rsptime = v.findViewById(R.id.txt_rsptime);
            TextView txt_v_avg = v.findViewById(R.id.txt_vavg);
            TextView txt_v_min = v.findViewById(R.id.txt_vmin);
            TextView txt_v_max = v.findViewById(R.id.txt_vmax);
            txt_name.setTypeface(G.pc.typeFace);
            txt_rsptime.setTypeface(G.pc.typeFace);
            txt_v_avg.setTypeface(G.pc.typeFace);
            txt_v_min.setTypeface(G.pc.typeFace);
            txt_v_max.setTypeface(G.pc.typeFace);
            txt_value.setTypeface(G.pc.typeFace);
            txt_unit1.setTypeface(G.pc.typeFace);
            // Stores one value per displayed update while recording, using the row's own name and
            // unit texts.
            if (SaveLiveSate)LiveDataSaveAdd(txt_name.getText().toString(),value,txt_unit1.getText().toString());
            //***********************
            // Get milliseconds
            Date d2 = sdf.parse(G.getTime());
            long vaule_rsptime = 0;
            //*****************************
            if (!FillTime.equals("00:00:00")) {
                Date d1 = sdf.parse(FillTime);
                long diff = d2.getTime() - d1.getTime(); //difference in milliseconds
                vaule_rsptime = diff;
            }
            //***********************
            FillTime = G.getTime();
            txt_rsptime.setText(String.valueOf(vaule_rsptime));
            //***********************
            if (layout_detail.getVisibility() == View.VISIBLE) { //chk isVisible
                // Outside the range turns the value red. When min equals max, the range check is
                // off. For example, min 0, max 100 and value 120 gives an alert; with min 5 and
                // max 5 there is never an alert.
                boolean alert = ((G.to_double(value) < minVal) || (G.to_double(value) > maxVal)) && (minVal != maxVal);
                // Responses marked not supported are greyed out, and their min, max and average
                // are left untouched.
                if (disableNotSupport) {
                    setColor(txt_value, R.color.gray_cd);
                    setColor(txt_v_min, R.color.gray_cd);
                    setColor(txt_v_avg, R.color.gray_cd);
                    setColor(txt_v_max, R.color.gray_cd);
                    setColor(txt_rsptime, R.color.gray_cd);
                } else {
                    //*************************************************************************************************
                    if (alert) {
                        setColor(txt_value, R.color.red);
                        setColor(txt_v_min, R.color.orange_cd_disable);
                        setColor(txt_v_avg, R.color.orange_cd_disable);
                        setColor(txt_v_max, R.color.orange_cd_disable);
                    } else {
                        setColor(txt_value, R.color.color6);
                        setColor(txt_v_min, R.color.white);
                        setColor(txt_v_max, R.color.white);
                        setColor(txt_v_avg, R.color.white);
                    }
                    //*************************************************************************************************
                    if (txt_v_min.getText().equals(""))
                        txt_v_min.setText(value);
                    if (txt_v_max.getText().equals(""))
                        txt_v_max.setText(value);
                    // Keeps the smaller of the stored minimum and the new value; the same
                    // comparison follows for the maximum with the larger value.
                    if (G.to_double(txt_v_min.getText().toString()) < G.to_double(value))
                        txt_v_min.setText(txt_v_min.getText().toString());
                    else
                        txt_v_min.setText(value);
                    txt_v_min.setVisibility(View.VISIBLE);
                    if (G.to_double(txt_v_max.getText().toString()) > G.to_double(value))
                        txt_v_max.setText(txt_v_max.getText().toString());
                    else
                        txt_v_max.setText(value);
                    txt_v_max.setVisibility(View.VISIBLE);
                    // Halves the sum of the previous average and the new value, so recent values
                    // weigh more than a true mean would give. For example, 10 then 20 gives 15,
                    // and another 20 gives 17.5.
                    if (!txt_v_avg.getText().equals(""))
                        txt_v_avg.setText(G.to_doubel_fix((G.to_double(txt_v_avg.getText().toString()) + G.to_double(value)) / 2) + "");
                    else
                        txt_v_avg.setText(value);
                    txt_v_avg.setVisibility(View.VISIBLE);
                    //**********************
                }
            }
        } catch (ParseException err) {
            G.ExceptionHandel(err);
        } catch (Exception err) {
            G.ExceptionHandel(err);
        }
    }

    /**
     * Runs on the polling thread at the start of every pass. It rebuilds the command batches only
     * when the visible range has moved or no group list exists, so scrolling changes what is
     * polled. One StructNote_MainCmd is made per distinct group of the visible rows.
     */
    private void fillMainCmdList() {
        try {
            G.debug("tester_visable_f", liveListView.getFirstVisiblePosition() + " " + liveListView.getLastVisiblePosition());
            if ((firstVisibleRow != liveListView.getFirstVisiblePosition()) || (lastVisibleRow != liveListView.getLastVisiblePosition()) || (runCmdGroupLooplist.size() == 0)) {
                firstVisibleRow = liveListView.getFirstVisiblePosition();
                lastVisibleRow = liveListView.getLastVisiblePosition();
                G.debug("tester_visable", "firstVisibleRow=" + firstVisibleRow + "lastVisibleRow=" + lastVisibleRow);
                List<Integer> runCmdLoolist = new ArrayList<>();
                runCmdGroupLooplist.clear();
                // Collects the visible rows' command ids and the groups they belong to. For
                // example, rows 0..3 in groups 5, 5, 7, 5 give the group list [5, 7].
                for (int i = firstVisibleRow; i <= lastVisibleRow; i++) { //Live param item
                    StructNote_LiveParam note = (StructNote_LiveParam) liveListView.getItemAtPosition(i);
                    runCmdLoolist.add(note.m_cmdid);
                    if (!runCmdGroupLooplist.contains(note.m_cmdgroupid)) {
                        runCmdGroupLooplist.add(note.m_cmdgroupid);//make group list
                    }
                }
                mnotes = new ArrayList<>();
                for (Integer cmdGroupId : runCmdGroupLooplist) {//Execute current group list
                    StructNote_MainCmd mn = new StructNote_MainCmd();
                    mn.cmdgroupid = cmdGroupId;
                    // Each group keeps its non-main and init-communication commands, and its main
                    // commands only when a visible row uses them. Set-value configuration commands
                    // are always excluded, so polling never writes settings.
                    mn.cmd_list = LocalDataBase.get_CmdArrayList(cmdGroupId, " and ctype <> " + Commandtype.cmd_SetValue_Configuration_15.ordinal() + " and  " + "(" + "smain=0 or ctype = " + Commandtype.cmd_InitCommunication.ordinal() + " or id in " + G.fixStringArray(runCmdLoolist.toString()) + ")");
                    mnotes.add(mn);
                }
                G.debug("tester_visable_cmd", "Cmd:" + G.fixStringArray(runCmdLoolist.toString()) + "Group:" + G.fixStringArray(runCmdGroupLooplist.toString()));
            }
        } catch (Exception error) {
            G.ExceptionHandel(error);
        }
    }

    /**
     * The value passed as isConfig tells the head-up screen whether to open in configuration mode:
     * 1 opens it, 0 does not.
     */
    private void ShowHeadUp(int isConfig) {
        Stop_live_data();
        Intent headup = new Intent(G.context, Activity_headUp.class);
        headup.putExtra("isconfig", "" + isConfig);
        startActivity(headup);
    }

    //***********************************************************************
    //**************************ViewCOntrolEvent*****************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        m_menu = menu;
        getMenuInflater().inflate(R.menu.menu_combine_livedata, menu);
        Play_live_data();
        // Starts playback here as well, because loading may have finished before the menu existed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_Add:
                ShowSelectCommand(G.SelectNote_ManMenu.id);
                return true;
            case R.id.action_Play:
                // Averages are reset both when starting and when pausing.
                ResetAvgCalc();
                Play_PauseCmd(item);
                return true;
            case R.id.action_Rec: //:SaveToFile
                SaveLiveExcel(item);
                return true;
            case R.id.action_HUD:
                ShowHeadUp(0);
                return true;
            case R.id.action_hud_config:
                ShowHeadUp(1);
                return true;
            case R.id.action_graf:
                // The first press shows the checkboxes; the next opens the chart with the checked
                // rows.
                if (!chk_sel_state)
                    setSealCheckStatus();
                else
                    ShowForm_Gauge(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Recording can start only while playback runs. Stopping writes the file and clears the
     * buffer.
     */
    private void SaveLiveExcel(MenuItem item){
        if(SaveLiveSate)
        {
            item.setIcon(R.drawable.rec_off);
            SaveLiveSate=false;
            SaveDataToExcel();
        }
        else {
            if (!isPaused){
                item.setIcon(R.drawable.rec_on);
                SaveLiveSate=true;
            }
            else {
                G.makeToast(getString(R.string.msg_save_only_in_play_isActive));
            }
        }
    }
    private void SaveDataToExcel(){
        // The file name is built from the solar date, the time, and H or V for the
        // horizontal/vertical layout preference.
        String ExcelFileName="liveDate["+ G.replaceCharDate(CalendarTool.getCurrentSolarDate())+"]("+
                G.replaceCharDate(G.getTime())+")"
                +(ConfigActivity.getExcelIsHorizontal(G.prefs)?"H":"V")+".xls"
                ;
        if ((Tools.saveExcelFile(LiveDateSaveList,this, ExcelFileName)))
        {
            FileExplore fileExplore=new FileExplore();
            fileExplore.loadFileList();
        }
        // The buffer is cleared even when saving fails, so those rows are lost.
        LiveDataSaveClear();
    }
    private void OpenExcelFile(String fileName){
        try {
            File file = new File(G.context.getExternalFilesDir(null) + "/" + fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            startActivity(intent);
        } catch (FileUriExposedException err) {
            G.makeToast(getString(R.string.Please_Install_Excell_Viewer_app));
        }
    }
    private void OpenFileBrowser(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Points the picker at the app's external files folder; the result arrives with request
        // code 0.
        Uri uri = Uri.parse(G.context.getExternalFilesDir(null).getPath().toString());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(uri, "*/*");
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Activity_LiveParam.this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity uses is wrapped with the Persian locale, so getString
        // returns the Persian resources.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale("fa")));
    }

    /**
     * Stamps each entry with the current solar date and time when it is recorded, not when the
     * response arrived.
     */
    public void LiveDataSaveAdd(String liveParamName,String liveValue,String unit){
        StructNote_LiveDataSave note= new StructNote_LiveDataSave();
        note.datetime= CalendarTool.getCurrentSolarDate()+" "+G.getTime();
        note.LiveParamName=liveParamName;
        note.LiveUnit=unit;
        note.LiveValue=liveValue;
        LiveDateSaveList.add(note);
    }
    public void LiveDataSaveClear() {
        LiveDateSaveList.clear();
    }

    /**
     * Shows a non-cancelable spinner while LoadAdapter runs off the UI thread, then attaches the
     * adapter and starts playback when there are rows.
     */
    private class ShowLoading extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Activity_LiveParam.this, R.style.MyTheme3);
            pd.setCancelable(false);
            pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Reads the node and master id from the shared menu selection at execution time.
            LoadAdapter(G.SelectNote_ManMenu.id, G.SelectNote_ManMenu.masterID);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            liveListView.setAdapter(adapter);
            liveListView.setTextFilterEnabled(true);
            adapter.notifyDataSetChanged();
            pd.dismiss();
            // With no rows, playback is not started, and the play button later redirects to sensor
            // selection.
            if (adapter.getCount() > 0) {
                Play_live_data();
            }
        }
    }

    /**
     * Polling loop: it passes over every visible group's commands until paused or cancelled. Each
     * usable response is published as nine strings in this order: net value, value, unit, command
     * type, command id, not-supported flag, min, max, main value.
     */
    private class GetLiveDataTask extends AsyncTask<String, String, String> {
        private ArrayList<Response> Rsp = new ArrayList<>();

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Responses without a net value are dropped.
            if (progress[0] != null) {
                int cmd_id = Integer.parseInt(progress[4]); ///param cmd_id
                int indexRow = G.indexOfArray(menu_cmd_id, cmd_id);
                // Rows scrolled out of the captured window are skipped, since their views are not
                // on screen.
                if ((firstVisibleRow <= indexRow) && (indexRow <= lastVisibleRow)) {
                    if (isGeneralMode()) {
                        // General-info rows receive the net value, value, not-supported flag and
                        // main value; live rows receive the value, the flag and the integer range.
                        UpdateGeneralInfo(indexRow, progress[0], progress[1], (progress[5].contains("true")), progress[8]);
                    } else {
                        UpdateLivaDataValue(indexRow, progress[1], (progress[5].contains("true")), G.to_int(progress[6]), G.to_int(progress[7]));
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            synchronized (this) {
                // Counts published responses across all passes; it drives the one-time-load stop
                // below.
                int j = 0;
                try {
                    while ((!isCancelled()) && (!isPaused)) {
                        fillMainCmdList(); //main cmd
                        for (StructNote_MainCmd note_mainCmd : mnotes) {
                            // menus that load only once stop after the first responses
                            if (j > 1) {
                                // For menus that load only once, polling stops after more than one
                                // response has been shown, by setting the shared pause flag.
                                if (G.SelectNote_ManMenu.type == Menutype.menu_frm_live_with_init_1load.ordinal()) {
                                    isPaused = true;
                                }
                            }
                            Run_Request req = new Run_Request();
                            if (isPaused) break;
                            Rsp = req.exe_cmd(note_mainCmd.cmd_list, false);
                            for (Response rsp : Rsp) {
                                G.debug("Activity_LiveParam","rsp.success"+rsp.success+" rsp.notSupport"+rsp.notSupport);
                                // Not-supported responses are still published, so their rows can
                                // be greyed out.
                                if (rsp.success||rsp.notSupport) {
                                    j++;
                                    publishProgress(rsp.netValue, rsp.value, rsp.unit_sim, rsp.cmd_type.ordinal() + "", rsp.cmd_id + "", rsp.notSupport.toString(), G.to_str(rsp.min), G.to_str(rsp.max),rsp.mainValue);
                                }
                                // Checked after every response, so a pause takes effect within one
                                // command rather than at the end of a batch.
                                if (isPaused) break;
                            }
                        }
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(1).sendToTarget();
                    return null;
                } catch (ConnectionLostException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(5).sendToTarget();
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(3).sendToTarget();
                    return null;
                } catch (Exception err) {
                    G.ExceptionHandel(err);
                    mHandler.obtainMessage(4).sendToTarget();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            G.debug("tester_resp_res","onPostExecute");
        }
    }
}
