/*
 * Binds a list of SNote_Date records to rows of the date-item layout. Each row shows the record's
 * date, converted by CalendarTool to a solar date, next to its count. getView reuses a recycled
 * row when one is passed in and keeps a ViewHolder in the view's tag, so the text views are looked
 * up once per inflated row; fill then writes the record's values.
 */
package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.component.CalendarTool;

import java.util.ArrayList;

public class AdapterNote_Date extends ArrayAdapter<SNote_Date> {
    /**
     * The shared G.context is used instead of a caller's context, so the adapter can be built from
     * the list alone.
     */
    public AdapterNote_Date(ArrayList<SNote_Date> Structs) {
        super(G.context, R.layout.layout_date_item, Structs);

    }

    // view holder for the ListView
    private static class ViewHolder {
        public TextView txtCount;
        public TextView txtDate;
        public LinearLayout layoutRoot;


        public ViewHolder(View view) {
            layoutRoot = view.findViewById(R.id.layoutDRoot);
            txtDate = view.findViewById(R.id.txtCDate);
            txtCount = view.findViewById(R.id.txtCount);
        }

        public void fill(final ArrayAdapter<SNote_Date> arrayAdapter, SNote_Date Struct) {
            // DataPr carries only the date part, so a zero time part is appended before
            // conversion.
            txtDate.setText(CalendarTool.ConvertToSolarDate(Struct.DataPr + " 00:00:00"));
            txtCount.setText(Struct.cCount);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SNote_Date note =  getItem(position);
        ViewHolder holder;

        if (view == null) {
            view = G.inflater.inflate(R.layout.layout_date_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The row's id is set to its position, so code that holds the view can recover the row
        // index through getId().
        view.setId(position);
        holder.fill(this, note);


        return view;

    }
}
