/*
 * Reads one value for each child menu of the selected menu and shows the results as name/value
 * rows. LoadData adds an empty-valued row for each child, keeps that child's command list and
 * shows the rows at once. A background task then runs the command lists in order, writes the first
 * usable answer of each into the matching rows and rebuilds the list when done. A progress dialog
 * follows the count of commands tried. Its end button or onDestroy cancels the task through
 * stopGetData. sInfoParams is filled on the main thread before the task starts and is afterwards
 * written only from the task.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.AdapterNote_InfoParam;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.StructNote_InfoParam;
import ir.teldaren.obd.listView.StructNote_MainCmd;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class Activity_InfoParam extends Activity {

    private ListView lv;
    ArrayAdapter adapter;
    private TextView menu_level;
    ArrayList<StructNote_MainCmd> mCmds;
    int[] menu_cmd_id;
    ArrayList<StructNote_InfoParam> sInfoParams = new ArrayList<StructNote_InfoParam>();
    private GetLiveDataTask gtct;
    private ProgressDialog pDialog;

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G.currentactivity = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.layout_live_data);

        menu_level = findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        getActionBar().setTitle(G.SelectNote_ManMenu.name);

        lv = findViewById(R.id.listView);

        LoadData();
    }


    private boolean isPaused = false;

    private void LoadData() {

        // Each child of the selected menu becomes one row and one command group, in the same
        // order.
        ArrayList<SNote_ManMenu> allmnotes = LocalDataBase.GetMenuWithParent(G.SelectNote_ManMenu.id, false, false, "", "");
        mCmds = new ArrayList<StructNote_MainCmd>();
        for (SNote_ManMenu item : allmnotes) {
            StructNote_MainCmd mcm = new StructNote_MainCmd();

            // Keys the row by command id and group id so UpdateInfoPram can find it later; the
            // task fills in the value.
            AddInfoPram(item.cmdId, item.cmdGroupId, item.name, "");

            mcm.cmdgroupid = item.cmdGroupId;
            // Only the group's commands with smain 0 are run.
            mcm.cmd_list = LocalDataBase.get_CmdArrayList(item.cmdGroupId, " and  (smain=0 )");
            mCmds.add(mcm);
        }
        LoadAdapter();
        // Starts the task only if none is running, so a repeated LoadData does not start a second
        // reader.
        if (gtct == null) {
            gtct = new GetLiveDataTask();
            gtct.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopGetData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.currentactivity = this;
        G.CheckDeveloperOpt();
    }

    private void stopGetData() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the list is not
        // rebuilt after cancelling; clearing gtct lets LoadData start a new task.
        isPaused = true;
        if (gtct != null) {
            gtct.cancel(true);
            gtct = null;
        }
    }

    private void LoadAdapter() {
        try {
            // Builds a fresh adapter over sInfoParams, so values written since the last call are
            // shown; the adapter field is left untouched.
            ArrayAdapter<StructNote_InfoParam> adapter = new AdapterNote_InfoParam(sInfoParams);

            lv = findViewById(R.id.listView);
            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    private class GetLiveDataTask extends AsyncTask<String, String, String> {
        private ArrayList<Response> Rsp = new ArrayList<Response>();

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(G.currentactivity);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setTitle(getString(R.string.dialog_loading_data));
                pDialog.setMessage(G.SelectNote_ManMenu.desc);
                pDialog.setButton(DialogInterface.BUTTON_POSITIVE, G.getStringResByID(R.string.msg_end_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopGetData();
                    }
                });

                // Starts indeterminate; progress and max come from the updates tagged "0".
                pDialog.setIndeterminate(true);
                pDialog.setProgress(0);
                pDialog.show();
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Updates tagged "0" carry the running count and the current group's size for the bar;
            // updates tagged "1" carry a found description and value and are only logged.
            if (values[0].equals("0")) {
                pDialog.setProgress(G.to_int(values[1]));
                pDialog.setMax(G.to_int(values[2]));
                G.debug("GetLiveDataTask_Activity_Parameters0_", values[0] + " " + values[1] + " " + values[2]);
            } else {
                G.debug("GetLiveDataTask_Activity_Parameters1_", values[0] + " " + values[1] + " " + values[2]);
            }
        }

        @Override
        protected void onPostExecute(String sResponse) {
            pDialog.dismiss();
            LoadAdapter();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            // Locks on the task object itself.
            synchronized (this) {
                try {
                    int count = 0;

                    for (StructNote_MainCmd mcmd : mCmds) {
                        // Runs the whole group's commands in one call and then scans the answers
                        // in order.
                        Rsp = new Run_Request().exe_cmd(mcmd.cmd_list, false);
                        for (Response item : Rsp) {
                            // Failed answers without the not-supported flag are skipped but still
                            // counted.
                            if (item.success || item.notSupport) {
                                String strNotIn = G.GetStrFormBracket(item.cmdHeader, "NOTIN");
                                // Passes over empty values, and, when the header has a NOTIN
                                // value, values that after G.replSpc equal it or "0000", so the
                                // next answer in the group is tried.
                                if (item.value.isEmpty()) {
                                } else if (!strNotIn.isEmpty() && (G.replSpc(item.value).equalsIgnoreCase(strNotIn) || G.replSpc(item.value).equalsIgnoreCase("0000"))) {
                                } else {
                                    publishProgress(new String[]{"1", item.cmdDesc, item.value});
                                    // The accepted value is also kept in G.un.bufferSession.
                                    G.un.bufferSession = item.value;
                                    UpdateInfoPram(item.cmd_id, item.cmd_group_id, item.value);
                                    // first non-empty value not in the NOTIN list ends this group
                                    break;
                                }
                            }
                            // Only answers that did not end the group are counted.
                            count++;
                            publishProgress(new String[]{"0", "" + count, "" + mcmd.cmd_list.size()});
                        }
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    // Connection and no-data failures return null, while other exceptions fall
                    // through to return the empty response; either way onPostExecute rebuilds the
                    // list with the values found so far.
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                }
            }
            return response;
        }
    }

    private void AddInfoPram(int cmdid, int gruoid, String name, String value) {
        StructNote_InfoParam sInfo = new StructNote_InfoParam();
        sInfo.cid = cmdid;
        sInfo.gid = gruoid;
        // A colon is appended to the name for display.
        sInfo.name = name + ":";
        sInfo.value = value;
        sInfoParams.add(sInfo);
    }

    /**
     * With cmdid above 0 rows are matched on cid, otherwise on gid, and a match takes the value.
     */
    private void UpdateInfoPram(int cmdid, int gruoid, String value) {
        // Before the loop, the first row with this cid and every row with this gid already receive
        // the value, whatever cmdid is.
        updateValueByCmdId(value, cmdid);
        updateValueByGroupId(value, gruoid);
        for (int i = 0; i < sInfoParams.size(); i++) {
            StructNote_InfoParam item = sInfoParams.get(i);
            if (cmdid > 0) {
                if (cmdid == item.cid) {
                    item.value = value;
                }
            } else if (gruoid == item.gid) {
                item.value = value;
            }
        }
    }

    /**
     * Sets the value on the first row whose cid equals cmdid and reports whether one was found;
     * the set call stores the same object back.
     */
    private boolean updateValueByCmdId(String value, int cmdid) {
        for (int i = 0; i < sInfoParams.size(); i++) {
            if (cmdid == sInfoParams.get(i).cid) {
                sInfoParams.get(i).value = value;
                sInfoParams.set(i, sInfoParams.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the value on every row whose gid matches, regardless of cid.
     */
    private void updateValueByGroupId(String value, int gruoid) {
        for (int i = 0; i < sInfoParams.size(); i++) {
            if (gruoid == sInfoParams.get(i).gid) {
                sInfoParams.get(i).value = value;
            }
            sInfoParams.set(i, sInfoParams.get(i));
        }
    }
}
