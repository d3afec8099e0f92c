/*
 * Lets the user pick live-data OBD commands from a multi-choice dialog and shows the chosen ones
 * in a list with a play/pause control. ShowSelectCommand fills AllCmdNotes from ObdConfig commands
 * that are live-data and supported per G.DtcSupportMode1, and the dialog's OK button copies the
 * checked rows into SelCmdNotes through FillListView. Play starts a single GetLiveDataTask that
 * loops over SelCmdNotes while isPaused is false and posts each row index to the UI thread, where
 * UpdateVlaue writes into that row's view. Failures inside the task reach mHandler as message
 * codes that show a toast and, for most codes, close the activity; onDestroy cancels the task.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.Command.ObdCommand;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.AdapterNote_CombinLD;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.ObdConfig;

import java.util.ArrayList;
import java.util.List;

public class frm_Combin_LD extends Activity {
    /**
     * Message codes read by mHandler's switch; each must stay distinct so the right toast is
     * chosen.
     */
    private final static int DATA_OK = 4;
    private final static int CLEAR_DTC = 5;
    private final static int CANNOT_CONNECT_TO_DEVICE = 1;
    private final static int NO_BLUETOOTH_DEVICE_SELECTED = 0;
    private final static int NO_DATA = 3;
    private final static int OBD_COMMAND_FAILURE = 10;
    private final static int OBD_COMMAND_FAILURE_IO = 11;
    private final static int OBD_COMMAND_FAILURE_UTC = 12;
    private final static int OBD_COMMAND_FAILURE_IE = 13;
    private final static int OBD_COMMAND_FAILURE_MIS = 14;
    private final static int OBD_COMMAND_FAILURE_NODATA = 15;
    private static final String TAG = frm_Combin_LD.class.getName();
    public ArrayAdapter adapter;
    private ArrayList<StructNote_LiveParam> AllCmdNotes = new ArrayList<StructNote_LiveParam>();
    private ArrayList<StructNote_LiveParam> SelCmdNotes = new ArrayList<StructNote_LiveParam>();
    private ListView listViewCmd;
    /**
     * Checked state per AllCmdNotes row, rebuilt by FillListView and passed back as the dialog's
     * initial checks; it is null until the first OK.
     */
    private boolean[] Rowselected;
    private ProgressDialog progressDialog;
    private String remoteDevice;
    /**
     * Starts true so the task does not start publishing until Play; onDestroy sets it back to true
     * so the inner loop ends.
     */
    private boolean isPaused = true;
    SharedPreferences prefs;
    /**
     * The handler is created on the main thread, so its callback runs there and the worker task
     * can safely trigger toasts and finish() through it; returning false lets
     * Handler.handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            G.debug(TAG, "Message received on handler");
            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                    G.makeToast(getString(R.string.text_bluetooth_nodevice));

                    finish();
                    break;
                case CANNOT_CONNECT_TO_DEVICE:
                    G.makeToast(getString(R.string.text_bluetooth_error_connecting));
                    finish();
                    break;
                case OBD_COMMAND_FAILURE:
                    G.makeToast(getString(R.string.text_obd_command_failure));
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IO:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IO" );
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_UTC:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " UTC" );
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IE:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IE" );
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_MIS:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " MIS" );
                    finish();
                    break;
                // The no-data code only shows the no-errors text and keeps the activity open,
                // unlike the failure codes above.
                case OBD_COMMAND_FAILURE_NODATA:
                    G.makeToastLong(getString(R.string.text_noerrors));
                    break;
                case NO_DATA:
                    G.makeToast(getString(R.string.text_dtc_no_data));
                    break;
                case DATA_OK:
                    String input = (String) msg.obj;
                    dataOk(input);
                    break;
            }

            return false;
        }
    });
    GetLiveDataTask gtct;
    /**
     * Rebuilds SelCmdNotes from the dialog's checked positions, where index i maps to
     * AllCmdNotes.get(i), so the dialog items and AllCmdNotes must share the same order. Example:
     * checks at 0 and 2 give SelCmdNotes [AllCmdNotes[0], AllCmdNotes[2]] and Rowselected {true,
     * false, true, ...}.
     */
    private void FillListView(SparseBooleanArray selected) {
    // The worker walks SelCmdNotes under the same lock, so it never sees the list half rebuilt.
    synchronized (SelCmdNotes) {
    SelCmdNotes.clear();
    final ArrayAdapter  adapter = new AdapterNote_CombinLD(this.SelCmdNotes);
        adapter.clear();
    listViewCmd = findViewById(R.id.listView);
    listViewCmd.setAdapter(adapter);
    listViewCmd.setTextFilterEnabled(true);
    listViewCmd.setOnItemClickListener(new AdapterView.OnItemClickListener(){@Override
    public void onItemClick(AdapterView<?> av, View v, final int arg2, long arg3) {
        StructNote_LiveParam SnLiveData = (StructNote_LiveParam) av.getItemAtPosition(arg2);
        // Tapping a row here only records it in G.Selected_liveNode; unlike the listener set in
        // dataOk, no form is opened.
        G.Selected_liveNode = SnLiveData;
    }
});
    this.Rowselected = new boolean[AllCmdNotes.size()];
    for (int i = 0; i < AllCmdNotes.size(); i++) {
        // SparseBooleanArray.get returns false for positions that were never toggled, so unchecked
        // rows read as false.
        Rowselected[i]=selected.get(i);
        if (selected.get(i)) {
            StructNote_LiveParam Sn = AllCmdNotes.get(i);
            SelCmdNotes.add(Sn);
        }
    }    adapter.notifyDataSetChanged();
    }}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compine_livedata);
        listViewCmd = findViewById(R.id.listView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Lock the screen to its current orientation
            int screenOrientation = getResources().getConfiguration().orientation;
            // Locks the screen to its current orientation so that a rotation does not recreate the
            // activity and lose the selection lists or the task reference.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

    }

    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        G.currentactivity = this;

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
        // cancel(true) makes isCancelled return true, so the outer loop exits once the inner loop
        // stops on the isPaused value just set.
        if (gtct != null) gtct.cancel(true);
        gtct = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)

    {    getMenuInflater().inflate(R.menu.menu_combine_livedata, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_Add) {
            ShowSelectCommand();
            return true;
        }

        if (id == R.id.action_Play) {
            Play_PauseCmd(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowForm(int index) {
        Intent newact = new Intent(this, Activity_TroubleCodeDetail.class);
        startActivity(newact);
    }

    /**
     * Toggles between running and paused. Starting requires at least one selected command; with
     * none, it shows a toast and reopens the picker. The task is created only once, and pausing
     * leaves it alive in its outer loop.
     */
    private void Play_PauseCmd(MenuItem item) {

        if (isPaused) {
            if (SelCmdNotes.size() > 0) {
                isPaused = false;
                item.setIcon(R.drawable.ic_pause_white_48dp);

                if (gtct == null) {
                    gtct = new GetLiveDataTask();
                    gtct.execute("");
                }
            } else {
                G.makeToast(getString(R.string.msg_No_Select_Command));
                ShowSelectCommand();
            }
        } else {
            item.setIcon(R.drawable.ic_play_arrow_white_48dp);
            isPaused = true;
        }
    }

    private void ShowSelectCommand() {
        final List<String> s = new ArrayList<String>();
        // The command set is built afresh each time, so the picker lists each command once.
        AllCmdNotes.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setTitle(getString(R.string.title_pref_commands_summary_short));
        // Keeps only live-data commands supported per G.DtcSupportMode1, and fills the display
        // list s in the same order as AllCmdNotes so that checked positions index into both.
        for (ObdCommand cmd : ObdConfig.getCommands())
            if (cmd.LiveData() && cmd.isSupportedCMD((G.DtcSupportMode1))
                    ) {
                StructNote_LiveParam lSnLiveParam = new StructNote_LiveParam();
                // Key is looked up by the resource name "sensor_" followed by the command name.
                lSnLiveParam.Key = G.getNumberResByName("sensor_" + cmd.getName());
                lSnLiveParam.m_Name = cmd.getName();
                lSnLiveParam.cmd_unit = cmd.getResultUnit();
                lSnLiveParam.SValue = "0";
                AllCmdNotes.add(lSnLiveParam);

                s.add(cmd.getName());
            }
        String[] array = s.toArray(new String[s.size()]);
        builder.setIcon(R.drawable.ic_action_battery);
        builder.setMultiChoiceItems(array, Rowselected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item, boolean isChecked) {

            }
        });
        builder.setPositiveButton(getString(R.string.rc_msg_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView list = ((AlertDialog) dialog).getListView();
                // getCheckedItemPositions returns the list's checked state, which FillListView
                // maps to AllCmdNotes indices.
                FillListView(list.getCheckedItemPositions());
            }
        });
        builder.setNegativeButton(getString(R.string.Msg_Cancel), null);

        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Returns the live child for on-screen positions; for off-screen ones it asks the adapter for
     * a new detached view, so text set on that view is never displayed. Example: with the first
     * visible position 5 and 4 children, positions 5 to 8 are on screen, and pos 7 gives child
     * index 2.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Sets and shows the value text in the row at the given position; returns without doing
     * anything when no view is found, or when the list has since been rebuilt shorter.
     */
    private void UpdateVlaue(int position, String Value) {

        View v = position < listViewCmd.getAdapter().getCount() ? getViewByPosition(position, listViewCmd) : null;
        if (v == null)
            return;
        TextView txt_value = v.findViewById(R.id.txtValue);
        txt_value.setText(Value);
        txt_value.setVisibility(View.VISIBLE);
    }

    private void dataOk(String inputResult){
        // Null input leaves the current list untouched; otherwise the list is rebuilt over
        // AllCmdNotes with a listener that opens Activity_TroubleCodeDetail on tap.
        if (inputResult == null         ) return;
        List<String> dlist = new ArrayList<String>();
        AllCmdNotes.clear();

        adapter = new AdapterNote_CombinLD (AllCmdNotes);

        ListView listView = findViewById(R.id.listView);
        adapter.clear();
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, final int arg2, long arg3) {
                StructNote_LiveParam SnLiveData = (StructNote_LiveParam) av.getItemAtPosition(arg2);
                G.Selected_liveNode = SnLiveData;
                ShowForm(arg2);
            }
        });

        if (inputResult != null && inputResult.length() > 0) {
            String[] inputResultLines = inputResult.split("\n");

            for (String line : inputResultLines) {
                StructNote_LiveParam note = new StructNote_LiveParam();
                note.m_Name = line;
                AllCmdNotes.add(note);
            }
            adapter.notifyDataSetChanged();

        } else {
            dlist.add(getString(R.string.there_are_no_errors));
        }
    }
    /**
     * The worker publishes row indices, and onProgressUpdate runs on the UI thread, where it turns
     * them into UpdateVlaue calls.
     */
    private class GetLiveDataTask extends AsyncTask<String,String,String> {
        @Override
        protected void onProgressUpdate(String... progress) {
            if (progress[0] != "") {
                // progress[0] is the row index as text and progress[1] is its value; parseInt
                // throws on text that is not numeric.
                int position = Integer.parseInt(progress[0]);
                String SValue = progress[1];
                UpdateVlaue(position, SValue);
            }
        }
        @Override
        protected String doInBackground(String... voids) {
            // Locks on the task object itself; no other code in this class synchronizes on it.
            synchronized (this) {

                {

                    try {
                        // The outer loop runs until cancellation, and the inner loop runs while
                        // not paused, publishing every selected index on each pass.
                        while (!this.isCancelled()) {
                            while (!isPaused) {

                                synchronized (SelCmdNotes) {
                                for (int i = 0; i < SelCmdNotes.size(); i++) {

                                    // Only the index is meaningful; the value is an empty string,
                                    // so each visible value cell is set to empty text.
                                    publishProgress(String.valueOf(i), "");
                                }
                                }

                            }
                        }
                    } catch (UnableToConnectException t) {
                        // Exceptions become handler messages because the worker thread cannot
                        // touch the UI; the generic branch falls through and returns an empty
                        // result.
                        G.ExceptionHandel(t);
                        mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC).sendToTarget();
                        return null;
                    } catch (NoDataException t) {
                        mHandler.obtainMessage(OBD_COMMAND_FAILURE_NODATA).sendToTarget();
                        return null;
                    } catch (Exception e) {
                        mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                        G.ExceptionHandel(e);
                    }
                    return "";
                }
            }

        }

    }

}
