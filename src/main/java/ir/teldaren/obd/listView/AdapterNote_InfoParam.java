/*
 * Shows name/value pairs of StructNote_InfoParam as rows, with both texts at size 25. For new rows
 * getView inflates general_info_list_item; the layout given to the constructor is only the
 * ArrayAdapter default and is not used by getView. A ViewHolder kept in the view's tag lets
 * recycled rows skip the view lookups.
 */
package ir.teldaren.obd.listView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_InfoParam extends ArrayAdapter<StructNote_InfoParam> {

    // view holder for the ListView
    private static class ViewHolder {
        TextView txtName;
        TextView txtValue;

        public ViewHolder(View view) {
            // The ids txtname and txtvalue come from general_info_list_item, the layout that
            // getView inflates.
            txtName = view.findViewById(R.id.txtname);
            txtValue = view.findViewById(R.id.txtvalue);
        }

        public void fill(final ArrayAdapter<StructNote_InfoParam> arrayAdapter, StructNote_InfoParam struct, int position) {
            txtName.setText(struct.name);
            txtValue.setText(struct.value);
            // The size is set to 25sp on every bind, which overrides whatever the inflated layout
            // declares for these views.
            txtName.setTextSize(25);
            txtValue.setTextSize(25);

        }
    }

    public AdapterNote_InfoParam(ArrayList<StructNote_InfoParam> data) {
        super(G.context, R.layout.trouble_code_detail_list_item, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StructNote_InfoParam note = getItem(position);

        ViewHolder holder; // view lookup cache stored in tag
        int layoutsResourceID = R.layout.general_info_list_item;
        if (convertView == null) {
            LayoutInflater inflater = G.inflater;
            convertView = inflater.inflate(layoutsResourceID, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position argument is passed along, but fill styles every row the same way whatever
        // its index.
        holder.fill(this, note, position);


        return convertView;

    }

}
