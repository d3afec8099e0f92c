/*
 * Reads diagnostic trouble codes from a list of vehicle control units, shows them grouped per
 * unit, and can clear them, share them as text or send them to a server. The unit list is loaded
 * once in onCreate from parentId and menuIdList and is shared by both background tasks. Reading
 * starts with a device connection request; the cnMan listener's success callback then starts
 * GetTroubleCodesTask, which has the UI thread fill mAdapter and redraw it. Clearing skips
 * that request, checks the socket first, then runs ClearTroubleCodesTask over the same units. Both
 * tasks report to the UI through string codes passed to publishProgress.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.AdapterNote_TroubleCode_new;
import ir.teldaren.obd.listView.SNote_HealthCheck;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.LocalDataBaseSync;
import ir.teldaren.obd.utils.TroubleCode;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_HealthCheck extends Activity {

    private final static String TAG = Activity_HealthCheck.class.getName();
    /**
     * Activity-wide connection manager: it receives the device-connection callbacks registered in
     * SetupCmManager and is used by the clear task and by both tasks' "4" error handling.
     */
    cnMan cnm = new cnMan();
    private ListView lv;
    /**
     * Units to scan, loaded once in onCreate; the read task also writes each unit's DTCCount back
     * into these elements.
     */
    private ArrayList<SNote_HealthCheck> ecuList;
    private ProgressDialog progressDialog;
    private AdapterNote_TroubleCode_new mAdapter;
    /**
     * Current task handles, kept so stop_run_cmd_task can cancel them; each is nulled after
     * cancel.
     */
    private GetTroubleCodesTask gtct;
    private ClearTroubleCodesTask cdct;
    /**
     * Both default to 0 and "" when the activity is started without extras.
     */
    private int parentId = 0;
    private String menuIdList = "";
    private Button btn_reload, btn_share, btn_clear;
    private TextView    menu_level;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initObj();
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // If extras exist but a key is missing, getString gives null, so menuIdList can be
            // null here.
            parentId = G.to_int(intent.getExtras().getString("parntId"));
            menuIdList = intent.getExtras().getString("menuIdList");
        }

        // The last argument is passed as true; the returned list drives both the read and the
        // clear loops.
        ecuList = LocalDataBase.get_EcuHChecklist( parentId, menuIdList,true);

        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareTroubleCode();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClearTroubleCode();
            }
        });

        btn_reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GetTroubleCode();
            }
        });

        // Starts a read as soon as the screen opens; results arrive only after the device
        // connection callback fires.
        GetTroubleCode();
    }


    /**
     * Must run before anything touches the views or cnm: it sets the layout, binds the widgets,
     * records this activity in G.currentactivity (used later by SetupProgress) and registers the
     * connection callbacks.
     */
    private void initObj(){
        setContentView(R.layout.layout_trouble_codes);
        btn_share = findViewById(R.id.btn_share);
        btn_reload = findViewById(R.id.btn_reload);
        menu_level=findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        lv = findViewById(R.id.listView);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            SNote_TroubleCodes item = (SNote_TroubleCodes) parent.getItemAtPosition(position);
            if (item.msgtype != SNote_TroubleCodes.msgType.TYPE_ITEM) return;
            G.SelectTroubleCodeNode = item;
            ShowForm(position);
        });
        btn_clear = findViewById(R.id.btn_clear);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        G.currentactivity = this;
        SetupCmManager();
    }

    /**
     * Builds one "code type description" line per list row and hands the text to the system share
     * chooser.
     */
    private void ShareTroubleCode(){
        // Share code:
        SNote_TroubleCodes code;
        String allcode="";
        // After RemoveItemListView the list shows an empty adapter, so this loop runs zero times
        // and an empty text is shared.
        for (int index = 0; index < lv.getCount(); index++) {
            code = (SNote_TroubleCodes) lv.getItemAtPosition(index);
            allcode+=code.Code + " " + code.Type + " " + code.Desc + "\n";
        }
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, allcode);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rc_btn_share_trouble));
        startActivity(Intent.createChooser(sendIntent, "Share..."));
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        // Restored on resume because other screens also set this global, and SetupProgress reads
        // strings through it.
        G.currentactivity=this;
        G.CheckDeveloperOpt();

    }

    /**
     * Walks ecuList on a background thread, connecting to each unit, reading its codes and
     * appending a header plus the codes to mAdapter. Progress codes: "0" step info, "1" redraw
     * list, "4" device connection lost.
     */
    private class GetTroubleCodesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            int counter;
            String errormsg="";
            // This task uses its own cnMan instance, separate from the activity's cnm field used
            // by the UI-side handlers.
            cnMan     cnm = new cnMan();
            TroubleCode    trouble=new TroubleCode( );
            synchronized (this) {
                G.debug(TAG, "Starting service..");
                try {
                    counter=0;
                    int row_count = ecuList.size();
                    for (SNote_HealthCheck ecu : ecuList) {
                        // Cancellation is only checked here, between units, so a unit already in
                        // progress still finishes.
                        if (isCancelled()) break;
                        // Sends step number, total and unit name; counter is incremented before
                        // sending, so the first unit reports step 1.
                        publishProgress("0",""+ (++counter),""+row_count, ecu.UnitName);
                        // The device link is re-checked before every unit; on failure the UI is
                        // told with "4" and the whole scan ends.
                        if (!cnm.CreateConnection()) {
                            publishProgress("4");
                            return "";
                        }

                        if (cnm.execute_TryConnect(ecu.init_gid, ecu.eid, false,false)) {
                            // One history row is written for each unit that answered.
                            LocalDataBase.Insert_History(parentId, "" ,2,"");
                            ArrayList<SNote_TroubleCodes> notes = new ArrayList<SNote_TroubleCodes>();
                            // The same TroubleCode object is reused across units, so it is cleared
                            // before each read.
                            trouble.clear();
                            notes =trouble.getNotes( ecu.dtc_gid,ecu.mid, ecu.eid);
                            // DTCCount is set only when the first note is a real item, so a result
                            // that begins with a non-item message leaves the count unchanged.
                            if (notes.size()>0)
                                if (notes.get(0).msgtype == SNote_TroubleCodes.msgType.TYPE_ITEM)
                                    ecu.DTCCount =notes.size();

                            // The header goes in before the codes, giving each unit its own
                            // section in the list; the list's adapter is filled on the UI thread.
                            ArrayList<SNote_TroubleCodes> found = notes;
                            runOnUiThread(() -> {
                                addSectionHeaderItem(ecu.UnitName);
                                mAdapter.addItemWR(found);
                            });

                            publishProgress("1");

                            G.debug("zarei_uto",ecu.UnitName+" "+notes.size());
                            // The session is closed only after a successful connect; a failed unit
                            // only gets an error header.
                            cnm.runCloseSessionCmd(ecu.init_gid);
                        }
                        else{
                            errormsg=ecu.UnitName+ "["+getString(R.string.Connect_ecu_error_fail)+"]";
                            String header = errormsg;
                            runOnUiThread(() -> addSectionHeaderItem(header));
                            publishProgress("1");
                        }
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (NoDataException e) {
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                }
                return "";
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                SetupProgress(true);
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (progress[0].equals("0")) {
                // Percent done from step and total, e.g. step 2 of 5 gives 2*100/5 = 40. The total
                // is never 0 because a step is only sent from inside a non-empty loop.
                progressDialog.setProgress(G.to_int(progress[1])*100/G.to_int(progress[2]));
                progressDialog.setMax(100);
                progressDialog.setTitle( getString(R.string.dialog_loading_data)+" "+getString(R.string.lbl_step)
                        +" ["+progress[1]+" "+getString(R.string.lbl_from)+" "+progress[2]+"]");
                progressDialog.setMessage(getString(R.string.dialog_loading_Trouble_Code)+"["+progress[3]+"]");
            }
            if (progress[0].equals("1")) {
                // Puts mAdapter back on the list and refreshes it, since GetTroubleCode left an
                // empty placeholder adapter in place.
                reLoadListData();
            }

            if (progress[0].equals("4")) {
                // Cancels the read task, whose loop has already returned after sending "4".
                stop_run_cmd_task(true);
                cnm.ShowConnectionError();
            }

        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Clears the global history id once the scan ends, whatever the result.
            G.un.historyId=0;
        }
    }

    /**
     * Sends the clear-trouble commands to each unit in ecuList. Progress codes: "0" step info, "1"
     * per-unit result, "3" unit did not answer, "4" device connection lost.
     */
    private class ClearTroubleCodesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            try {
                SetupProgress(false);
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            int counter;
            boolean Clear_trouble_state;
            synchronized (this) {
                G.debug(TAG, "Starting service..");
                try {
                    // The variable shadows the Run_Request class name; from here on the name
                    // refers to this instance.
                    Run_Request Run_Request = new Run_Request();
                    counter=0;
                    // Set to false only once, before the loop, so a unit whose command list gives
                    // no responses reports the value left by the previous unit, or false for the
                    // first.
                    Clear_trouble_state=false;
                    int row_count = ecuList.size();
                    for (SNote_HealthCheck ecu : ecuList) {
                        if (isCancelled()) break;
                        if (!cnm.CreateConnection()) {
                            publishProgress("4");
                            return  "";
                        }
                        publishProgress("0",""+ (++counter),""+row_count, ecu.UnitName);
                        if (cnm.execute_TryConnect(ecu.init_gid, ecu.eid, false,false)) {
                            ArrayList<Response> cmds = new ArrayList<Response>();
                            // Loads this unit's commands of the clear-trouble type from the local
                            // database and runs them.
                            cmds = Run_Request.exe_cmd(LocalDataBase.get_CmdArrayList(ecu.dtc_gid, " and ctype = " + Commandtype.cmd_ClearTrouble.ordinal()), false);
                            // Only the last response's success decides the reported outcome for
                            // this unit.
                            for (Response r : cmds) {
                                Clear_trouble_state=r.success;
                            }
                            cnm.runCloseSessionCmd(ecu.init_gid);

                            // Sends "true" or "false" as text; onProgressUpdate compares against
                            // the string "true".
                            publishProgress("1",""+Clear_trouble_state,ecu.UnitName);
                        }
                        else
                            publishProgress("3",ecu.UnitName);
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                }
                return "";
            }
        }


        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (progress[0].equals("0")) {
                // Same percentage as the read task, e.g. step 3 of 4 gives 75.
                progressDialog.setProgress(G.to_int(progress[1])*100/G.to_int(progress[2]));
                progressDialog.setMax(100);
                progressDialog.setTitle(getString(R.string.dialog_Clear_Trouble)+"["+progress[3]+"]");
            }
            if (progress[0].equals("1")) {
                if (progress[1].equals("true"))
                    G.makeToast(getString(R.string.rc_msg_Error_cleared_correctly)+"  ["+progress[2]+"]");
                else
                    G.makeToast(getString(R.string.rc_msg_Error_cleared_unsuccess)+" !!! ["+progress[2]+"]");
            }

            if (progress[0].equals("3")) {
                G.makeToast(progress[1]+"["+getString(R.string.Connect_ecu_error_fail)+"]");
            }

            if (progress[0].equals("4")) {
                stop_run_cmd_task(false);
                cnm.ShowConnectionError();
            }
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // After clearing, the list is reset to an empty adapter so stale codes are no longer
            // shown.
            RemoveItemListView();
        }
    }

    private void FillAdapter(String line,int position) {
    }


    private void ShowForm(int index) {
        Intent intent = new Intent(this, Activity_TroubleCodeDetail.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh read: a new adapter is created, the list is emptied, and a device connection
     * is requested. The actual read starts later in onConnectionDeviceOk.
     */
    private void GetTroubleCode(){
        mAdapter = new AdapterNote_TroubleCode_new(this);
        lv.setAdapter(mAdapter);
        // Replaces the new adapter on the list with an empty placeholder; mAdapter is shown again
        // on the first "1" progress update.
        RemoveItemListView();
        cnm.execute_TryConnectDevice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trouble_codes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch(id) {
            case R.id.action_trouble_reload:
                GetTroubleCode();
                return true;
            case R.id.action_trouble_clear:
                ClearTroubleCode();
                return true;
            case R.id.action_trouble_send_service:
                SendToService();
                return true;
            case R.id.action_trouble_share:
                ShareTroubleCode();
                return true;
            case R.id.action_send_log:
                LocalDataBaseSync ldc=new LocalDataBaseSync(this);
                ldc.Send_log_to_server();
                return true;
            case R.id.action_add_to_schedule:
                // Uses the globally selected menu's command group and the global unit id, not
                // anything chosen on this screen.
                ConfigActivity.addCmdGroupToSchedule(G.SelectNote_ManMenu.cmdGroupId,G.un.eid);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SendToService(){
        LocalDataBaseSync ldc=new LocalDataBaseSync(this);
        ldc.Send_trouble_to_server();
    }

    /**
     * Pairs two string-array resources by index into a map. The values array must be at least as
     * long as the keys array, otherwise indexing throws; a repeated key keeps the later value.
     */
    Map<String, String> getDict(int keys, int values) {
        String[] key = getResources().getStringArray(keys);
        String[] value = getResources().getStringArray(values);
        Map<String, String> dict = new HashMap<String, String>();

        for (int i = 0, l = key.length; i < l; i++) dict.put(key[i], value[i]);
        return dict;
    }

    private void ClearTroubleCode(){
        try {
            // Clearing needs an already open socket; unlike reading, it does not request a device
            // connection first.
            if (!cnm.IsConnectSocket(prefs)){
                G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
                return;
            }
            cdct=new ClearTroubleCodesTask();
            cdct.execute("");
            G.debug("TESTRESET", "Trying reset");
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    private String calcformula(String formula, String value) {
        String hexForm = "";
        String[] bytes = formula.split(" ");
        for (int i = 0; i < bytes.length; i++) {
            if ((value.indexOf("[" + (i + 1) + "]") < 0) & bytes[i] != "")
                hexForm += (hexForm != "" ? " " : "") + bytes[i];
        }
        return "";
    }

    /**
     * Installs an empty string adapter on the list; the added placeholder text is removed again by
     * clear() before the adapter is set.
     */
    private void RemoveItemListView(){
        ArrayList<String> regalist = new ArrayList<String>();
        lv = findViewById(R.id.listView);
        // defined static elements for listview
        regalist.add(getString(R.string.there_are_no_errors));
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, regalist);
        adaptador.clear();
        lv.setAdapter(adaptador);
    }


    /**
     * Creates and shows a fresh non-cancellable horizontal progress dialog; true is passed by the
     * read task and false by the clear task.
     */
    private void SetupProgress(final boolean isClear){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_loading_data));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With true only the message is set; with false the title set above is replaced by the
        // clear-trouble title.
        if (isClear)
            progressDialog.setMessage(getString(R.string.dialog_loading_Trouble_Code));
        else
            progressDialog.setTitle(getString(R.string.dialog_Clear_Trouble));

        progressDialog.setCancelable(false);
        // The end-test button cancels the task that opened this dialog, since
        // stop_run_cmd_task(true) cancels gtct and false cancels cdct.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, G.currentactivity.getString(R.string.msg_end_test), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                stop_run_cmd_task(isClear);
            }
        });
        // Set Progress
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
    }


    /**
     * Skips silently if either the adapter or the list view is not yet created.
     */
    private void reLoadListData(){
        if ( mAdapter!=null && lv!=null) {
            lv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a header row carrying the given text as its description; the read task uses it for unit
     * names and connection errors.
     */
    public void addSectionHeaderItem(String _title) {
        SNote_TroubleCodes temp = new SNote_TroubleCodes();
        temp.Desc = _title;
        temp.msgtype = SNote_TroubleCodes.msgType.TYPE_HEADER;
        mAdapter.add(temp);
    }

    /**
     * Cancels with interruption and drops the reference; a null reference means no task of that
     * kind is running, and nothing happens.
     */
    private void stop_run_cmd_task(boolean isClear){
        if (isClear){
            if (gtct!=null) {
                gtct.cancel(true);
                gtct=null;
            }
        }
        else {
            if (cdct!=null) {
                cdct.cancel(true);
                cdct = null;
            }
        }
    }


    /* --------------------- Call Back Functions --------------------------------------*/
    private void SetupCmManager(){
        cnm.setCnManagerListener(new cnMan.CnManagerListener() {
            @Override
            public void onSetNetworkStatus() {
            }

            @Override
            public void onConnectionDeviceStart() {
            }

            // Runs once the device connection succeeds: old rows are removed and a new read task
            // is started, replacing any previous gtct reference.
            @Override
            public void onConnectionDeviceOk() {
                mAdapter.clearItems();
                gtct = new Activity_HealthCheck.GetTroubleCodesTask();
                gtct.execute("");
            }

            @Override
            public void onConnectionDeviceNotOk() {
                // Only shows the error; no task is started, so the list stays empty.
                cnm.ShowConnectionError();
            }

            @Override
            public void onConnectionSatelliteOk() {

            }

            @Override
            public void onConnectionSatelliteNotOk() {

            }

            @Override
            public void onConnectionECUOk(SNote_ManMenu ecu) {

            }

            @Override
            public void onConnectionECUNotOk() {

            }
        });
    }
    /* --------------------- End - Call Back Functions --------------------------------------*/

}
