/*
 * Shows live-parameter records as name/value rows of general_info_list_item, styled per record.
 * Configurable items get the edit icon and a yellow name. Records with id 0 are drawn as centred
 * green headings with no icon, and unsupported records get a red name. getView reuses recycled
 * rows through the ViewHolder in the view's tag, and fill restyles every touched field on each
 * bind.
 */
package ir.teldaren.obd.listView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_GeneralInfo extends ArrayAdapter<StructNote_LiveParam> {

    public AdapterNote_GeneralInfo(ArrayList<StructNote_LiveParam> arrayList) {
        super(G.context, R.layout.general_info_list_item, arrayList);
    }

    // view holder for the ListView
    private static class ViewHolder {
        public TextView txtname;
        public ImageView img_edit;
        public TextView txtvalue;
        public static ViewGroup layoutRoot;

        public ViewHolder(View view) {
            txtname = view.findViewById(R.id.txtname);
            img_edit = view.findViewById(R.id.img_edit);
            txtvalue = view.findViewById(R.id.txtvalue);
            layoutRoot = view.findViewById(R.id.layoutRoot);
        }

        /**
         * The order of the calls sets which style wins. The hConfig colour is applied first, id 0
         * overrides it with green, and DNotSupport, applied last, overrides both with red. For
         * example, a record with id 0, hConfig true and DNotSupport true ends with a red, centred
         * name at size 24 and no icon.
         */
        public void fill(final ArrayAdapter<StructNote_LiveParam> arrayAdapter, StructNote_LiveParam struct, int position) {
            txtname.setText(struct.m_Name);
            txtvalue.setText(struct.SValue);

            // Both branches reset colour and icon because holders are reused; a heading's hidden
            // icon, alignment and size are put back below for an ordinary row.
            if (struct.hConfig) {
                img_edit.setVisibility(View.VISIBLE);
                img_edit.setImageResource(R.drawable.edit);
                txtname.setTextColor(G.getResource().getColor(R.color.yellow));
            } else {
                // Rows that are not configurable show the platform's big star-off drawable in
                // place of the edit icon.
                img_edit.setImageResource(android.R.drawable.btn_star_big_off);
                txtname.setTextColor(G.getResource().getColor(R.color.white));
            }

            if (struct.id == 0) {
                txtname.setTextColor(Color.GREEN);
                img_edit.setVisibility(View.GONE);
                txtname.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // setTextSize with a bare number uses scaled sp units, so headings are 24sp and
                // ordinary rows 14sp.
                txtname.setTextSize(24);
            } else {
                img_edit.setVisibility(View.VISIBLE);
                txtname.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                txtname.setTextSize(14);
            }

            if (struct.DNotSupport) {
                txtname.setTextColor(Color.RED);
            }


        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StructNote_LiveParam note = getItem(position);

        ViewHolder holder; // view lookup cache stored in tag
        int layoutsResourceID = R.layout.general_info_list_item;
        View view = convertView;
        if (view == null) {
            // A new row is inflated only when there is no view to recycle; its holder is stored in
            // the tag for later reuse.
            LayoutInflater inflater = G.inflater;
            view = inflater.inflate(layoutsResourceID, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.fill(this, note, position);


        return view;

    }
}
