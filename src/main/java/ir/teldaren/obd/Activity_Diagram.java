/*
 * Shows the chosen live parameters as one combined line chart page followed by one gauge page per
 * parameter, and keeps polling the link for them while the activity is in the foreground. onCreate
 * loads the parameters once and builds the pages. onResume starts a background thread running
 * poll, and onPause stops it by clearing the shared volatile running flag. poll runs each distinct
 * command group of the parameters in turn and hands every batch of responses to show on the UI
 * thread, which feeds the chart and the matching gauges.
 */
package ir.teldaren.obd;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.fragment.GaugeFragment;
import ir.teldaren.obd.utils.fragment.LineChartCombineFragment;
import ir.teldaren.obd.utils.fragment.TabsViewPagerAdapter;

import java.util.ArrayList;

/**
 * The parameters whose menu ids come in menuIdStr, polled while shown: one chart page for all of
 * them and a gauge page for each.
 */
public class Activity_Diagram extends FragmentActivity {

    private ArrayList<StructNote_LiveParam> params;
    /**
     * Index-aligned with params: gauge i displays params.get(i), and show relies on this when
     * matching a response to its gauge.
     */
    private final ArrayList<GaugeFragment> gauges = new ArrayList<GaugeFragment>();
    private LineChartCombineFragment chart;
    /**
     * Volatile so the poll thread sees the false written by onPause on the UI thread.
     */
    private volatile boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_diagram);
        G.currentactivity = this;
        String menuIdStr = getIntent().getStringExtra("menuIdStr");
        // menuIdStr is inserted into an SQL "in (...)" clause, so it must be a comma-separated id
        // list such as "12,15".
        params = LocalDataBase.GetNods_Param(G.SelectNote_ManMenu.id, G.SelectNote_ManMenu.masterID, " and m.id in (" + menuIdStr + ")", false);
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
        chart = new LineChartCombineFragment(params);
        adapter.addFragment(chart, getString(R.string.lbl_chart));
        for (StructNote_LiveParam p : params) {
            GaugeFragment gauge = new GaugeFragment();
            gauge.SetLiveDataNode(p);
            gauges.add(gauge);
            // Tab 0 is the chart, so the gauge for params.get(i) sits on tab i + 1.
            adapter.addFragment(gauge, p.m_Name);
        }
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        // A fresh thread on every resume; it ends at its next check of running after onPause.
        new Thread(this::poll).start();
    }

    @Override
    protected void onPause() {
        // Cleared before super so the loop stops after the current group and posts no further
        // results.
        running = false;
        super.onPause();
    }

    private void poll() {
        ArrayList<Integer> groups = new ArrayList<Integer>();
        // Starting with "0" keeps the id list valid when params is empty; cmdids 7 and 9 give
        // "0,7,9".
        StringBuilder ids = new StringBuilder("0");
        for (StructNote_LiveParam p : params) {
            // Deduplicated so each group runs once per cycle: two parameters in group 3 and one in
            // group 5 give [3, 5].
            if (!groups.contains(p.m_cmdgroupid)) groups.add(p.m_cmdgroupid);
            ids.append(',').append(p.m_cmdid);
        }
        try {
            while (running) {
                for (int gid : groups) {
                    // Drops configuration-write commands and keeps rows with smain 0,
                    // init-communication commands and the shown parameters' own commands.
                    ArrayList<Response> rsp = new Run_Request().exe_cmd(LocalDataBase.get_CmdArrayList(gid, " and ctype <> " + Commandtype.cmd_SetValue_Configuration_15.ordinal()
                            + " and (smain=0 or ctype = " + Commandtype.cmd_InitCommunication.ordinal() + " or id in (" + ids + "))"), false);
                    // Each group's responses go to the screen as soon as that group finishes, not
                    // once per full cycle.
                    if (running) runOnUiThread(() -> show(rsp));
                }
            }
        } catch (CloneNotSupportedException | RuntimeException e) {
            // Any failure ends polling until the next onResume.
            G.ExceptionHandel(e);
            if (running) runOnUiThread(() -> G.makeToast(getString(R.string.text_obd_command_failure)));
        }
    }

    private void show(ArrayList<Response> rsp) {
        // The chart gets every response, and each gauge only the successful one carrying its
        // parameter's command id.
        chart.addEntry(rsp);
        for (Response r : rsp)
            for (int i = 0; i < gauges.size(); i++)
                if (r.success && params.get(i).m_cmdid == r.cmd_id && gauges.get(i).getView() != null)
                    try {
                        // netValue is the formula result before averaging or property-name
                        // substitution. Gauges whose view the pager has not created yet are
                        // skipped, and a non-numeric value is logged and dropped.
                        gauges.get(i).addEntry(Float.parseFloat(r.netValue));
                    } catch (NumberFormatException e) {
                        G.ExceptionHandel(e);
                    }
    }
}
