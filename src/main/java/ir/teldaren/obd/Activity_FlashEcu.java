/*
 * Runs a stored ECU flash sequence over the OBD link for the menu entry held in
 * G.SelectNote_ManMenu. onCreate shows the entry's description and, when the database lists
 * sub-commands for it, a spinner whose selected value replaces the entry's command group id.
 * Pressing start checks the socket, then StartFlasTask runs three command batches read from
 * LocalDataBase on a background thread: initialisation, a repeated loop group that drives the
 * progress dialog, and operation commands whose results are reported. Every result reaches the UI
 * as a message code posted to mHandler, which shows a toast, re-enables the start button through
 * end_flash and, for connection or command failures, closes the screen.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.listView.StructNote_UnitProp;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;

public class Activity_FlashEcu extends Activity
{
    private static final String TAG = Activity_FlashEcu.class.getName();

    /**
     * Message codes switched on by mHandler; the values must stay distinct, since a repeated value
     * would send two outcomes to the same case.
     */
    private static final int NO_BLUETOOTH_DEVICE_SELECTED = 0;
    private static final int CANNOT_CONNECT_TO_DEVICE = 1;
    private static final int OBD_COMMAND_FAILURE = 10;
    private static final int OBD_COMMAND_FAILURE_IO = 11;
    private static final int OBD_COMMAND_FAILURE_UTC = 12;
    private static final int OBD_COMMAND_FAILURE_IE = 13;
    private static final int OBD_COMMAND_FAILURE_MIS = 14;
    private static final int NO_DATA = 3;
    private static final int OBD_COMMAND_FAILURE_NODATA = 15;
    private static final int Test_Not_OK = 16;
    private static final int Test_OK = 4;
    private static final int EndTest_Not_OK = 17;
    private static final int EndTest_OK = 18;
    SharedPreferences prefs;
    public ArrayList<SNote_TroubleCodes> notes = new ArrayList<SNote_TroubleCodes>();
    public ArrayAdapter adapter;
    ProgressDialog progressBarDialog;
    private AlertDialog.Builder builder;
    private ProgressDialog progressDialog;
    private StartFlasTask gtct;
    private RelativeLayout btn_start;
    private TextView btn_txt;
    private TextView txt_massage;
    private TextView txt_testName;
    cnMan cnm = new cnMan();
    private Spinner spn_values;
    private boolean flash_icon;

    /**
     * Created while the activity is constructed on the main thread, so this callback runs on that
     * thread and may touch views; the background task only posts message codes here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            G.debug(TAG, "Message received on handler");
            // The codes up to OBD_COMMAND_FAILURE_MIS reset the button and then finish() the
            // activity; the remaining codes only reset the button and leave the screen open for
            // another run.
            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                    G.makeToast(getString(R.string.text_bluetooth_nodevice));
                    end_flash();
                    finish();
                    break;
                case CANNOT_CONNECT_TO_DEVICE:
                    G.makeToast(getString(R.string.text_bluetooth_error_connecting));
                    end_flash();
                    finish();
                    break;
                case OBD_COMMAND_FAILURE:
                    G.makeToast(getString(R.string.text_obd_command_failure));
                    end_flash();
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IO:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IO");
                    end_flash();
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_UTC:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " UTC");
                    end_flash();
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IE:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IE");
                    end_flash();
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_MIS:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " MIS");
                    end_flash();
                    finish();
                    break;
                case NO_DATA:
                    G.makeToast(getString(R.string.text_dtc_no_data));
                    end_flash();
                    break;
                // Posted when the task catches NoDataException; it is shown as a long toast with
                // the no-errors text rather than as a failure.
                case OBD_COMMAND_FAILURE_NODATA:
                    G.makeToastLong(getString(R.string.text_noerrors));
                    end_flash();
                    break;
                // Test_OK and Test_Not_OK arrive once per operation response, so a batch with
                // several responses gives several toasts, and the repeated end_flash calls only
                // reset the same state again.
                case Test_OK:
                    G.makeToast(getString(R.string.msg_flas_is_done));
                    end_flash();
                    break;
                case Test_Not_OK:
                    G.makeToast(getString(R.string.msg_flash_notOK));
                    end_flash();
                    break;
                // Posted when the operation batch returns no responses; the description text is
                // made visible again.
                case EndTest_OK:
                    end_flash();
                    txt_massage.setVisibility(View.VISIBLE);
                    break;
                case EndTest_Not_OK:
                    end_flash();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }

    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_flash);

        btn_start = findViewById(R.id.btn_start);
        btn_txt = findViewById(R.id.btn_txt);
        spn_values = findViewById(R.id.spn_values);
        txt_massage = findViewById(R.id.txt_massage);
        // The description of the selected menu entry is shown before any run starts.
        txt_massage.setVisibility(View.VISIBLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        txt_massage.setText(G.SelectNote_ManMenu.desc);
        btn_start_state(true);
        btn_end_state(false);
        btn_txt.setText(getString(R.string.rs_btn_start_flash) + " " +
                G.SelectNote_ManMenu.name);
        btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartFlash();
            }
        });
        // With sub-commands, the spinner is filled and getGroupId later reads its selected value;
        // without them, the spinner is hidden and the entry's cmdGroupId is used instead.
        if (haveSubCommand()) {
            spn_values.setVisibility(View.VISIBLE);
            setspn(G.SelectNote_ManMenu.id);
        }
        else
            spn_values.setVisibility(View.GONE);

    }

    private boolean haveSubCommand()
    {
       return  LocalDataBase.cheKHaveSubMenu(G.SelectNote_ManMenu.id);
    }

    /**
     * The adapter lists the sub-command rows for this id, and each selection rewrites the start
     * button label with that row's pname.
     */
    private void setspn(int id) {
        ArrayList<StructNote_UnitProp> items = LocalDataBase.GetSpinnerSubCommand(id);
        ArrayAdapter<StructNote_UnitProp> spinnerArrayAdapter = new ArrayAdapter<StructNote_UnitProp>
                (G.context, android.R.layout.simple_spinner_dropdown_item, items);
        spn_values.setAdapter(spinnerArrayAdapter);

        spn_values.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                btn_txt.setText(getString(R.string.rs_btn_start_flash) + " " + getSelValueName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Enabling and disabling the start button also tints its label, white when enabled and gray
     * when disabled, so the two states can be told apart.
     */
    private void btn_start_state(Boolean state) {
        btn_start.setEnabled(state);
        if (state)
            btn_txt.setTextColor(Color.WHITE);
        else
            btn_txt.setTextColor(Color.GRAY);
    }

    /**
     * Called from every handler case, so whatever the outcome the start button becomes usable
     * again and any pending bt_timerRunnable post is removed.
     */
    private void end_flash() {
        btn_start_state(true);
        btn_end_state(false);
        bt_timerHandler.removeCallbacks(bt_timerRunnable);
    }


    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        // The progress dialog in StartFlasTask.onPreExecute is built on G.currentactivity, so it
        // must point at this screen before a run starts.
        G.currentactivity = Activity_FlashEcu.this;
        G.CheckDeveloperOpt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the background task from running on after the screen is gone.
        RealiseTask();
    }

    /**
     * cancel(true) may interrupt the worker thread; clearing the field makes a second call do
     * nothing.
     */
    private void RealiseTask() {
        if (gtct != null)
            gtct.cancel(true);
        gtct = null;
    }

    private void StartFlash() {
        // Without a connection CheckSocket shows a toast and nothing starts.
        if (!CheckSocket()) return;
        // The button stays disabled until a handler message calls end_flash; the background work
        // posts one on every path, EndTest_OK when there are no operation commands to report on.
        btn_start.setEnabled(false);
        gtct = new StartFlasTask();
        gtct.execute("");
    }

    private boolean CheckSocket() {
        boolean IsConectet = true;
        // When the socket is down, any running task is cancelled as well, so a failed check never
        // leaves a task working on a closed link.
        boolean btConnected = cnm.IsConnectSocket(prefs);
        if (!btConnected) {
            RealiseTask();
            IsConectet = false;
            G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
        }

        return IsConectet;
    }

    /**
     * Called from the background thread once per batch, so it reads the spinner selection three
     * times during a run.
     */
    private int getGroupId() {
        if (haveSubCommand())
        {
            return getSelValue();
        }
        return G.SelectNote_ManMenu.cmdGroupId;
    }

    private String getSelValueName() {
        StructNote_UnitProp stp = (StructNote_UnitProp) spn_values.getSelectedItem();
        return stp.pname;
    }

    /**
     * The selected row's pvalue is converted with G.to_int and used as the command group id.
     */
    private int getSelValue() {
        StructNote_UnitProp stp = (StructNote_UnitProp) spn_values.getSelectedItem();
        return G.to_int(stp.pvalue);
    }

    private class StartFlasTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            try {
                // Not cancelable, so the user cannot dismiss the dialog while commands run;
                // onPostExecute closes it.
                progressDialog = new ProgressDialog(G.currentactivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(G.SelectNote_ManMenu.name);
                progressDialog.setMessage(getString(R.string.msg_flash_run));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected String doInBackground(String... objects) {
            // Locks on the task instance itself, so two runs of the same task object never overlap
            // here.
            synchronized (this) {
                G.debug(TAG, "Starting service..");
                try {
                    ArrayList<Request> alarr;
                    Request rs;

                    // The ctype filter is appended to the query as text built from the enum
                    // ordinal; the responses of this initialisation batch are not checked.
                    alarr = LocalDataBase.get_CmdArrayList(getGroupId(),
                            " and ctype = " + Commandtype.cmd_InitCommunication.ordinal());
                    Run_Request run_request = new Run_Request();
                    run_request.exe_cmd(alarr, false);
                    alarr = LocalDataBase.get_CmdArrayList(getGroupId(),
                            " and ctype = " + Commandtype.cmd_GroupLoop_17.ordinal());
                    // the loop group is repeated as often as its first command's try count says
                    int repeat = 0;
                    // Example: a first command with cmd_try_num 4 runs the group 4 times and
                    // publishes 25, 50, 75 and 100; an empty group leaves repeat at 0, so no
                    // progress is published and the bar stays empty.
                    if (alarr.size() > 0) {
                        rs = alarr.get(0);
                        repeat = rs.cmd_try_num;
                    }
                    for (int i = 1; i <= repeat; i++) {
                        run_request.exe_cmd(alarr, false);
                        publishProgress((i * 100) / repeat);
                    }
                    // Operation and single-loop commands are fetched in one query and run by a
                    // fresh Run_Request, whose responses decide the messages below.
                    alarr = LocalDataBase.get_CmdArrayList(getGroupId(),
                            " and ctype in (" + Commandtype.cmd_Operation.ordinal() +
                                    "," + Commandtype.cmd_SingleLoop_21.ordinal() + ")");
                    Run_Request run_request2 = new Run_Request();
                    ArrayList<Response> arraylist = run_request2.exe_cmd(alarr, false);
                    if (arraylist.isEmpty()) mHandler.obtainMessage(EndTest_OK).sendToTarget();
                    // One message is posted per response, in the order exe_cmd returned them.
                    for (Response res : arraylist) {
                        if (res.success) {
                            mHandler.obtainMessage(Test_OK).sendToTarget();
                        } else {
                            mHandler.obtainMessage(Test_Not_OK).sendToTarget();
                        }
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    // Posting a failure code makes the handler finish the activity after resetting
                    // the button.
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC).sendToTarget();
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_NODATA).sendToTarget();
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The maximum is reset on each update so that the percentages from doInBackground map
            // directly onto the bar.
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground returns normally, including after a
            // caught exception.
            progressDialog.dismiss();
        }
    }

    private void btn_end_state(Boolean b) {
    }

    /**
     * end_flash removes pending posts of bt_timerRunnable from this handler.
     */
    Handler bt_timerHandler = new Handler();
    Runnable bt_timerRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

}
