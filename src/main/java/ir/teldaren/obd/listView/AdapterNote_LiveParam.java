/*
 * Builds rows for live-data parameters. Each row has a name, the unit shown in several views, the
 * allowed range, a selection checkbox, an info button and min/max/average slots. fill writes no
 * live reading: the value and statistic texts are left empty, value and response-time text are
 * white, and the response time reads "0". When isProp is 1 the row switches to a reduced form
 * without units, range or detail block. getView reuses recycled rows through the ViewHolder in the
 * view's tag.
 */
package ir.teldaren.obd.listView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.SubCmdType;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class AdapterNote_LiveParam extends ArrayAdapter<StructNote_LiveParam> {
    private ArrayList<StructNote_LiveParam> Menu_Item_Lazy;
    private ArrayList<Request> AllCmdList;


    public AdapterNote_LiveParam(ArrayList<StructNote_LiveParam> infoItems) {

        super(G.context, R.layout.layout_live_data_item, infoItems);
        Menu_Item_Lazy = new ArrayList<StructNote_LiveParam>();

    }


    // view holder for the ListView
    private static class ViewHolder {
        TextView txtname;
        TextView txtvalue;
        TextView txt_range;
        CheckBox chk_sel;
        TextView txt_info;
        TextView txt_unit;
        TextView txtunit;
        TextView txtunit1;
        TextView txtunit2;
        ImageView img_min;
        ImageView img_max;
        ImageView img_avg;
        LinearLayout layout_detail;
        TextView txt_vmin;
        TextView txt_vmax;
        TextView txt_vavg;
        TextView txt_rsptime;

        /**
         * This field is static, so it is shared by all holders and holds the layoutRoot of the
         * most recently constructed holder's row.
         */
        public static ViewGroup layoutRoot;


        public ViewHolder(View view) {

            txtname = view.findViewById(R.id.txtname);
            txt_range = view.findViewById(R.id.txt_range);
            chk_sel = view.findViewById(R.id.chk_sel);
            txt_info = view.findViewById(R.id.txt_info);

            txt_unit = view.findViewById(R.id.txt_unit);
            txtunit = view.findViewById(R.id.txtunit);
            txtunit1 = view.findViewById(R.id.txtunit1);
            txtunit2 = view.findViewById(R.id.txtunit2);

            img_min = view.findViewById(R.id.img_min);
            img_max = view.findViewById(R.id.img_max);
            img_avg = view.findViewById(R.id.img_avg);

            txtvalue = view.findViewById(R.id.txtvalue);
            layout_detail = view.findViewById(R.id.layout_detail);
            txt_vmin = view.findViewById(R.id.txt_vmin);
            txt_vmax = view.findViewById(R.id.txt_vmax);
            txt_vavg = view.findViewById(R.id.txt_vavg);
            txt_rsptime = view.findViewById(R.id.txt_rsptime);

            layoutRoot = view.findViewById(R.id.layoutRoot);

        }

        public void fill(final ArrayAdapter<StructNote_LiveParam> arrayAdapter, final StructNote_LiveParam note) {
            txtname.setText(note.m_Name);
            txtunit.setText(note.cmd_unit_sim);
            txt_unit.setText(note.cmd_unit_sim);
            // The info button's visibility depends on whether iType is positive; G.GetViewGone
            // maps that boolean to a visibility value.
            txt_info.setVisibility(G.GetViewGone(note.iType > 0));
            chk_sel.setChecked(note.selected);
            // The listener is replaced on each bind so it captures the current note. XOR with true
            // flips selected in step with the checkbox's own toggle. Flag and box stay equal
            // because setChecked above starts them equal.
            chk_sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    note.selected ^= true;
                }
            });


            txt_info.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The message body is
                                                // LocalDataBase.getCmdInfo(iType), prefixed with ""
                                                // so the result is turned into a string.
                                                G.makeMsgBox(note.m_Name, "" + LocalDataBase.getCmdInfo(note.iType), G.currentactivity);
                                            }
                                        }
            );


            // Only non-prop rows put the unit beside the min and max slots; the value text is
            // cleared in both branches.
            if (note.isProp != 1) {
                txtunit1.setText(note.cmd_unit_sim);
                txtunit2.setText(note.cmd_unit_sim);
                txtvalue.setText("");
            } else {
                txtunit1.setText("");
                txtunit2.setText("");
                txtvalue.setText("");
            }


            // With cmd_min 0 and cmd_max 255 this gives "0 -  255", shown after the text_range
            // label and a space.
            String range = note.cmd_min + " -  " + note.cmd_max;
            txt_range.setText(G.context.getString(R.string.text_range) + " " + range);
            img_max.setImageResource(R.drawable.max);
            // The min slot is given the same max drawable as the max slot.
            img_min.setImageResource(R.drawable.max);
            img_avg.setImageResource(R.drawable.avg);


            // The response-time text is shown only for main commands (SubCmdType.cmd_Main) and
            // starts at "0" on each bind.
            txt_rsptime.setVisibility(note.cmd_SubMainType == SubCmdType.cmd_Main ? View.VISIBLE : View.GONE);
            txt_rsptime.setText("0");


            txtvalue.setTextColor(G.getResource().getColor(R.color.white));
            txt_rsptime.setTextColor(G.getResource().getColor(R.color.white));

            txt_vmin.setText("");
            txt_vmax.setText("");
            txt_vavg.setText("");
            // Both branches set all three visibilities, because a recycled row may still carry the
            // other form's state.
            if (note.isProp == 1) {
                layout_detail.setVisibility(View.GONE);
                txt_range.setVisibility(View.GONE);
                txt_unit.setVisibility(View.GONE);
            } else {
                layout_detail.setVisibility(View.VISIBLE);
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
            convertView = inflater.inflate(R.layout.layout_live_data_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fill(this, note);



        return convertView;

    }
}
