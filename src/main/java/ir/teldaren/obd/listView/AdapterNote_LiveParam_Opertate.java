/*
 * Builds rows for live parameters on the operate screen. Each row shows the name, the unit and a
 * "min -  max" range after the text_range label. fill writes no reading into txt_value; it only
 * sets that text white. When isProp is 1, range and unit are hidden. getView inflates only when no
 * view is given and otherwise reuses the ViewHolder kept in the view's tag.
 */
package ir.teldaren.obd.listView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_LiveParam_Opertate extends ArrayAdapter<StructNote_LiveParam> {
    private ArrayList<StructNote_LiveParam> Menu_Item_Lazy;
    private ArrayList<Request> AllCmdList;


    public AdapterNote_LiveParam_Opertate(ArrayList<StructNote_LiveParam> infoItems) {

        super(G.context, R.layout.layout_live_opr_item, infoItems);
        Menu_Item_Lazy = new ArrayList<StructNote_LiveParam>();

    }


    // view holder for the ListView
    private static class ViewHolder {
        TextView txt_name;
        TextView txt_range;
        TextView txt_unit;
        TextView txt_value;
        LinearLayout layout_detail;


        public ViewHolder(View view) {

            txt_name = view.findViewById(R.id.txt_name);
            txt_range = view.findViewById(R.id.txt_range);
            txt_unit = view.findViewById(R.id.txt_unit);
            txt_value = view.findViewById(R.id.txt_value);
            // This binds the view whose id is layout_detail_opr_btns; fill never changes it.
            layout_detail = view.findViewById(R.id.layout_detail_opr_btns);

        }

        public void fill(final ArrayAdapter<StructNote_LiveParam> arrayAdapter, StructNote_LiveParam item) {

            txt_name.setText(item.m_Name);
            txt_unit.setText(item.cmd_unit_sim);
            // With cmd_min 0 and cmd_max 100 the range reads "0 -  100", after the text_range
            // label and a space.
            String range = item.cmd_min + " -  " + item.cmd_max;
            txt_range.setText(G.context.getString(R.string.text_range) + " " + range);
            txt_value.setTextColor(G.getResource().getColor(R.color.white));
            // Both branches set visibility, because a recycled row may have been hidden by a prop
            // item before.
            if (item.isProp == 1) {
                txt_range.setVisibility(View.GONE);
                txt_unit.setVisibility(View.GONE);
            } else {
                txt_range.setVisibility(View.VISIBLE);
                txt_unit.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StructNote_LiveParam note = getItem(position);
        ViewHolder holder; // view lookup cache stored in tag

        if (convertView == null) {

            LayoutInflater inflater = G.inflater;
            convertView = inflater.inflate(R.layout.layout_live_opr_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fill(this, note);

        return convertView;

    }
}
