package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

/**
 * Binds the combined live-data rows: the command's name, its value and its unit.
 */
public class AdapterNote_CombinLD extends ArrayAdapter<StructNote_LiveParam> {

    public AdapterNote_CombinLD(ArrayList<StructNote_LiveParam> rows) {
        super(G.context, R.layout.layout_live_data_item, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : G.inflater.inflate(R.layout.layout_live_data_item, parent, false);
        StructNote_LiveParam row = getItem(position);
        ((TextView) view.findViewById(R.id.txtname)).setText(row.m_Name);
        ((TextView) view.findViewById(R.id.txtvalue)).setText(row.value == null ? "" : row.value);
        ((TextView) view.findViewById(R.id.txtunit)).setText(row.cmd_unit_sim);
        return view;
    }
}
