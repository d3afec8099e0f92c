/*
 * Lists trouble-code entries in a list the adapter owns, with one row kind per msgtype: code rows
 * show full details, and the other kinds show only a description. Callers fill the list through
 * addItem, addItemWR or add and empty it with clearItems; only addItem and clearItems notify the
 * list view. getView inflates the layout for the row's kind, caches its views in a ViewHolder, and
 * binds description, code, type, fault name, history id and date. Tapping the tech text of a code
 * row opens Activity_forums for that entry.
 */
package ir.teldaren.obd.listView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.teldaren.obd.Activity_forums;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_TroubleCode_new extends BaseAdapter {

    private ArrayList<SNote_TroubleCodes> mData = new ArrayList<SNote_TroubleCodes>();
    private LayoutInflater mInflater;

    public AdapterNote_TroubleCode_new(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(ArrayList<SNote_TroubleCodes> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * Unlike addItem, this does not call notifyDataSetChanged, so the list view is not told that
     * rows were added.
     */
    public void addItemWR(ArrayList<SNote_TroubleCodes> data) {
        mData.addAll(data);
    }

    /**
     * Adds one entry without notifying the list view of the change.
     */
    public void add(SNote_TroubleCodes data) {
        mData.add(data);
    }

    /**
     * The msgtype ordinal serves as the view type, so ListView recycles rows only among entries of
     * the same kind. Every ordinal has to stay below the 3 returned by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).msgtype.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SNote_TroubleCodes getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when entries are added before it or the list
        // is cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final SNote_TroubleCodes item = mData.get(position);
        // Turns the view type back into the enum; this gives the same value as item.msgtype,
        // because getItemViewType reads the same entry.
        SNote_TroubleCodes.msgType type = SNote_TroubleCodes.msgType.values()[getItemViewType(position)];
        if (convertView == null) {
            holder = new ViewHolder();
            // Only code rows get the code, type, tech, detail and history views; other rows leave
            // those holder fields null.
            if (type == SNote_TroubleCodes.msgType.TYPE_ITEM) {
                convertView = mInflater.inflate(
                        R.layout.trouble_code_list_item, null);
                holder.txtcode = convertView.findViewById(R.id.txtcode);
                holder.txttype = convertView.findViewById(R.id.txttype);
                holder.txtdesc = convertView.findViewById(R.id.txtdesc);
                holder.txt_tech= convertView.findViewById(R.id.txt_tech);
                holder.txtdetail= convertView.findViewById(R.id.txtdetail);
                holder.txthistory = convertView.findViewById(R.id.txthistory);
                holder.txt_history_id = convertView.findViewById(R.id.txt_history_id);
                // The listener is set only at inflate time; it reads the item the row shows from
                // the button's tag, which every bind sets.
                holder.txt_tech.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SNote_TroubleCodes shown = (SNote_TroubleCodes) v.getTag();
                        Intent i = new Intent(G.context, Activity_forums.class);
                        // The forum screen receives the entry's id under trid, and a three-line
                        // title made of G.un.menu_level, the code and the description.
                        i.putExtra("trid", shown.id);
                        i.putExtra("forums_name", G.un.menu_level+"\n"+shown.Code+"\n"+shown.Desc);
                        G.currentactivity.startActivity(i);
                    }
                });
            } else {
                convertView = mInflater.inflate(R.layout.trouble_code_list_item_group, null);
                holder.txtdesc = convertView.findViewById(R.id.txtdesc);
                // For message rows the text colour is set once, when the row is inflated: red when
                // the entry's Code is ERROR and green otherwise.
                if (type == SNote_TroubleCodes.msgType.TYPE_MESSAGE){
                    if (item.Code.equals("ERROR"))
                        holder.txtdesc.setTextColor(Color.RED);
                    else
                        holder.txtdesc.setTextColor(Color.GREEN);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtdesc.setText(item.Desc);
        if (item.msgtype== SNote_TroubleCodes.msgType.TYPE_ITEM) {
            // A null txtcode marks a holder built from the group layout, so the code fields are
            // bound only on holders from the item layout.
            if (holder.txtcode != null) {
                holder.txt_tech.setTag(item);
                holder.txtcode.setText(item.Code);
                // The fault name goes into the detail view only when the fault type has a
                // non-empty code; a non-empty Detail below then replaces it.
                if (!item.faultType.Code.isEmpty())
                    holder.txtdetail.setText(item.faultType.Name);
                holder.txttype.setText(item.Type);
                // Only positive history ids are written: id 7 shows as "7  " with two trailing
                // spaces, while id 0 leaves the view's current text.
                if (item.id > 0)
                    holder.txt_history_id.setText(item.id + "  ");
                holder.txthistory.setText(item.dig_date);
            }
        }
        // Detail is shown only when it is neither null nor empty; otherwise the detail view keeps
        // the visibility it already has.
        if (item.Detail!=null && !item.Detail.equals("")){
            holder.txtdetail.setVisibility(View.VISIBLE);
            holder.txtdetail.setText(item.Detail);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView txttype;
        TextView txtdesc;
        TextView txtcode;
        TextView txtdetail;
        TextView txthistory,txt_history_id;
        TextView textSeparator;
        TextView txt_tech;
    }
    /**
     * Empties the list and refreshes the view in the same call.
     */
    public void clearItems() {
        mData.clear();
        notifyDataSetChanged();
    }

}
