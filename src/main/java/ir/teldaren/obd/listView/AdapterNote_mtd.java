/*
 * Shows SNote_mtd entries as rows with a row number, a name and a summary of bit type and size,
 * plus an edit button and a menu icon. Clicks on either control go to a mapDetailButtonListener
 * that the owner registers through setMapDetailButtonListener; until one is set, clicks do
 * nothing. getView reuses the row and ViewHolder from the tag when it can, sets both click
 * listeners again for the current item, and then fills the texts.
 */
package ir.teldaren.obd.listView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_mtd extends ArrayAdapter<SNote_mtd> {
    mapDetailButtonListener mapDetailListener;

    public void setMapDetailButtonListener(
            mapDetailButtonListener mapDetailListener) {
        this.mapDetailListener=mapDetailListener;
    }

    /**
     * Callbacks for the two row controls: the edit callback receives the entry's id, and the live
     * callback receives the row position, the entry's mhid and id, and the tapped icon view.
     */
    public interface mapDetailButtonListener {
        void onButtonMapDetailEditClickListener(int position);
        void onButtonMapDetailEditLiveClickListener(int position,int mhid,int mtdid,ImageView menuIcon);

    }

    public AdapterNote_mtd(ArrayList<SNote_mtd> sNote_mtdsr) {
        super(G.context, R.layout.layout_mtd_item, sNote_mtdsr);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SNote_mtd note_mtds = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.layout_mtd_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These two views are looked up on every call instead of in the ViewHolder constructor, so
        // each bind fetches them again from the row.
        viewHolder.txt_map_edit =convertView.findViewById(R.id.txt_map_edit);
        viewHolder. menuIcon=convertView.findViewById(R.id.menuIcon);
        // Listeners are replaced on every bind so they capture the entry and position this row
        // shows now, not the ones it showed before it was recycled.
        viewHolder.  txt_map_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapDetailListener!=null)
                    mapDetailListener.onButtonMapDetailEditClickListener(note_mtds.id);
            }
        });
        // A final copy of the holder, so the anonymous listener can pass this row's icon view to
        // the callback.
        final ViewHolder holder = viewHolder;

        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapDetailListener!=null)
                    mapDetailListener.onButtonMapDetailEditLiveClickListener(position,note_mtds.mhid,note_mtds.id,holder.menuIcon);
            }
        });



        viewHolder.fill(this,note_mtds);
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        public Button txt_map_edit;
        public ImageView menuIcon;
        public LinearLayout layoutRoot;
        public TextView m_desc;
        public TextView m_name;
        public TextView rowno;

        public ViewHolder(View view) {
            m_name = view.findViewById(R.id.m_name);
            rowno = view.findViewById(R.id.rowno);
            m_desc = view.findViewById(R.id.m_desc);
            layoutRoot = view.findViewById(R.id.layoutRoot);

        }

        public void fill(ArrayAdapter<SNote_mtd> adapter , SNote_mtd note_mtd){
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            m_name.setText("" + note_mtd.name_fa);
            rowno.setText(note_mtd.rowNo + ")");
            // With bType 8, xCount 16 and yCount 12, the line reads as the rc_bit_type label
            // followed by " : 8bt [16 * 12]".
            m_desc.setText(G.getStringResByID(R.string.rc_bit_type)+" : "+ note_mtd.bType + "bt" +" "+
                    "[" + note_mtd.xCount + " * " + note_mtd.yCount + "]");
        }
    }

}
