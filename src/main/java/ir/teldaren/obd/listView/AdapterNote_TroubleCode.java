package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

/**
 * Adapter for trouble codes that can be either header rows or item rows, each using its own
 * layout.
 */
public class AdapterNote_TroubleCode extends ArrayAdapter<SNote_TroubleCodes> {
    public AdapterNote_TroubleCode(ArrayList<SNote_TroubleCodes> codes) {
        super(G.context, R.layout.trouble_code_list_item, codes);
    }
    /**
     * One view type per msgType, so a recycled row always has the layout of the row it shows.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).msgtype.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SNote_TroubleCodes codes = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            // The layout is chosen when a row is first inflated; the view types keep a recycled
            // row to rows of its own kind.
            if (codes.msgtype== SNote_TroubleCodes.msgType.TYPE_HEADER)
                convertView = G.inflater.inflate(R.layout.trouble_code_list_item_group, parent, false);
            else
                convertView = G.inflater.inflate(R.layout.trouble_code_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(this,codes,position);
        // Return the completed view to render on screen
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * Static field: shared by all holders and overwritten each time a row is inflated.
         */
        public static ViewGroup layoutRoot;
        public TextView txtcode;
        public TextView txttype;
        public TextView txtdesc;
        public TextView txtdetail;
        public TextView textHeader;
        public TextView txthistory,txt_history_id;

        public ViewHolder(View view) {
            txtcode = view.findViewById(R.id.txtcode);
            txttype = view.findViewById(R.id.txttype);
            txtdesc = view.findViewById(R.id.txtdesc);
            txthistory = view.findViewById(R.id.txthistory);
            txt_history_id = view.findViewById(R.id.txt_history_id);
            // the header layout's text
            textHeader = view.findViewById(R.id.txtdesc);
            layoutRoot = view.findViewById(R.id.layoutRoot);
        }

        public void fill(ArrayAdapter<SNote_TroubleCodes> adapter , SNote_TroubleCodes codes, int position){
            // txtdetail is never looked up in the constructor, so it stays null here.
            if (codes.msgtype== SNote_TroubleCodes.msgType.TYPE_HEADER){
                textHeader.setText(codes.Desc);
            }else{
                txtcode.setText(codes.Code);
                txttype.setText(codes.Type);
                txtdesc.setText(codes.Desc);
                // A history id is shown only when it is positive; otherwise the recycled row keeps
                // the previous item's id text.
                if (codes.id>0)
                    txt_history_id.setText(codes.id+"  ");
                txthistory.setText(codes.dig_date);
            }

        }
    }
}
