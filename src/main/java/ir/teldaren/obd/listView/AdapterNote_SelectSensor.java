/*
 * Shows a list of StructNote_Menu entries as rows, each with a name, a description, an on/off
 * switch and an expand button. getView inflates a row only when it gets no recycled view, caches
 * the row's views in a ViewHolder stored as the view's tag, and then calls fill to bind the
 * current item. Flipping a switch writes the new state into the item and through
 * LocalDataBase.Update_LiveData_Menu_Default, and recolours the row's text. The expand button
 * shows or hides the description.
 */
package ir.teldaren.obd.listView;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class AdapterNote_SelectSensor extends ArrayAdapter<StructNote_Menu> {
    public AdapterNote_SelectSensor(ArrayList<StructNote_Menu> note) {
        super(G.context, R.layout.list_select_sensor, note);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StructNote_Menu item = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.list_select_sensor, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The listener closes over this row's own description view and button, so it is
            // attached once at inflate time and keeps acting on the same row after the row is
            // recycled for another item.
            final TextView txt_desc=convertView.findViewById(R.id.txt_desc);
            final ImageButton btn_expnd=convertView.findViewById(R.id.btn_expnd2);
            // The holder's btn_expnd, which the constructor looked up under btn_expnd, is replaced
            // here by the view with id btn_expnd2, and that view gets the click listener.
            viewHolder.btn_expnd=convertView.findViewById(R.id.btn_expnd2);
            viewHolder.btn_expnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE means collapsed: one click shows the text with the previous-arrow icon,
                    // and the next click hides it again with the next-arrow icon.
                    if (txt_desc.getVisibility()==View.GONE) {
                        btn_expnd.setImageResource(R.drawable.ic_find_previous_holo_dark);
                        txt_desc.setVisibility(View.VISIBLE);
                    }
                    else{
                        btn_expnd.setImageResource(R.drawable.ic_find_next_holo_dark);
                        txt_desc.setVisibility(View.GONE);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so every per-item value is reset here,
        // including the switch listener.
        viewHolder.fill(this,item);
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        public static ViewGroup layoutRoot;
        public TextView txt_name;
        public TextView txt_desc;
        public Switch switch1;
        public ImageButton btn_expnd;

        public ViewHolder(View convertView) {
            txt_name = convertView.findViewById(R.id.txt_name);
            txt_desc = convertView.findViewById(R.id.txt_desc);
            switch1 = convertView.findViewById(R.id.switch1);
            btn_expnd = convertView.findViewById(R.id.btn_expnd);
            layoutRoot = convertView.findViewById(R.id.layoutRoot);
        }

        /**
         * Selected items get white text and unselected ones get grey.
         */
        private void SettxtColor(boolean ch){
            if (ch){
                txt_name.setTextColor(Color.WHITE);
                txt_desc.setTextColor(Color.WHITE);
            }
            else{
                txt_name.setTextColor(Color.GRAY);
                txt_desc.setTextColor(Color.GRAY);
            }
        }

        public void fill(ArrayAdapter<StructNote_Menu> adapter ,final StructNote_Menu item){
            txt_name.setText(item.name);
            txt_desc.setText(item.desc);
            switch1.setChecked(item.selected);
            // A new listener is set on every bind so it captures the item now shown, replacing the
            // listener a recycled row kept for an earlier item.
            switch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Switch s=view.findViewById(R.id.switch1);
                    // The item is updated first, then the database call and the recolour run, so
                    // the in-memory list and the stored default both follow the switch after each
                    // click.
                    item.selected=s.isChecked();
                    LocalDataBase.Update_LiveData_Menu_Default(item.id,item.selected);
                    SettxtColor(item.selected);
                }
            });
            // Colour is also applied on bind, because a recycled row may still carry the colour of
            // the item it showed before.
            SettxtColor(item.selected);
        }
    }

}
