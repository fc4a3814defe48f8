/*
 * Lists ItemStorage entries and mixes ordinary rows with ad slots: an entry named "ads" gets an
 * empty FrameLayout row, and a native ad view from MainActivity is placed in it. Ordinary rows
 * show an icon, name, date and size. Their look and behavior depend on the constructor's ID and on
 * each entry's check value, and one check value turns the row into an app row with an uninstall
 * button. Taps and long presses go to an ItemOnClickStorage set by setOnClickStorage, and the more
 * button replays one of them. Every ad frame that is bound is remembered by position, so
 * clearNativeAds can empty them all.
 */
package dev.garriren.airdroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.fragments.FragmentApplication;
import dev.garriren.airdroid.models.ItemStorage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class ItemStorageAdapter extends RecyclerView.Adapter {

    private ArrayList<ItemStorage> arrayList;
    private Context context;
    /**
     * Chooses row behavior: 5 makes the more button act as a tap, 3 recolors rows, and any other
     * value keeps the default colors and makes the more button act as a long press.
     */
    private int ID;
    public static final int AD_TYPE = 1;
    public static final int VIEW_TYPE = 2;
    private ItemOnClickStorage onClickStorage;
    private TextView tvMoveTrash,tvDelete;
    /**
     * The ad frame of the most recently bound ad row; setNativeAds fills only this one.
     */
    private FrameLayout frameLayout;
    /**
     * Ad frames keyed by the position they were bound at; a later bind at the same position
     * replaces the entry.
     */
    private Map<Integer, FrameLayout> ads = new Hashtable<>();

    public ItemStorageAdapter(ArrayList<ItemStorage> arrayList, Context context,int ID) {
        this.arrayList = arrayList;
        this.context = context;
        this.ID = ID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType decides the type, so ad rows get the bare frame layout and every other
        // type falls through to the ordinary row layout.
        if(viewType == AD_TYPE){
            View view = LayoutInflater.from(context).inflate(R.layout.frame_ads_null,parent,false);
            return new NativeViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_storage, parent, false);
        return new ItemStorageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemStorageViewHolder) {
            ItemStorageViewHolder viewHolder = (ItemStorageViewHolder) holder;
            ItemStorage itemStorage = arrayList.get(position);
            Glide.with(context).load(itemStorage.getIcon()).into(viewHolder.imgIcon);
            viewHolder.tvNameFile.setText(itemStorage.getName());
            viewHolder.tvDate.setText(itemStorage.getDate());

            // Check 9 loads a thumbnail over the icon, and check 10 switches the row to the app
            // form and loads the app icon; any other value reloads the plain icon.
            if (itemStorage.getCheck() == 9){
                Glide.with(context).load(itemStorage.getThumbnail()).into(viewHolder.imgIcon);
            }else if(itemStorage.getCheck() == 10){
                viewHolder.imgMore.setVisibility(View.GONE);
                viewHolder.tvSize.setVisibility(View.GONE);
                viewHolder.imgDelete.setVisibility(View.VISIBLE);
                viewHolder.imgDelete.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    // getUri holds a package name here. The uninstall result returns to
                    // MainActivity with UNINSTALL_REQUEST_CODE.
                    intent.setData(Uri.parse("package:" + itemStorage.getUri()));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    MainActivity.mainActivity.startActivityForResult(intent, FragmentApplication.UNINSTALL_REQUEST_CODE);
                });
                Glide.with(context).load(itemStorage.getIconApp()).into(viewHolder.imgIcon);
            }else{

                Glide.with(context).load(itemStorage.getIcon()).into(viewHolder.imgIcon);
            }
            viewHolder.tvSize.setText(itemStorage.getSize());
        }else if(holder instanceof NativeViewHolder){
            NativeViewHolder nativeViewHolder = (NativeViewHolder)holder;
            frameLayout = nativeViewHolder.nativeFrame;
            ads.put(position,nativeViewHolder.nativeFrame);
            // The ad view is fetched again from MainActivity's static instance each time an ad row
            // is bound.
            setNativeAds(MainActivity.mainActivity.getNativeAdsStorage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad slots are marked by an entry whose name equals "ads" exactly, with case counted;
        // getName must not return null, or equals throws.
        if(arrayList.get(position).getName().equals("ads")){
            return AD_TYPE;
        }
        return VIEW_TYPE;
    }

    /**
     * Swaps in the new list and rebinds every row, which also rebinds ad rows and places the ad
     * view again.
     */
    public void updateList(ArrayList<ItemStorage> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ItemStorageViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgIcon,imgMore,imgDelete;
        private TextView tvNameFile,tvDate,tvSize;

        public ItemStorageViewHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvSize = itemView.findViewById(R.id.tvSize);
            tvNameFile = itemView.findViewById(R.id.tvNameFile);
            tvDate = itemView.findViewById(R.id.tvDate);
            imgDelete = itemView.findViewById(R.id.tvUninstall);
            imgMore = itemView.findViewById(R.id.imgMore);

            tvNameFile.setHorizontallyScrolling(true);
            tvNameFile.setSelected(true);
            tvNameFile.requestLayout();

            itemView.setOnClickListener(view -> {
                // As in the long-press listener, clicks are skipped when no listener is set or the
                // row has no valid adapter position.
                if(onClickStorage != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    onClickStorage.setOnItemClick(arrayList.get(getAdapterPosition()),getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(view -> {
                if(onClickStorage != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    onClickStorage.setOnLongClick(arrayList.get(getAdapterPosition()),getAdapterPosition());
                }
                return true;
            });

            // The more button has no action of its own; it fires the row's own click or long-click
            // listener, so both routes reach the same callback.
            imgMore.setOnClickListener(view -> {
                if(ID == 5){
                    itemView.performClick();
                }else{
                    itemView.performLongClick();
                }
            });

            // Colors are set once, when the holder is created, which is enough because ID is fixed
            // for the adapter's lifetime.
            if (ID == 3) {
                itemView.setBackgroundColor(Color.parseColor("#2D2E2D"));
                tvNameFile.setTextColor(Color.WHITE);
                tvSize.setTextColor(Color.parseColor("#7C7E7F"));
                imgMore.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                tvDate.setTextColor(Color.parseColor("#7C7E7F"));
            }
        }

    }

    /**
     * Replaces whatever the ad frame holds with the given view and requests a new layout; it does
     * nothing until an ad row has been bound.
     */
    public void setNativeAds(View view) {
        if (frameLayout != null) {
            try {
                Log.d("devtag","setNativeAds: ");
                frameLayout.removeAllViews();
                frameLayout.addView(view);
                frameLayout.requestLayout();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Empties every recorded ad frame but keeps the map entries, so a later bind or setNativeAds
     * can refill those frames.
     */
    public void clearNativeAds() {
        for(int position : ads.keySet()) {
            if(ads.get(position) != null) {
                try {
                    ads.get(position).removeAllViews();
                    ads.get(position).requestLayout();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
    }
    public class NativeViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout nativeFrame;
        public NativeViewHolder(@NonNull View itemView) {
            super(itemView);
            nativeFrame = itemView.findViewById(R.id.frameNull);
        }
    }

    /**
     * Callbacks for a row's tap and long press; each receives the entry and its adapter position
     * at the time of the gesture.
     */
    public interface ItemOnClickStorage {

        void setOnItemClick(ItemStorage itemStorage, int position);

        void setOnLongClick(ItemStorage itemStorage, int position);
    }

    public void setOnClickStorage(ItemOnClickStorage itemOnClickStorage){
        this.onClickStorage = itemOnClickStorage;
    }
}
