/*
 * Lists those commands of the selected menu's groups whose answer marks them as live, running them
 * once on a background task behind a spinner dialog. ShowLoading shows the dialog, and LoadAdapter
 * runs each group's command list and builds the adapter field off the main thread. onPostExecute
 * then attaches that adapter, or shows a no-connection toast when none was built. If any command
 * fails, a "not complete" row is added. If all succeed and none is marked, a "no fault code" row
 * is shown instead.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.listView.AdapterNote_GeneralInfo;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_MainCmd;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

public class Activity_LiveFilterValue extends Activity {

    private ListView lv;
    ArrayAdapter adapter;
    ArrayList<StructNote_MainCmd> mnotes;

    SharedPreferences prefs;
    private ShowLoading LoadingTask;

    Boolean SaveLiveSate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G.currentactivity = this;
        setContentView(R.layout.layout_live_data);

        getActionBar().setTitle(G.SelectNote_ManMenu.name);
        lv = findViewById(R.id.listView);

        TextView menu_level = findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LoadGrid();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void LoadGrid() {
        LoadingTask = new ShowLoading();
        // Started once from onCreate; onDestroy relies on LoadingTask and its dialog existing.
        LoadingTask.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is told not to report to this closed screen, and its dialog goes
        // with the screen.
        LoadingTask.cancel(false);
        // pd exists by now because onPreExecute runs on the main thread during execute.
        LoadingTask.pd.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        G.currentactivity = this;
        G.CheckDeveloperOpt();
    }

    private void LoadAdapter(int menuParentId, int pMasterId) {
        try {
            String strExtend = "";
            // With a master menu, rows under it count too, in both the group list and the
            // live-default filter below.
            if (pMasterId > 0)
                strExtend = " or menu_parentid = " + pMasterId;

            // The command groups to run for this menu and, when set, its master.
            List<Integer> glist = LocalDataBase.GetGroupList(menuParentId, pMasterId, "", true);

            ArrayList<StructNote_LiveParam> notes = new ArrayList<StructNote_LiveParam>();

            int cLive = 0;
            boolean cNotComplete = true;

            for (int gid : glist) {

                // For each group, runs its commands with smain 0 plus those the menu table marks
                // with menu_live_def=1 for this menu or its master in this group;
                // CipherClient.t_d_m() supplies the table name.
                List<Response> Rsp = new Run_Request().exe_cmd(LocalDataBase.get_CmdArrayList(gid, " and (smain =0 or id in (Select menu_cmdid from " + CipherClient.t_d_m()+ " where menu_live_def=1 and (" + CipherClient.t_d_m() + ".menu_parentid= " + menuParentId + strExtend + ") and  menu_cmdgroupid = " + gid + " )) "), false);

                for (Response item : Rsp) {
                    if (item.success) {
                        // Only successful answers whose netValue is exactly "1" become rows.
                        if (item.netValue.equals("1")) {
                            StructNote_LiveParam note = new StructNote_LiveParam();
                            note.id = item.cmd_id;
                            note.Key = item.cmd_id;
                            note.m_cmdgroupid = gid;
                            note.m_cmdid = item.cmd_id;
                            note.m_Name = item.cmdDesc;
                            notes.add(note);
                            cLive = 1;
                        }
                    } else {
                        // ANDing a false success turns the flag false for good, so false here
                        // means at least one command failed.
                        cNotComplete &= item.success;
                    }
                }
            }
            // For example, one failed answer among three adds the incomplete row after any live
            // rows; three successes with no "1" give the no-fault row alone.
            if (!cNotComplete) {
                StructNote_LiveParam note = NewNode(getString(R.string.RodingTCNotComplete), true);
                notes.add(note);
            }
            if (cNotComplete && cLive == 0) {
                StructNote_LiveParam note = NewNode(getString(R.string.NoFaultCode), false);
                notes.add(note);
            }
            // Assigned only after every group has run; an exception above leaves adapter as it
            // was, null on the first load, which onPostExecute reports as no connection.
            adapter = new AdapterNote_GeneralInfo(notes);

        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * Builds a message row with all ids zero; ConstItem goes into DNotSupport, true for the
     * incomplete message and false for the no-fault one.
     */
    private StructNote_LiveParam NewNode(String strItem, boolean ConstItem) {
        StructNote_LiveParam note = new StructNote_LiveParam();
        note.id = 0;
        note.Key = 0;
        note.m_cmdgroupid = 0;
        note.m_cmdid = 0;
        note.m_Name = strItem;
        note.DNotSupport = ConstItem;
        return note;
    }

    private class ShowLoading extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Activity_LiveFilterValue.this, R.style.MyTheme3);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle(getString(R.string.dialog_loading_data));
            pd.setMessage(getString(R.string.dialog_loading_Trouble_Code));

            // Not cancelable, so the screen stays blocked until the load returns.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setProgress(0);
            pd.show();
        }

        @Override
        protected String doInBackground(String... select) {
            // Runs the database queries and device commands off the main thread; only the adapter
            // is built here, and onPostExecute attaches it.
            LoadAdapter(G.SelectNote_ManMenu.id, G.SelectNote_ManMenu.masterID);
            return "";
        }

        @Override
        protected void onPostExecute(String sResponse) {
            pd.dismiss();
            if (adapter == null) {
                G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
                return;
            }
            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }
}
