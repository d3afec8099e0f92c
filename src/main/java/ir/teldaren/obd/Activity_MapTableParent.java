/*
 * Base fragment holding the table layout, raw bytes, formula, labels and data list that both chart
 * fragments read and write. addLine and setMark_area do nothing here and are overridden by the
 * subclasses.
 */
package ir.teldaren.obd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.anychart.chart.common.dataentry.DataEntry;

import ir.teldaren.obd.utils.G;

import java.util.ArrayList;
import java.util.List;

public class Activity_MapTableParent extends Fragment {

    View rootView;

    public int cStart = 0;
    public int cEnd = 0;

    public int rStart = 0;
    public int rEnd = 0;
    public int rSpace = 0;

    public int cSpace = 0;
    /**
     * Cell width in bits. Subclasses read byteType/8 bytes per cell and treat 8 as the single-byte
     * case.
     */
    public int byteType = 8;
    public int colCount = 16;
    public int rowCount = 6;
    public int readCount = 64;
    public int startPos = 104370;
    byte[] byteData;                    //all data of item
    List<DataEntry> data = new ArrayList<>();
    String charTitle = "";
    public String formula = "";
    String [] rItems ;
    String [] cItems ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return rootView;
    }

    public void addLine(int col, int row ){}

    public String xTitle(){return "RPM";}
    public String yTitle(){return "MAP";}

    /**
     * Adds spaces after the value up to ten characters. For example, 800 gets a count of 10 - 3 =
     * 7.
     */
    public String AddSpace(int value){
        return value  + G.addChar(" " , 10-G.to_str(value).length())  ;
    }

    public void setMark_area ( boolean mark_area_) {}
}
