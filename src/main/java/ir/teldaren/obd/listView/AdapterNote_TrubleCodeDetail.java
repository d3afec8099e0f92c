/*
 * Shows StructNote_TroubleCodesDetail entries as rows with a title and a collapsible description.
 * getView inflates a row only when it gets no recycled view, attaches an expand listener bound to
 * that row's own views, and keeps the ViewHolder in the view's tag. fill then binds the title, the
 * description and the position on every call.
 */
package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_TrubleCodeDetail extends ArrayAdapter<StructNote_TroubleCodesDetail> {
    public AdapterNote_TrubleCodeDetail(ArrayList<StructNote_TroubleCodesDetail> note) {
        super(G.context, R.layout.trouble_code_detail_list_item, note);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final StructNote_TroubleCodesDetail tcdetail = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.trouble_code_detail_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            // Looks up the same btn_expnd view the constructor already found; the listener below
            // is set on it.
            viewHolder.btn_expnd=convertView.findViewById(R.id.btn_expnd);
            final TextView txt_desc=convertView.findViewById(R.id.txt_desc);
            final ImageButton btn_expnd=convertView.findViewById(R.id.btn_expnd);
            viewHolder.btn_expnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icons are reversed from the sensor list: showing the text sets the
                    // next-arrow icon, and hiding it sets the previous-arrow icon.
                    if (txt_desc.getVisibility()==View.GONE) {
                        btn_expnd.setImageResource(R.drawable.ic_find_next_holo_dark);
                        txt_desc.setVisibility(View.VISIBLE);
                    }
                    else{
                        btn_expnd.setImageResource(R.drawable.ic_find_previous_holo_dark);
                        txt_desc.setVisibility(View.GONE);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The expand listener is set only once per inflated row and fill does not change the
        // description's visibility, so a recycled row keeps the expanded or collapsed state it
        // had.
        viewHolder.fill(this,tcdetail,position);
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * Static, so every holder shares this field, and it ends up holding the root of the row
         * inflated last.
         */
        public static ViewGroup layoutRoot;
        public TextView txt_title;
        public TextView txt_desc;
        public ImageButton btn_expnd;

        public ViewHolder(View view) {
            txt_title = view.findViewById(R.id.txt_title);
            txt_desc = view.findViewById(R.id.txt_desc);
            btn_expnd = view.findViewById(R.id.btn_expnd);
            layoutRoot = view.findViewById(R.id.layoutRoot);
        }
        public void fill(ArrayAdapter<StructNote_TroubleCodesDetail> adapter, StructNote_TroubleCodesDetail note, int position){
            txt_title.setText(note.Title);
            txt_desc.setText(note.Desc);
            // Tags the expand button with the row's position, for example 3 for the fourth row;
            // nothing in this adapter reads the tag.
            btn_expnd.setTag(position);
        }
    }
}
