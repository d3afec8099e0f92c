/*
 * Binds menu entries to rows with a title, a description and an icon. Text is white for enabled
 * entries and grey for disabled ones. The icon is found at bind time by resolving menu.image as a
 * drawable resource name in the app's package. getView inflates only when no recycled view is
 * given, then reads the ViewHolder from the tag for every row.
 */
package ir.teldaren.obd.listView;

import android.content.Context;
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

public class AdapterNote_Menu extends ArrayAdapter<SNote_ManMenu> {

    public AdapterNote_Menu(Context context, ArrayList<SNote_ManMenu> Menu_SM) {
        super(context, R.layout.layout_asearch_item, Menu_SM);
    }

    // view holder for the ListView
    private static class ViewHolder {
        public TextView txttitle;
        public TextView txtDescription;
        public ImageView imgico;
        public static ViewGroup layoutRoot;


        public ViewHolder(View view) {

            txttitle = view.findViewById(R.id.txtTitle);
            txtDescription = view.findViewById(R.id.txtDescription);
            imgico = view.findViewById(R.id.imgIcon);
            // layoutRoot is static, so every holder shares one field, which holds the root of the
            // row created last.
            layoutRoot = view.findViewById(R.id.layoutRoot);

        }

        public void fill(final ArrayAdapter<SNote_ManMenu> arrayAdapter, SNote_ManMenu menu, int position) {
            txttitle.setText(menu.name);
            txtDescription.setText(menu.desc);
            // getIdentifier returns 0 when no drawable with that name exists in the package.
            imgico.setImageResource(G.getResource().getIdentifier(menu.image, "drawable", G.context.getPackageName()));
            // enable changes only the text colour. Both branches set it, so a reused row does not
            // keep another entry's colour.
            if (menu.enable) {
                txttitle.setTextColor(Color.WHITE);
                txtDescription.setTextColor(Color.WHITE);
            } else {
                txttitle.setTextColor(Color.GRAY);
                txtDescription.setTextColor(Color.GRAY);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SNote_ManMenu data = getItem(position);
        View view = convertView;
        int layoutsResourceID = R.layout.layout_asearch_item;
        if (convertView == null) {
            LayoutInflater inflater = G.inflater;
            view = inflater.inflate(layoutsResourceID, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

        }
        // The tag is read for both new and recycled rows; for a new row it was stored just above.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.fill(this, data, position);


        return view;

    }
}
