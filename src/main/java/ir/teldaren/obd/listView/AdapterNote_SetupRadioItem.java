/*
 * Binds StructNote_SetupRadio entries to rows that each hold a text and a radio button. getView
 * inflates a row only when it gets no recycled view and otherwise reuses the ViewHolder kept in
 * the view's tag. fill copies the item's text, checked state and enabled state onto the row. The
 * adapter sets no listener on the radio button.
 */
package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_SetupRadioItem extends ArrayAdapter<StructNote_SetupRadio> {

    public AdapterNote_SetupRadioItem(ArrayList<StructNote_SetupRadio> note_ecuinfoItems) {
        super(G.context, R.layout.wizard_radio_list_item, note_ecuinfoItems);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final StructNote_SetupRadio note_setupRadio = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.wizard_radio_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets the text, the checked state and the enabled state, so a recycled row
        // keeps nothing from the item it showed before.
        viewHolder.fill(this,note_setupRadio,position);
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * Being static, this field is shared by every holder, and each new holder overwrites it
         * with the root of the row it was built from.
         */
        public static ViewGroup layoutRoot;
        public TextView txtTextItem;
        public RadioButton radioButton;

        public ViewHolder(View view) {
            txtTextItem = view.findViewById(R.id.txtItem);
            radioButton = view.findViewById(R.id.rad_btn);
            layoutRoot = view.findViewById(R.id.layoutRoot);
        }

        public void fill(ArrayAdapter<StructNote_SetupRadio> adapter , StructNote_SetupRadio note_setupRadio, int position){
            txtTextItem.setText(note_setupRadio.TextItem);
            radioButton.setChecked(note_setupRadio.Checked);
            radioButton.setEnabled(note_setupRadio.Enable);
        }
    }
}
