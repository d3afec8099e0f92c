/*
 * Binds forum chat entries (user name, message and date) to rows of the forums item layout. When
 * no recycled view is given, getView inflates a row and creates a ViewHolder. The holder finds the
 * three text views, applies the shared typeface and turns the chat view's current text into one
 * clickable link. The holder is kept in the view's tag, and fill writes the entry's fields on
 * every call. Clicking the link opens the text as a URI through an ACTION_VIEW intent started from
 * G.currentactivity.
 */
package ir.teldaren.obd.listView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class AdapterNote_Forums extends ArrayAdapter<SNote_Forums> {

    public AdapterNote_Forums(Context context, ArrayList<SNote_Forums> Menu_SM) {
        // The layout given here is only the ArrayAdapter default; getView inflates
        // activity_forums_item itself.
        super(context, R.layout.layout_asearch_item, Menu_SM);
    }

    // view holder for the ListView
    private static class ViewHolder {
        public TextView txt_date;
        public TextView txt_user;
        public TextView txt_chat;
        public ImageView img_pic;
        public static ViewGroup layoutRoot;

        public ViewHolder(View view) {

            txt_user = view.findViewById(R.id.txt_user);
            // The date is shown in the view whose id is txt_forums_name.
            txt_date = view.findViewById(R.id.txt_forums_name);
            txt_chat = view.findViewById(R.id.txt_chat);

            txt_user.setTypeface(G.pc.typeFace);
            txt_date.setTypeface(G.pc.typeFace);
            txt_chat.setTypeface(G.pc.typeFace);

            // The span covers the chat view's text as it stands at inflate time, from index 0 to
            // its full length, so the whole text acts as one link.
            TextView textv = view.findViewById(R.id.txt_chat);
            if (textv != null) {
                String text = textv.getText().toString();
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new URLSpan(text) {

                    @Override
                    public void onClick(View widget) {
                        TextView tview = ((TextView) widget);
                        String _url = tview.getText().toString();
                        Uri webpage = Uri.parse(_url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.currentactivity.startActivity(webIntent);
                    }
                }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textv.setText(ss);
                MovementMethod mm = textv.getMovementMethod();
                // A TextView only sends clicks to its spans when a LinkMovementMethod is
                // installed, so one is set if missing and links are clickable.
                if ((mm == null || !(mm instanceof LinkMovementMethod))
                        && textv.getLinksClickable()) {
                    textv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        /**
         * Runs on every bind, after the constructor's one-time setup, and overwrites all three
         * texts with the entry's values.
         */
        public void fill(SNote_Forums data) {
            txt_user.setText(data.username);
            txt_chat.setText(data.chatTxt);
            txt_date.setText(data.cDate);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SNote_Forums data = getItem(position);
        View view = convertView;

        int layoutsResourceID = R.layout.activity_forums_item;

        if (convertView == null) {
            LayoutInflater inflater = G.inflater;
            view = inflater.inflate(layoutsResourceID, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

        }
        // The tag is read for both new and recycled rows; for a new row it was stored just above.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.fill(data);

        return view;

    }
}
