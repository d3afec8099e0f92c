/*
 * Shows SNote_mtsdf entries with a name, a description, an info text and an icon read from the
 * local database, and filters them by typed text. Two list references drive it: mOriginalValues
 * holds the full list, mDisplayedValues holds the rows now shown, and getCount, getItem and
 * getView all read mDisplayedValues. The Filter from getFilter builds a new list by
 * prefix-matching the name or the description, then swaps it into mDisplayedValues and refreshes
 * the view. Each bind in fill also runs a database lookup to load the row's icon.
 */
package ir.teldaren.obd.listView;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

public class AdapterNote_mts extends ArrayAdapter<SNote_mtsdf> implements Filterable {
    /**
     * Both fields start as the list given to the constructor; filtering replaces only
     * mDisplayedValues, so mOriginalValues keeps every entry for the next search.
     */
    public ArrayList<SNote_mtsdf> mOriginalValues; // Original Values
    public ArrayList<SNote_mtsdf> mDisplayedValues;    // Values to be displayed

    /**
     * Overrides ArrayAdapter's count so the list view sees only the filtered rows, while the list
     * held by ArrayAdapter itself stays the full one.
     */
    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Override
    public SNote_mtsdf getItem(int position) {
        return mDisplayedValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AdapterNote_mts(ArrayList<SNote_mtsdf> sNote_mtssr) {
        super(G.context, R.layout.layout_mts_item, sNote_mtssr);
        // Both references point at the caller's list itself, so changes the caller makes to that
        // list show up in unfiltered results.
        this.mDisplayedValues = sNote_mtssr;
        mOriginalValues=sNote_mtssr;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SNote_mtsdf note_mtds = mDisplayedValues.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
                convertView = G.inflater.inflate(R.layout.layout_mts_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(this,note_mtds);
        return convertView;
    }
    @Override
    public Filter getFilter() {

        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread after performFiltering has run on a worker
                // thread. Replacing the list only here keeps the rows the view reads unchanged
                // while filtering is in progress.
                mDisplayedValues = (ArrayList<SNote_mtsdf>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<SNote_mtsdf> FilteredArrList = new ArrayList<>();

                // If mOriginalValues is null, the displayed rows are copied and used as the full
                // list. The constructor always sets mOriginalValues, so this runs only after it
                // has been set to null.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty search returns the full list itself, which brings back every row.
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    // The lower-cased text is passed through G.repelPersianNum before matching, so
                    // the search uses that result and not the raw input.
                    constraint =G.repelPersianNum(constraint.toString());
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).m_name;
                        String data2 = mOriginalValues.get(i).m_desc;
                        // Both sides are compared in lower case as a prefix test on the name or
                        // the description. For example, searching "Eng" becomes "eng", which keeps
                        // an entry named "Engine Temp" but not one named "Low Engine".
                        if (data.toLowerCase().startsWith(constraint.toString())
                                || data2.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }



    // View lookup cache
    private static class ViewHolder {
        public ImageView imgIcon;
        public LinearLayout layoutRoot;
        public TextView mts_desc;
        public TextView m_info;
        public TextView m_name;

        public ViewHolder(View view) {
            m_name = view.findViewById(R.id.m_name);
            m_info = view.findViewById(R.id.m_info);
            mts_desc = view.findViewById(R.id.mts_desc);
            layoutRoot = view.findViewById(R.id.layoutRoot);
            imgIcon = view.findViewById(R.id.imgIcon);
        }

        public void fill(ArrayAdapter<SNote_mtsdf> adapter , SNote_mtsdf note_mtsdf){
            m_name.setText("" + note_mtsdf.m_name);
            mts_desc.setText(""+ note_mtsdf.m_desc);
            m_info.setText(""+ note_mtsdf.m_info);

            // Each bind fetches the icon value from the database for menu_type 1 and this entry's
            // eid, limited to one row, passes it through G.String_Enc with false, and turns the
            // result into a bitmap. This happens on the UI thread every time a row is shown.
            String sgf= G.String_Enc(LocalDataBase.Get_value_with_in(CipherClient.t_d_m(), "menu_image", " and menu_type=1 and eid= "+note_mtsdf.eid+" LIMIT 1"), false);
            Bitmap bitmap = G.getBitmapPicture(sgf);
            imgIcon.setImageBitmap(bitmap);
        }
    }

}
