/*
 * Shows live parameter readings as one or more colored lines in a chart that scrolls to the newest
 * point. onCreateView builds the view and an empty LineData, then wires switches, a spinner and a
 * drawer to setChartSetting and the visible range. When addEntry finds the chart holding no
 * entries, setDataSet first builds one data set per parameter from the constructor's list and maps
 * each command id to its data set index. Each addEntry call then appends the successful responses,
 * and times the gap since the previous call for the response-time label.
 */
package ir.teldaren.obd.utils.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LineChartCombineFragment extends Fragment {

    private TextView txt_cmd_name, txt_cmd_unit, txt_value, txt_resp, txt_unit_sim;
    private LineChart lineChart;
    /**
     * Time string of the previous addEntry call, parsed with the same "H:mm:ss.SSS" pattern as the
     * current time; while it is empty the measured gap stays 0.
     */
    private String RspTime = "";
    /**
     * Parameter list that addEntry hands to setDataSet; when the no-argument constructor was used
     * it stays null and setDataSet adds nothing.
     */
    private ArrayList<StructNote_LiveParam> array;
    private ArrayList<SNote_ManMenu> nodes;
    /**
     * The chart's LineData, created in init_LineChart; addEntry returns at once while it is still
     * null.
     */
    LineData data;
    /**
     * Command id to data set index, filled by setDataSet in list order, e.g. ids [12, 5] give 12→0
     * and 5→1; responses whose id is missing here are dropped.
     */
    Map<Integer, Integer> menuMap = new HashMap<>();
    /**
     * The widest x range shown at once: 255 until the drawer sets another.
     */
    private int visibleXRange = 255;
    /**
     * Mixes color resource ids (the first ten) with ready ARGB values; getColor resolves the ids
     * and passes the values on.
     */
    int colorArray[] = new int[]{
            R.color.color3,
            R.color.color1,
            R.color.orange_700,
            R.color.orange_cd_disable,
            R.color.colorAccentLight,
            R.color.colorAccentDark,
            R.color.color_header_cell,
            R.color.gray_d,
            R.color.primary_material_dark,
            R.color.color6,
            Color.GRAY,
            Color.MAGENTA,
            Color.parseColor("#8b2cd4"),
            Color.parseColor("#add42c")};

    /**
     * Stores the given list reference itself; its entries are read only when addEntry first finds
     * the chart without entries.
     */
    public LineChartCombineFragment(ArrayList<StructNote_LiveParam> _array) {
        this.array = _array;
    }

    /**
     * The system recreates a fragment through this one (after a rotation, say); it comes back with
     * no parameters.
     */
    public LineChartCombineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init_LineChart runs before anything else reads the chart, so data is set before any
        // switch or addEntry can use it.
        View view = inflater.inflate(R.layout.lay_frag_diagram_cmd, container, false);
        init_LineChart(view);
        txt_cmd_name = view.findViewById(R.id.txt_cmd_name);
        txt_cmd_unit = view.findViewById(R.id.txt_cmd_unit);
        txt_value = view.findViewById(R.id.txt_value);
        txt_resp = view.findViewById(R.id.txt_resp);
        txt_unit_sim = view.findViewById(R.id.txt_unit_sim);

        final Spinner spn_range = view.findViewById(R.id.sp_ctype);
        G.setSpn(spn_range, 223, "4");
        spn_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped; position p picks LineDataSet.Mode.values()[p - 1], so
                // position 1 selects the first Mode constant.
                if (spn_range.getSelectedItemPosition() > 0)
                    setChartSetting(false, 5, spn_range.getSelectedItemPosition() - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        final Switch sw_dot = view.findViewById(R.id.sw_dot);
        final Switch sw_value = view.findViewById(R.id.sw_value);
        final Switch sw_DrawFilled = view.findViewById(R.id.sw_drawfilled);
        final Switch sw_GridLineX = view.findViewById(R.id.sw_GridLineX);
        final EditText edit_cpoint = view.findViewById(R.id.edit_cpoint);
        // Each switch sends its checked state with its own type code, so one click changes every
        // data set (or the x axis for the grid switch) at once.
        sw_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChartSetting(sw_dot.isChecked(), 1, 0);

            }
        });
        sw_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChartSetting(sw_value.isChecked(), 2, 0);
            }
        });
        sw_DrawFilled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChartSetting(sw_DrawFilled.isChecked(), 3, 0);
            }
        });
        sw_GridLineX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChartSetting(sw_GridLineX.isChecked(), 4, 0);
            }
        });
        final Button slideButton = view.findViewById(R.id.slideButton);
        SlidingDrawer drawer = view.findViewById(R.id.SlidingDrawer);
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                slideButton.setText("<");
            }
        });
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                slideButton.setText(">");
                // The typed count is kept in visibleXRange as well, because addEntry reapplies the
                // range after every update and would otherwise reset it.
                int pos = G.to_int(edit_cpoint.getText());
                visibleXRange = pos;
                lineChart.setVisibleXRangeMaximum(pos); //set max Point on screen which is visible
            }
        });
        G.CheckDeveloperOpt();
        return view;
    }


    /**
     * Builds an empty set whose line and fill share one color; v_point is the digit count for
     * DefaultValueFormatter, so with 2 a value of 12.3456 is labeled 12.35. Circles and fill start
     * off and labels on, until setChartSetting changes them.
     */
    private LineDataSet createSet(String Name, int color, int v_point) {
        /**
         * Data = @Name,Values= null
         */
        LineDataSet set = new LineDataSet(null, Name);
        set.setColor(color);
        set.setFillColor(color);

        set.setLineWidth(1f);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setDrawValues(true);//make sure visible value on chart
        set.setValueTextColor(getResources().getColor(R.color.white));
        set.setValueTextSize(15);
        set.setValueFormatter(new DefaultValueFormatter(v_point));
        set.setCubicIntensity(.2f);
        set.setDrawFilled(false);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        return set;
    }


    /**
     * Applies one change per type code to every data set in the loop; i is read only by code 5 as
     * an index into LineDataSet.Mode.values(). The axis codes 4 and 6 run once per set, e.g. three
     * times with three sets, and not at all when the chart has no sets yet.
     */
    private void setChartSetting(Boolean is_check, int typeChang, int i) {
        /**
         * type change :1=circle ,2=valueTxt,3=set fill Draw,4=Set GridLineX,5 = Set Type Line,6 = Set GridLIneRight*/
        for (int ind = 0; ind < data.getDataSets().size(); ind++) {
            LineDataSet set_temp = (LineDataSet) data.getDataSetByIndex(ind);
            switch (typeChang) {
                case 1:
                    set_temp.setDrawCircles(is_check);
                    break;
                case 2:
                    set_temp.setDrawValues(is_check);
                    break;
                case 3:
                    set_temp.setDrawFilled(is_check);
                    break;
                case 4:
                    lineChart.getXAxis().setDrawGridLines(is_check);
                    break;
                case 5:
                    set_temp.setMode(LineDataSet.Mode.values()[i]);
                    break;
                case 6:
                    lineChart.getAxisRight().setDrawGridLines(is_check);
                    break;
            }
        }
    }

    private void init_LineChart(View v) {
        lineChart = v.findViewById(R.id.chart1);
        lineChart.getLegend().setEnabled(true);
        // This call and the later setDrawGridBackground(false) both run; the later one decides the
        // result.
        lineChart.setDrawGridBackground(true);

        Description description = new Description();
        description.setTextColor(G.getResColor(R.color.white));
        description.setText("AUTOSCOPE");
        lineChart.setDescription(description);
        lineChart.getLegend().setTextColor(G.getResColor(R.color.white));
        lineChart.getLegend().setEnabled(true);
        lineChart.setDrawGridBackground(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(G.getResColor(R.color.color3));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(13);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));//Set Color Start Of Axis
        xAxis.setAvoidFirstLastClipping(true);

        lineChart.getAxisRight().setEnabled(true);
        final YAxis yrRight = lineChart.getAxisRight();
        yrRight.setDrawGridLines(true);
        yrRight.setTextColor(G.getResColor(R.color.white));
        yrRight.setTextSize(13);
        yrRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // The right-axis grid color is transparent, so these grid lines draw with no visible color
        // whatever the grid flag says.
        yrRight.setGridColor(getResources().getColor(android.R.color.transparent));
        yrRight.setGridLineWidth(15);
        yrRight.setZeroLineColor(getResources().getColor(android.R.color.transparent));//Color t0 of Axis

        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisLeft().setTextColor(G.getResColor(R.color.white));
        // Starts with an empty LineData so addEntry can see a zero entry count and build the sets
        // on its first update.
        data = new LineData();

        lineChart.setData(data);
        lineChart.invalidate();
    }


    /**
     * Re-reads the chart's current data, then adds one set per parameter with a color chosen by
     * list index and the parameter's decimal count.
     */
    public void setDataSet(ArrayList<StructNote_LiveParam> list) {
        data = lineChart.getData();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StructNote_LiveParam temp = list.get(i);
                menuMap.put(temp.m_cmdid, i);
                data.addDataSet(createSet(list.get(i).m_Name, getColor(i), temp.decimalp));
                // With one parameter the header shows its name and unit, in parentheses from
                // cmd_unit for an RTL locale and cmd_unit_sim otherwise; with several, the header
                // and value labels are hidden because they could show only one.
                if (list.size() == 1) {
                    String unit = "";
                    if (G.pc.isLocateRTL)
                        unit = "(" + temp.cmd_unit + ")";
                    else
                        unit = temp.cmd_unit_sim;
                    txt_cmd_name.setText(temp.m_Name);
                    txt_cmd_unit.setText(unit);
                    txt_unit_sim.setText(temp.cmd_unit_sim);
                } else {
                    txt_cmd_name.setVisibility(View.GONE);
                    txt_cmd_unit.setVisibility(View.GONE);
                    txt_value.setVisibility(View.GONE);
                    txt_unit_sim.setVisibility(View.GONE);
                }

            }
            // Fill is switched on for a single parameter and off when several lines would overlap.
            setChartSetting(list.size() == 1, 3, 0);
        }
    }

    /**
     * Indexes below the array length come from colorArray, the first ten through the resources;
     * from there on, a color is built from the index in hex, e.g. index 20 gives 598764 * 20 =
     * 11975280 = 0xb6ba70, which yields "#b6ba70".
     */
    private int getColor(int index) {
        if (index >= colorArray.length)
            return Color.parseColor("#" + Integer.toString(598764 * index, 16));
        else
            return index < 10 ? getResources().getColor(colorArray[index]) : colorArray[index];
    }

    public void addEntry(ArrayList<Response> resp) {
        if (data == null)
            return;
        // The data sets are built from array only when the chart holds no entries, i.e. on the
        // first update.
        if (data.getEntryCount() == 0) {
            setDataSet(array);
        }
        try {
            LineData data = this.data;
            // Each new point's x is the first data set's entry count at that moment, so the x
            // position follows the first set's length.
            ILineDataSet set = data.getDataSetByIndex(0);
            SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss.SSS");
            // The gap is the difference of two clock-time strings, e.g. 10:15:02.100 then
            // 10:15:02.350 gives 250 ms.
            Date TimeCmd = formatter.parse(G.getTime());
            long ResTime = 0;
            if (!RspTime.equals("")) {
                Date lastTime = formatter.parse(RspTime.toString());
                ResTime = TimeCmd.getTime() - lastTime.getTime();
            }

            // Only gaps strictly between 0 and 500 ms feed the average; a gap of 0 or 600 ms is
            // still shown but not averaged.
            if (ResTime > 0 && ResTime < 500) {//ignore overly long responses
                respAVG.add(ResTime);
            }
            txt_resp.setText("Retp. " + ResTime + "  [ms]" + " AVG[" + getAVG() + "]");
            // The stored time is read afresh from G.getTime() rather than reusing the value parsed
            // above.
            RspTime = G.getTime();
            for (int i = 0; i < resp.size(); i++) {
                // Failed responses are skipped, and so are ids not in menuMap, through the
                // continue below.
                if (resp.get(i).success) {
                    int ind = 0;
                    if (menuMap.get(resp.get(i).cmd_id) != null)
                        ind = menuMap.get(resp.get(i).cmd_id);
                    else
                        continue;
                    float value = G.to_float(resp.get(i).value);
                    data.addEntry(new Entry(set.getEntryCount(), value), ind);
                    // Shows the latest successful raw value; with several parameters this label is
                    // hidden.
                    txt_value.setText("" + resp.get(i).value);
                }
            }
            // The data recalculates its bounds first, then the chart is notified, the range is
            // reapplied and the view moves to the newest x.
            data.notifyDataChanged();

            // let the chart know it's data has changed
            lineChart.notifyDataSetChanged();

            // limit the number of visible entries, as the drawer last set it
            lineChart.setVisibleXRangeMaximum(visibleXRange);

            // move to the latest entry
            lineChart.moveViewToX(data.getEntryCount());
        } catch (ParseException e) {
            // A parse failure happens before the loop, so none of that call's responses are added.
            G.ExceptionHandel(e);
        }
    }

    /**
     * Holds every accepted response gap in milliseconds for as long as the fragment object lives.
     */
    ArrayList<Long> respAVG = new ArrayList<>();

    /**
     * Integer mean, rounded down, e.g. gaps 120, 135 and 140 give 395 / 3 = 131; an empty list
     * returns 0 so no division by zero happens.
     */
    private long getAVG() {
        if (respAVG.size() == 0) return 0;
        long Total = 0;
        for (Long n : respAVG) {
            Total = Total + n;
        }
        return (Total / respAVG.size());
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
