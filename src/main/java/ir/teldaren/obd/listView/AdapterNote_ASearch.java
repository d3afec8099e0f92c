package ir.teldaren.obd.listView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

/**
 * Binds the auto-search results: the unit, the ECU found in it and its identification; a unit
 * whose ECU answered is shown white, one still unanswered grey.
 */
public class AdapterNote_ASearch extends ArrayAdapter<SNote_eSearchResult> {

    public AdapterNote_ASearch(Context context, ArrayList<SNote_eSearchResult> results) {
        super(context, R.layout.layout_asearch_item, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : G.inflater.inflate(R.layout.layout_asearch_item, parent, false);
        SNote_eSearchResult r = getItem(position);
        TextView title = view.findViewById(R.id.txtTitle);
        TextView desc = view.findViewById(R.id.txtDescription);
        title.setText(r.UnitName);
        desc.setText(r.EcuName + (r.EcuCustomInfo.isEmpty() ? "" : "\n" + r.EcuCustomInfo));
        int color = r.success ? Color.WHITE : Color.GRAY;
        title.setTextColor(color);
        desc.setTextColor(color);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageBitmap(G.getBitmapPicture(r.success ? r.ecuImage : r.unitImage));
        return view;
    }
}
