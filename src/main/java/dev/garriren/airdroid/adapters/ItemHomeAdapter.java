/*
 * Renders ItemHome entries as fixed-width tiles with an icon and a name. A tapped tile is
 * reported, with its position, to an ItemOnClick set through setItemOnClick. Each tile's width is
 * computed from the screen width when its holder is created, so a set number of tiles fits across
 * the screen.
 */
package dev.garriren.airdroid.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.interfaces.ItemOnClick;
import dev.garriren.airdroid.models.ItemHome;

import java.util.ArrayList;

public class ItemHomeAdapter extends RecyclerView.Adapter {

    private ArrayList<ItemHome> arrayList;
    private Context context;
    /**
     * Optional; while it is null, taps on tiles do nothing.
     */
    private ItemOnClick itemOnClick;

    public ItemHomeAdapter(Context context, ArrayList<ItemHome> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_home, parent, false);
        return new ItemHomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  ItemHomeViewHolder){
            ItemHomeViewHolder homeViewHolder = (ItemHomeViewHolder) holder;
            ItemHome itemHome = arrayList.get(position);
            homeViewHolder.imgIcon.setImageResource(itemHome.getIcon());
            homeViewHolder.tvName.setText(itemHome.getName());
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setItemOnClick(ItemOnClick onClick){
        this.itemOnClick = onClick;
    }

    public class ItemHomeViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgIcon;
        private TextView tvName;

        public ItemHomeViewHolder(@NonNull View itemView) {
            super(itemView);

            // The inflated view already carries layout params from the parent, because inflate was
            // given the parent with attachToRoot false; they are edited in place here.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Width is the display width divided by 3.8, then truncated: a 1080-pixel-wide screen
            // gives 284.2, so each tile is 284 pixels and about three and three-quarter tiles span
            // the screen.
            Double width = context.getResources().getDisplayMetrics().widthPixels / 3.8;
            params.width = width.intValue();
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);

            itemView.setOnClickListener(view -> {
                if(itemOnClick != null){
                    itemOnClick.setItemOnClick(arrayList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
