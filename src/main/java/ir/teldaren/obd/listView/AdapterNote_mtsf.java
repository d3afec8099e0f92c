/*
 * Binds a list of SNote_mtsdf records to rows of R.layout.layout_download_item. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, and on every bind it resets each
 * action widget and listener. It then calls ViewHolder.fill for the text and the checkbox. Clicks
 * on the remap button, the download text and the menu icon go to the registered
 * customButtonListener, with the row position and the record's mhid and mtsfid. Checkbox clicks
 * write back into the record's selected flag, so the selection lives in the backing list.
 */
package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class AdapterNote_mtsf extends ArrayAdapter<SNote_mtsdf> {

    customButtonListener customListener;
    public interface customButtonListener {
        void onButtonRemapClickListener(int position, int mhid	, int mtsfid);
        void onButtonDownloadClickListener(int position, int mhid, int mtsfid);
        void onButtonDownloadListClickListener(int position, int mhid, int mtsfid, ImageView imageView);

    }
    public void setCustomButtonListener(customButtonListener listener) {
        this.customListener = listener;
    }
    /**
     * The layout id passed to ArrayAdapter matters only to the base class, because getView
     * inflates the same layout itself; the context comes from the global G.context.
     */
    public AdapterNote_mtsf(ArrayList<SNote_mtsdf> data) {
        super(G.context, R.layout.layout_download_item, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SNote_mtsdf item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.layout_download_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The ViewHolder constructor does not look up these three views, so they must be found
        // here before use; this happens on every bind, including recycled rows.
        viewHolder.btn_reMapShow = convertView.findViewById(R.id.btn_remapshow);
        viewHolder.txt_down_calibration = convertView.findViewById(R.id.txt_down_calibration);
        viewHolder.menuIcon = convertView.findViewById(R.id.menuIcon);
        // Populate the data into the template view using the data object
        viewHolder.btn_reMapShow.setVisibility(G.GIFB(item.m_pattern, "DISMAP")==1 ? View.GONE : View.VISIBLE);
        // Each bind replaces the listeners, which capture this call's position and item, so a
        // recycled row never fires for the record it showed before. customListener is read at
        // click time, so a listener registered after binding still gets clicks, and a null one
        // makes clicks do nothing.
        viewHolder.btn_reMapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (customListener != null) {
                    customListener.onButtonRemapClickListener(position, item.mhid, item.mtsfid);
                }
            }
        });
        viewHolder.txt_down_calibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (customListener != null) {
                    customListener.onButtonDownloadClickListener(position, item.mhid, item.mtsfid);
                }
            }
        });
        // Both states are set on every bind, so a recycled row shows this item's.
        if (!LocalDataBase.HaveDownType(item.mhid, 10)) {
            // When no type-10 download is stored for this mhid, the icon stays hidden but keeps
            // its space, and the button offers the full dump.
            viewHolder.menuIcon.setVisibility(View.INVISIBLE);
            viewHolder.txt_down_calibration.setText(R.string.btn_download_full_dump);
        } else {
            viewHolder.menuIcon.setVisibility(View.VISIBLE);
            viewHolder.txt_down_calibration.setText(R.string.btn_download_calibration);
        }
        // viewHolder is assigned in two branches, so it is not effectively final; this final copy
        // lets the anonymous listener capture it.
        final ViewHolder holder = viewHolder;
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (customListener != null) {
                    customListener.onButtonDownloadListClickListener(position, item.mhid, item.mtsfid, holder.menuIcon);
                }
            }
        });
        viewHolder.fill(this, item);
        // Return the completed view to render on screen
        return convertView;
    }
    private static class ViewHolder {
        public TextView m_name;
        public TextView txt_desc;
        public TextView txt_info;
        public TextView txt_change;
        public Button btn_reMapShow;
        public Button txt_down_calibration;
        public ImageView menuIcon;
        public CheckBox chk_select;
        public LinearLayout layoutRoot;
        public ViewHolder(View convertView){
            m_name = convertView.findViewById(R.id.m_name);
            txt_desc = convertView.findViewById(R.id.txt_desc);
            txt_info = convertView.findViewById(R.id.txt_info);
            txt_change = convertView.findViewById(R.id.txt_change);
            layoutRoot = convertView.findViewById(R.id.layoutRoot);
            chk_select = convertView.findViewById(R.id.chk_select);
        }

        /**
         * Concatenating with "" turns a null field into the text "null" instead of failing.
         */
        public void fill(ArrayAdapter<SNote_mtsdf> adapter, final SNote_mtsdf item){
            m_name.setText(item.file_name+"");
            txt_desc.setText(item.file_desc+"");
            txt_info.setText(item.file_info+"");
            txt_change.setText(LocalDataBase.getMapChaneList(item.mtsfid+"")+"");
            // This hides the change line when the lookup yields empty text and shows it otherwise,
            // which also resets a recycled row.
            if(txt_change.getText().toString().isEmpty()){
                txt_change.setVisibility(View.GONE);
            }else{
                txt_change.setVisibility(View.VISIBLE);
            }
            // setChecked does not fire the OnClickListener, so restoring the state here never
            // writes back into item; only a user click does.
            chk_select.setChecked(item.selected);

            chk_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View row) {
                    // findViewById on a view whose own id matches returns that view, so cb is the
                    // clicked checkbox itself.
                    CheckBox cb = row.findViewById(R.id.chk_select);
                    item.selected = cb.isChecked();
                }
            });
        }
    }

}
