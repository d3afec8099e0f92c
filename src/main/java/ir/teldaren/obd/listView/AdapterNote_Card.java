package ir.teldaren.obd.listView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.util.List;

/**
 * The menu's cards: the entry's picture (G.getBitmapPicture, the app's logo when it has none) and
 * its name, cardSize pixels wide; a disabled entry is drawn faded.
 */
public class AdapterNote_Card extends RecyclerView.Adapter<AdapterNote_Card.CardHolder> {
    private final Context context;
    private final List<SNote_ManMenu> menus;
    private final int cardSize, spacing;

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView thumbnail;

        CardHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public AdapterNote_Card(Context context, List<SNote_ManMenu> menus, int cardSize, int spacing) {
        this.context = context;
        this.menus = menus;
        this.cardSize = cardSize;
        this.spacing = spacing;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_card_item, parent, false);
        view.getLayoutParams().width = cardSize;
        view.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        SNote_ManMenu menu = menus.get(position);
        holder.title.setText(menu.name);
        Bitmap picture = menu.image == null ? null : G.getBitmapPicture(menu.image);
        if (picture != null) holder.thumbnail.setImageBitmap(picture);
        else holder.thumbnail.setImageResource(R.drawable.small_logo);
        holder.itemView.setAlpha(menu.enable ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}
