/*
 * Draws the points passed to addLine as an AnyChart line chart. The axis ranges and steps come
 * from the parent's column and row settings. The x axis is on top and both scales are inverted.
 * The chart is built in onCreateView, and each addLine call appends to the shared data list and
 * hands the whole list back to the chart. Clicking a point shows its x and value in a toast.
 */
package ir.teldaren.obd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.chart.common.listener.Event;
import com.anychart.chart.common.listener.ListenersInterface;
import com.anychart.charts.Cartesian;
import com.anychart.enums.SelectionMode;
import com.anychart.graphics.vector.SolidFill;
import com.anychart.scales.Linear;

import ir.teldaren.obd.utils.G;

public class Activity_MapTableLineFragment extends Activity_MapTableParent {
    View rootView;
    Cartesian lineChart;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_mapline_heat, container, false);
        FillLineChart();
        return rootView;
    }

    public void FillLineChart( ) {
        AnyChartView anyChartView = rootView.findViewById(R.id.any_chart_view);
        anyChartView.setProgressBar(rootView.findViewById(R.id.progress_bar));

        lineChart = AnyChart.line();
        lineChart.xAxis(0).orientation("top");
        // The y scale covers the row range rStart to rEnd with ticks every rSpace.
        lineChart.yScale().minimum(rStart).maximum(rEnd).ticks().interval(rSpace);
        lineChart.xScale().inverted(true);
        lineChart.yScale().inverted(true);


        // A separate linear scale covers the column range cStart to cEnd with ticks every cSpace,
        // and replaces the default x scale.
        Linear linearScale = Linear.instantiate();
        linearScale.minimum(cStart).maximum(cEnd).ticks().interval(cSpace);
        lineChart.xScale( linearScale);

        lineChart.animation(true);
        lineChart.xGrid(1);
        lineChart.yGrid(2);
        lineChart.xScale();
        lineChart.hovered().stroke("6 #fff").fill(new SolidFill("#545f69", 1d)).labels("{ fontColor: '#fff' }");
        lineChart.interactivity().selectionMode(SelectionMode.DRILL_DOWN);
        lineChart.title().enabled(!xTitle().isEmpty());
        // The starting title shows zero for both readings, padded by AddSpace.
        lineChart.title().text( (xTitle() + " : " + AddSpace(0)  + yTitle() + " : 0")).padding(0d, 0d, 20d, 0d);

        lineChart.yAxis(0).labels(xTitle());
        lineChart.xAxis(0).labels(yTitle());
        lineChart.yAxis(0).stroke(null);
        lineChart.yAxis(0).labels().padding(0d, 15d, 0d, 0d);
        lineChart.yAxis(0).ticks(true);


        lineChart.xAxis(0).stroke(null);
        lineChart.xAxis(0).ticks(true);

        lineChart.tooltip().title().useHtml(true);
        lineChart.tooltip().useHtml(true)
                .format("function () {\n" +
                        "       return '<span style=\"color: #CECECE\">Likelihood: </span>' + this.x + '<br/>' +\n" +
                        "           '<span style=\"color: #CECECE\">Consequence: </span>' + this.y;\n" +
                        "   }");


        // The listener asks only for the "x" and "value" fields, which is all the toast reads.
        lineChart.setOnClickListener(new ListenersInterface.OnClickListener(new String[]{"x", "value"}) {
            @Override
            public void onClick(Event event) {
                G.makeToast(
                        event.getData().get("x") + ":" + event.getData().get("value"));
            }
        });

        lineChart.credits(false);
        anyChartView.setChart(lineChart);
    }
    /**
     * Passes straight through to G.GetStrFormBracket.
     */
    private String gStr( String data, String remBr)
    {
        return  G.GetStrFormBracket( data,remBr);
    }

    /**
     * lineChart is created in onCreateView, so this must run after the view exists. The whole
     * accumulated list is passed to lineChart.data, so every point added so far is drawn again.
     */
    @Override
    public void addLine(int col, int row) {
        super.addLine(col, row);
        data.add(new ValueDataEntry(col,row));
        data.add(new ValueDataEntry(col,row));
        String title = ( xTitle() + " : " + AddSpace(row) + yTitle() + " : "+  AddSpace(col));
        lineChart.title().enabled(true);
        lineChart.title().text(title);
        lineChart.data(data);

    }
    /**
     * Unlike the heat map, the column is matched against "y" and the row against "x". Coordinates
     * snap down to the grid the same way. When nothing matches, data.size() is returned.
     */
    private int FindDataIndex(int col, int row) {
        int col1 = (col-cStart) / cSpace;
        int row1 = (row-rStart) / rSpace ;
        int i=0;
        for (DataEntry item :data) {
            if (item.getValue("y").equals(G.to_str(cStart+(cSpace)*col1))
                    && item.getValue("x").equals(G.to_str(rStart+rSpace*row1)))
                return i;
            i++;
        }
        return i;
    }
}
