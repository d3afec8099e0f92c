/*
 * Shows a table of raw bytes as an AnyChart heat map and highlights the cell matching each point
 * passed to addLine. onStart builds the chart, cutting byteData into cells of byteType/8 bytes.
 * Each cell is decoded to an int, run through the optional formula, and shown as decimal, hex or
 * characters depending on the radio buttons. The cell is stored with its column label as x and its
 * row label as y. addLine finds the matching entry in the shared data list, rewrites the title and
 * moves the selection.
 */
package ir.teldaren.obd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.HeatMap;
import com.anychart.enums.Orientation;
import com.anychart.enums.SelectionMode;
import com.anychart.graphics.vector.SolidFill;

import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.HeatDataEntryValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_MapTableHeatFragment extends Activity_MapTableParent {
    HeatMap riskMap;
    View rootView;
    Boolean mark_area = false;
    boolean isPaused = true;
    int counter = 0;
    int LastSelect = -1;
    Map<Integer, Integer> hMap = new HashMap<>();
    List<Number> selList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so riskMap, LastSelect and
        // selList survive.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.activity_mapline_heat, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        FillHeatChart();

        SetByteType();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

    }
    public void setMark_area ( boolean mark_area_) {
        mark_area=mark_area_;
    }
    private class CustomHeatDataEntry extends HeatDataEntryValue {
        CustomHeatDataEntry(String x, String y, String Value) {
            super(x, y, Value);
        }
    }
    private void FillHeatChart() {

        AnyChartView anyChartView = rootView.findViewById(R.id.any_chart_view);
        anyChartView.setProgressBar(rootView.findViewById(R.id.progress_bar));

        riskMap = AnyChart.heatMap();
        riskMap.title(charTitle);
        riskMap.labels().enabled(true);
        riskMap.stroke("1 #fff");
        riskMap.hovered().stroke("1 #fff").fill(new SolidFill("#8c9196", 2d)).labels("{ fontColor: '#fff' }");
        // The title goes on the right side when G.isOrLan() is true, otherwise on top.
        riskMap.title().enabled(true).orientation(G.isOrLan() ? Orientation.RIGHT : Orientation.TOP);
        G.debug("isOrLan", G.isOrLan()+"");
        riskMap.colorScale();
        String[] colors={"#90caf9","#58b0ef","#fff9c4","#ffe082","#ffca28","#ffb74d","#efb540","#ffa000","#ff6f00","#d84315"};
        riskMap.colorScale().colors(colors);


        riskMap.yAxis(0).stroke(null);
        riskMap.yAxis(0).labels().padding(0d, 15d, 0d, 0d);
        riskMap.yAxis(0).ticks(true);

        riskMap.xAxis(0).stroke(null);
        riskMap.xAxis(0).ticks(true);

        riskMap.tooltip().title().useHtml(true);
        riskMap.tooltip().useHtml(true)
                .format("function () {\n" +
                        "       return '<span style=\"color: #CECECE\">Likelihood: </span>' + this.x + '<br/>' +\n" +
                        "           '<span style=\"color: #CECECE\">Consequence: </span>' + this.y;\n" +
                        "   }");

        // The parent's list is replaced, so entries from an earlier build are not kept. Cells are
        // added row by row, then column by column, in the same order their bytes appear.
        data = new ArrayList<DataEntry>();
        int index=0;
        for (String item :rItems) {
            for (String item2 :cItems) {
                data.add(new CustomHeatDataEntry(item2, item,  getFinalData(byteData,index)));
                // The byte offset advances by byteType/8 per cell. With byteType 16 and a 6 by 16
                // table, offsets run 0, 2, 4, … 190.
                index+=byteType * 1 / 8;
            }

        }
        riskMap.credits().enabled(false);
        riskMap.interactivity().selectionMode(SelectionMode.DRILL_DOWN);
        riskMap.data(data);
        anyChartView.setChart(riskMap);
        riskMap.draw(true);
    }

    /**
     * Integer division snaps each coordinate down to its grid line. With cStart 500, cSpace 250
     * and col 1130, col1 = 630/250 = 2, so the x label sought is "1000". cSpace and rSpace must be
     * nonzero. When nothing matches, the loop ends and data.size() is returned.
     */
    private int FindDataIndex(int col, int row) {
        int col1 = (col-cStart) / cSpace;
        int row1 = (row-rStart) / rSpace ;
        int i=0;
        for (DataEntry item :data) {
            if (item.getValue("x").equals(G.to_str(cStart+(cSpace)*col1))
                    && item.getValue("y").equals(G.to_str(rStart+rSpace*row1)))
                return i;
            i++;
        }
        return i;
    }
    private String getFinalData(byte [] f, int pos)
    {
        return getValue( getValuesInt(f,pos));
    }

    private String getValue(int data)
    {
        // A missing radio button leaves hex false and integer true, so the default output is
        // decimal.
        boolean hex=false;
        if(rootView.findViewById(R.id.rdGroupHex)!=null)
        hex = ((RadioButton) rootView.findViewById(R.id.rdGroupHex)).isChecked();
        boolean integer=true;
        if(rootView.findViewById(R.id.rdGroupInt)!=null)
            integer = ((RadioButton) rootView.findViewById(R.id.rdGroupInt)).isChecked();
        data=getCalcFormula(data);
        // When the integer button is checked, decimal output wins over hex. If neither is checked,
        // the hex form is turned into characters by G.HexToChar.
        if (integer) {return data+"";} else
        if (hex) return G.to_Hex(data).replace(" ","");
        else    return G.HexToChar(G.to_Hex(data));
    }
    private int getCalcFormula(int data)
    {
        // Every "X" in the formula is replaced by the decimal value. The result is evaluated by
        // Run_Request.calc_formula and parsed back with G.to_int. An empty formula returns the
        // value unchanged.
        if(!formula.isEmpty()) {
            Run_Request run = new Run_Request();
            String for1 = formula.replace("X", "" + data);
            String tx = run.calc_formula(for1, 0);
            data = G.to_int(tx);
            return data;
        } else
            return data;
    }
    private boolean is8Byte()
    {
        return byteType == 8;
    }
    private int ByteArrayToInt(byte [] by)
    {
        return G.HexToInt(G.to_Hex(by));
    }
    private int getValuesInt(byte [] f, int pos)
    {
        // The slice is byteType/8 bytes starting at pos. A single byte converts directly, while
        // other widths first go through G.set2ByteWord.
        byte[] b=G.getByteWithLen(f,pos,pos + byteType * 1 / 8);
        return is8Byte() ?
                ByteArrayToInt(b):
                ByteArrayToInt(G.set2ByteWord(b));

    }
    private void SetByteType()
    {
    }
    @Override
    public void addLine(int col, int row){
        super.addLine(col, row);
        // Builds the chart if addLine is called before onStart has run.
        if (riskMap == null)
            FillHeatChart();
        int selectId=FindDataIndex(col,row);
        String title = ( xTitle() + " : " + AddSpace(row) + yTitle() +" : "+ AddSpace(col));
        riskMap.title(charTitle +"   "+ title);
        MapPoint(selectId);
    }
    /**
     * Unselects the previous cell and leaves it hovered, then selects cell i and remembers it.
     * With mark_area on, every earlier cell is appended to selList, repeats included. The whole
     * list is hovered, so a trail stays marked.
     */
    private void MapPoint(int i) {
        if (LastSelect>=0) {
            riskMap.unselect(LastSelect);

            if (mark_area) {
                selList.add(Integer.valueOf(LastSelect));
                riskMap.hover(getNumberArray(selList));
            } else
                riskMap.hover(Integer.valueOf(LastSelect));
        }
        riskMap.select(i);
        LastSelect=i;
        G.debug("trace_MapPoint","unselect:"+LastSelect+" select:"+i);
    }
    /**
     * Copies the list into the Number[] that riskMap.hover takes.
     */
    private Number[] getNumberArray( List<Number> data_ )
    {
        int size=data_.size();
        Number[] data = new Number[size];
        for (int i=0 ; i<size;i++)
            data[i]= data_.get(i).intValue() ;
        return data;
    }
}
