/*
 * Shows a list of StructNote_OprButton items in a RecyclerView, one
 * R.layout.layout_oprate_button_item row per item. Each row displays only the item's title;
 * groupID and type are not read here.
 */
package ir.teldaren.obd.listView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.teldaren.obd.R;

import java.util.List;

public class Adapter_Note_OprButton extends RecyclerView.Adapter<Adapter_Note_OprButton.MyViewHolder> {
    /**
     * The list is held by reference, so changes made elsewhere appear only after the adapter is
     * notified.
     */
    private List<StructNote_OprButton> mOprButtonList;
    public Adapter_Note_OprButton(List<StructNote_OprButton> mOprButtonList) {
        this.mOprButtonList = mOprButtonList;
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_oprate_button_item, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StructNote_OprButton history = mOprButtonList.get(position);
        holder.title.setText(history.getTitle());
    }
    @Override
    public int getItemCount() {
        return mOprButtonList.size();
    }
}
