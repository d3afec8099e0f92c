/*
 * Shows the vehicle's trouble codes for the currently selected command group and lets the user
 * reload, clear, share or upload them. Loading and clearing each run in an AsyncTask. The task
 * shows a spinner dialog, does the work on a worker thread and reports failures or the clear
 * outcome as message codes to mHandler. onPostExecute then dismisses the dialog, re-enables the
 * buttons and either attaches the filled adapter or empties the list. Which command group and
 * vehicle are used comes from G.SelectNote_ManMenu, G.un and the socket check in cnm, so those
 * must be set before this screen starts.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class Activity_TroubleCodes extends Activity {

    private static final String TAG = Activity_TroubleCodes.class.getName();
    /**
     * Message codes that the background tasks send to mHandler as Message.what. handleMessage
     * switches on them, so the values must stay distinct. The tasks here only post the failure,
     * UTC, NODATA, CLEAR_DTC and CLEAR_DTC_UNSUCCCESS codes; the others are only handled.
     */
    private static final int NO_BLUETOOTH_DEVICE_SELECTED = 0;
    private static final int CANNOT_CONNECT_TO_DEVICE = 1;
    private static final int NO_DATA = 3;
    private static final int DATA_OK_Trouble = 4;
    private static final int DATA_OK_Pending_Trouble = 6;
    private static final int CLEAR_DTC = 5;
    private static final int OBD_COMMAND_FAILURE = 10;
    private static final int OBD_COMMAND_FAILURE_IO = 11;
    private static final int OBD_COMMAND_FAILURE_UTC = 12;
    private static final int OBD_COMMAND_FAILURE_IE = 13;
    private static final int OBD_COMMAND_FAILURE_MIS = 14;
    private static final int OBD_COMMAND_FAILURE_NODATA = 15;
    private static final int CLEAR_DTC_UNSUCCCESS = 16;

    /**
     * master list data
     */
    public ArrayList<SNote_TroubleCodes> notes = new ArrayList<>();
    /**
     * There is one dialog field for both tasks, and each task's onPreExecute overwrites it. If a
     * second task starts before the first finishes, the first task dismisses the newer dialog.
     */
    private ProgressDialog progressDialog;
    private ListView lv;
    private ListView listCode;
    private GetTroubleCodesTask gtct;
    private Button btn_share;
    private Button btn_clear;
    private Button btn_reload;
    /**
     * Replaced on every GetTroubleCode call and filled on the worker thread. It becomes visible
     * only when onPostExecute attaches it to lv.
     */
    private AdapterNote_TroubleCode_new mAdapter;
    private TextView menu_level;

    SharedPreferences prefs;

    cnMan cnm = new cnMan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trouble_codes);
        lv = findViewById(R.id.listView);
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The detail intent carries no extras, so the selected row is handed over only
                // through this static field. It must be assigned before ShowForm starts the
                // screen.
                G.SelectTroubleCodeNode = (SNote_TroubleCodes) parent.getItemAtPosition(position);
                ShowForm(position);
            }
        });
        menu_level = findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        // Same view id as lv, so listCode and lv refer to one ListView. Sharing reads rows from
        // listCode, while loading and clearing set lv's adapter.
        listCode = findViewById(R.id.listView);
        btn_share = findViewById(R.id.btn_share);
        btn_clear = findViewById(R.id.btn_clear);
        btn_reload = findViewById(R.id.btn_reload);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetTroubleCode();
                // execute() has already run onPreExecute, and onPostExecute cannot run until this
                // click handler returns, so disabling here never overrides the task's re-enable.
                // If the socket check fails no task starts, and reload and clear stay enabled.
                EnableClick(!cnm.IsConnectSocket(prefs));
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareTroubleCode();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearTroubleCode();
                EnableClick(!cnm.IsConnectSocket(prefs));
            }
        });

        // Loads the codes as soon as the screen opens, without disabling the buttons first.
        GetTroubleCode();
    }

    /**
     * Only reload and clear are toggled; share stays enabled while a task runs.
     */
    private void EnableClick(Boolean val) {
        btn_reload.setEnabled(val);
        btn_clear.setEnabled(val);
    }

    /**
     * Each row becomes one line "Code Type Desc", so two rows give two newline-terminated lines,
     * and an empty list shares an empty body. After a clear the list holds an empty String
     * adapter, so the count is 0 and the cast to SNote_TroubleCodes is never reached.
     */
    private void ShareTroubleCode() {
        String text = "";
        SNote_TroubleCodes note;
        for (int i = 0; i < listCode.getCount(); i++) {

            note = (SNote_TroubleCodes) listCode.getItemAtPosition(i);
            text += note.Code + " " + note.Type + " " + note.Desc + "\n";
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rc_btn_share_trouble));
        startActivity(Intent.createChooser(sendIntent, "Share..."));
    }


    @Override
    protected void onResume() {
        super.onResume();
        G.currentactivity = this;
        G.CheckDeveloperOpt();
    }

    private void ShowForm(int i) {
        Intent showContent = new Intent(this, Activity_TroubleCodeDetail.class);
        startActivity(showContent);
    }

    /**
     * A fresh adapter is created even when the socket check fails. In that case the list keeps
     * showing the previous adapter, because only GetTroubleCodesTask.onPostExecute attaches
     * mAdapter.
     */
    private void GetTroubleCode() {
        this.mAdapter = new AdapterNote_TroubleCode_new(this);
        if (cnm.IsConnectSocket(prefs) == false) {
            G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
        } else {
            gtct = (GetTroubleCodesTask) new GetTroubleCodesTask().execute("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trouble_codes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu reload does not disable the buttons the way the reload button does.
            case R.id.action_trouble_reload: {
                GetTroubleCode();
                return true;
            }
            case R.id.action_trouble_share: {
                ShareTroubleCode();
                return true;
            }
            case R.id.action_trouble_clear: {
                ClearTroubleCode();
                return true;
            }
            case R.id.action_trouble_send_service: {
                SendToService();
                return true;
            }
            case R.id.action_add_to_schedule: {
                // Uses the group id from G.SelectNote_ManMenu and the eid from G.un.
                ConfigActivity.addCmdGroupToSchedule(G.SelectNote_ManMenu.cmdGroupId, G.un.eid);
                return true;
            }
            case R.id.action_send_log: {
                LocalDataBaseSync ldbs = new LocalDataBaseSync(this);
                ldbs.Send_log_to_server();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void SendToService() {
        LocalDataBaseSync ldbs = new LocalDataBaseSync(this);
        ldbs.Send_trouble_to_server();
    }

    /**
     * Pairs the two string arrays by index: keys {a,b} with values {1,2} give {a=1,b=2}. If values
     * is shorter than keys, this throws ArrayIndexOutOfBoundsException. Extra values are ignored,
     * and a repeated key keeps its last value.
     */
    Map<String, String> getDict(int keysResId, int valuesResId) {
        String[] keys = this.getResources().getStringArray(keysResId);
        String[] values = this.getResources().getStringArray(valuesResId);
        Map<String, String> dict = new HashMap<>();
        int count = keys.length;

        for (int i = 0; i < count; ++i) {
            dict.put(keys[i], values[i]);
        }

        return dict;
    }

    /**
     * Any exception from the socket check or from starting the task goes to G.ExceptionHandel, so
     * a click never crashes the screen here.
     */
    private void ClearTroubleCode() {
        try {
            if (cnm.IsConnectSocket(prefs) == false) {
                G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
            } else {
                new ClearTroubleCodesTask().execute("");
                G.debug("TESTRESET", "Trying reset");
                return;
            }
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * The ArrayAdapter keeps arrItems as its backing list, so clear() removes the placeholder
     * again and the list ends up with no rows.
     */
    private void RemoveItemListView() {
        ArrayList<String> arrItems = new ArrayList<>();
        lv = findViewById(R.id.listView);
        arrItems.add(getString(R.string.there_are_no_errors));
        ArrayAdapter<String> Nmodeadapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrItems);
        Nmodeadapter.clear();
        lv.setAdapter(Nmodeadapter);
    }

    private void FillAdapter(String ss, int id) {
    }


    /**
     * Loads the codes on a worker thread. It always finishes in onPostExecute, whatever happened,
     * because doInBackground catches every exception.
     */
    private class GetTroubleCodesTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(Activity_TroubleCodes.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(getString(R.string.dialog_loading_data));
                progressDialog.setMessage(getString(R.string.dialog_loading_Trouble_Code));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgress(0);
                progressDialog.show();
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            TroubleCode trouble_code = new TroubleCode();

            // Locks the task object itself, which is new for each execution.
            synchronized (this) {
                G.debug(TAG, "Starting service..");
                try {

                    notes.clear();
                    // getNotes(cmdGroupId, 0, eid) returns a new list that replaces notes, and its
                    // rows are then added to mAdapter from this worker thread.
                    notes = trouble_code.getNotes(G.SelectNote_ManMenu.cmdGroupId, 0, G.SelectNote_ManMenu.eid);
                    mAdapter.addItem(notes);
                    return "";
                } catch (UnableToConnectException e) {
                    // This catch has no return, so control leaves the synchronized block and
                    // reaches the final return null.
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC).sendToTarget();
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_NODATA).sendToTarget();
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                    return "";
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result string is not examined, so success and every failure path end the same
            // way. The adapter is attached even when a failure message is finishing the activity.
            progressDialog.dismiss();
            EnableClick(true);
            if (mAdapter != null && lv != null) {
                lv.setAdapter(mAdapter);
                lv.setTextFilterEnabled(true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the stored clear commands for the current group. After finishing it always empties the
     * visible list, whether or not the clear succeeded.
     */
    private class ClearTroubleCodesTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(Activity_TroubleCodes.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(getString(R.string.dialog_Clear_Trouble));
                progressDialog.setMessage(getString(R.string.dialog_wathing));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgress(0);
                progressDialog.show();
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            synchronized (this) {
                G.debug(TAG, "Starting service..");
                try {
                    Commandtype ct = Commandtype.cmd_ClearTrouble;
                    Run_Request run_request = new Run_Request();
                    boolean success = false;
                    int Error7F = 0;
                    // The filter embeds cmd_ClearTrouble's ordinal, for example " and ctype = 3"
                    // if it were third from zero. Reordering the Commandtype constants therefore
                    // changes which stored commands match.
                    ArrayList cmds = LocalDataBase.get_CmdArrayList(G.SelectNote_ManMenu.cmdGroupId, " and ctype = " + ct.ordinal());
                    ArrayList<Response> updatedResponses = run_request.exe_cmd(cmds, false);
                    // the last response decides the result
                    for (Response response : updatedResponses) {
                        success = response.success;
                        Error7F = response.Error7FCode;
                    }
                    if (success) {
                        mHandler.obtainMessage(CLEAR_DTC).sendToTarget();
                    } else {
                        // Error7F is placed in both arg1 and arg2; the handler reads arg1.
                        mHandler.obtainMessage(CLEAR_DTC_UNSUCCCESS, Error7F, Error7F).sendToTarget();
                    }


                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC).sendToTarget();
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_NODATA).sendToTarget();
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                    // No return here, so a generic failure falls through to return "".
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            EnableClick(true);
            // The list is emptied even when the clear failed or the connection was lost.
            RemoveItemListView();
        }

    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread where toasts and finish() are allowed. Connection and
     * command failures close the screen. NODATA, the "no errors" case and both clear outcomes only
     * show a toast. Returning false lets Handler.handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            G.debug(TAG, "Message received on handler");
            String TextMsg = "";
            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                    TextMsg = getString(R.string.text_bluetooth_nodevice);
                    G.makeToast(TextMsg);
                    finish();
                    break;
                case CANNOT_CONNECT_TO_DEVICE:
                    TextMsg = getString(R.string.text_bluetooth_error_connecting);
                    G.makeToast(TextMsg);
                    finish();
                    break;
                case NO_DATA:
                    G.makeToast(getString(R.string.text_dtc_no_data));
                    break;
                case CLEAR_DTC:
                    G.makeToast(getString(R.string.rc_msg_Error_cleared_correctly));
                    break;
                case OBD_COMMAND_FAILURE:
                    G.makeToast(getString(R.string.text_obd_command_failure));
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_UTC:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " UTC");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IO:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IO");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IE:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IE");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_MIS:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " MIS");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_NODATA:
                    // A NoDataException while reading means the vehicle reported nothing, so this
                    // shows the long "no errors" toast and keeps the screen open.
                    G.makeToastLong(getString(R.string.text_noerrors));
                    break;
                case CLEAR_DTC_UNSUCCCESS:
                    // Appends the text that LocalDataBase gives for the Error7F code carried in
                    // arg1, on a new line.
                    G.makeToast(getString(R.string.rc_msg_Error_cleared_unsuccess) + "\n" + LocalDataBase.getErr7FMessage(msg.arg1));
                    break;
            }
            return false;
        }
    });
}
