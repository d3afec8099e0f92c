/*
 * Lists saved history entries. Each row has a menu title, a unit name, an optional trouble-code
 * block, a creation time, an icon and a selection checkbox. fill picks the title text by item.type
 * and expands the tCodes string into readable lines through LocalDataBase lookups. It also ties
 * the checkbox to the item's selected flag, which switches the row background as well. getView
 * reuses recycled rows through the ViewHolder stored in the view's tag.
 */
package ir.teldaren.obd.listView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class AdapterNote_History extends ArrayAdapter<StructNote_History> {

    public AdapterNote_History(ArrayList<StructNote_History> infoItems) {

        super(G.context, R.layout.layout_history_item, infoItems);

    }


    // view holder for the ListView
    private static class ViewHolder {
        public ImageView imgIcon;
        public TextView txtMenu;
        public TextView txtUnitName;
        public TextView txtTroubleCodes;
        public TextView txtCreateTime;
        public CheckBox chk_select;
        public LinearLayout layoutRoot;
        public ImageView img_edit;


        public ViewHolder(View view) {
            imgIcon = view.findViewById(R.id.imgIcon);
            img_edit = view.findViewById(R.id.img_edit);
            txtMenu = view.findViewById(R.id.txtMenu);
            txtUnitName = view.findViewById(R.id.txtUnitName);
            txtTroubleCodes = view.findViewById(R.id.txtTroubleCodes);
            txtCreateTime = view.findViewById(R.id.txtCreateTime);
            chk_select = view.findViewById(R.id.chk_select);
            layoutRoot = view.findViewById(R.id.layoutRoot);

            txtMenu.setTypeface(G.pc.typeFace);
            txtUnitName.setTypeface(G.pc.typeFace);
            txtCreateTime.setTypeface(G.pc.typeFace);


        }

        public void fill(final ArrayAdapter<StructNote_History> arrayAdapter, final StructNote_History item) {


            // Types 1, 2, 4 and -4 show the menu level name for mid. Types 3 and -3 show the
            // quoted title, the name looked up from odometer as an int, and the raw codes. Other
            // types do not set txtMenu.
            if (item.type == 1 || item.type == 2 || item.type == 4 || item.type == -4) {
                txtMenu.setText(LocalDataBase.getMenuLevelName("" + item.mid));
            } else if (item.type == 3 || item.type == -3) {
                txtMenu.setText("«" + item.title + "»\n" + LocalDataBase.geMtsName(G.to_int(item.odometer)) + item.tCodes);
            }

            txtUnitName.setText(item.menu);


            // The code block is hidden when there are no codes. It is also hidden for type 3,
            // whose codes already appear in the title text.
            if (item.tCodes == null || item.tCodes.isEmpty() || item.type == 3) {
                txtTroubleCodes.setVisibility(View.GONE);
            } else {
                G.debug("fill_ArrayAdapter", item.tCodes);
                String text = "";
                // tCodes is a run of records that each begin with "MID". Splitting on "MID"
                // removes that prefix and leaves an empty first piece when the string starts with
                // it. So empty pieces are skipped, and the prefix is put back before the MID, TCS
                // and TIM fields are read. A string holding two records splits into "", r1 and r2,
                // giving two text blocks.
                String tCodes[] = item.tCodes.split("MID");
                for (String tCode : tCodes) {
                    if (!tCode.isEmpty()) {
                        tCode = "MID" + tCode;
                        String mid = G.GetStrFormBracket(tCode, "MID");
                        String TCS = G.GetStrFormBracket(tCode, "TCS");
                        String tim = G.GetStrFormBracket(tCode, "TIM");
                        String mName = LocalDataBase.getMenuValue(mid, G.getMenuNameField(), true);
                        String info = "";
                        // The trouble-code label is added only when TCS is non-empty; the time and
                        // menu-name line is written either way.
                        if (!TCS.isEmpty()) {
                            info = G.getStringResByID(R.string.title_activity_trouble_codes) + ":";
                        }
                        // Blocks are joined by a newline, but none is added before the first
                        // block, so the text never starts with a blank line.
                        text = text + (text.isEmpty() ? "" : "\n") + (G.getStringResByID(R.string.lbl_dateTime) + ":" + tim + " " + mName + "\n" + info + TCS);
                    }
                }
                txtTroubleCodes.setVisibility(View.VISIBLE);
                txtTroubleCodes.setText(text);
            }


            txtCreateTime.setText(G.getStringResByID(R.string.lbl_Cn_time) + ":" + G.getTime(item.createDate));
            // The checkbox is set from the item on every bind, so a recycled row shows this item's
            // state.
            chk_select.setChecked(item.selected);

            StructNote_History menu = item;
            // The icon bitmap is built from menu_image by G.getBitmapPicture on every bind.
            imgIcon.setImageBitmap(G.getBitmapPicture(menu.menu_image));


            SetLayoutRootBackGround(layoutRoot, item.selected);

            // The listener is replaced on each bind so it captures the current item. A recycled
            // row would otherwise write into the selected flag of the item it showed before.
            chk_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the checkbox itself; findViewById on a view returns that view when its
                    // id matches.
                    CheckBox chk = v.findViewById(R.id.chk_select);
                    item.selected = chk.isChecked();
                    SetLayoutRootBackGround(layoutRoot, item.selected);
                }
            });


        }

        /**
         * Selected rows get the dark transparent background and others the dropdown frame. It is
         * called both on bind and on toggle, so the background always follows the flag.
         */
        private void SetLayoutRootBackGround(LinearLayout layoutRoot, boolean selected) {

            if (selected)
                layoutRoot.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
            else
                layoutRoot.setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StructNote_History item = getItem(position);
        ViewHolder holder; // view lookup cache stored in tag

        if (convertView == null) {

            LayoutInflater inflater = G.inflater;
            convertView = inflater.inflate(R.layout.layout_history_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fill(this, item);


        return convertView;

    }
}
