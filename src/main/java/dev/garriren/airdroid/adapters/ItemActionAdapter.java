/*
 * Binds a list of ItemAction records to rows that show a name, a time text and an icon resource.
 * The whole list can be swapped through updateList, which redraws every row. There is a single
 * view type, so every holder is an ActionViewHolder.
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
import dev.garriren.airdroid.models.ItemAction;

import java.util.ArrayList;

public class ItemActionAdapter extends RecyclerView.Adapter{

    private ArrayList<ItemAction> actionArrayList;
    private Context context;

    public ItemActionAdapter(ArrayList<ItemAction> actionArrayList, Context context) {
        this.actionArrayList = actionArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_action_server,parent,false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ActionViewHolder, so this check always passes; it
        // narrows the raw RecyclerView.ViewHolder type that this untyped adapter receives.
        if(holder instanceof ActionViewHolder){
            ActionViewHolder actionViewHolder = (ActionViewHolder)holder;
            ItemAction action = actionArrayList.get(position);

            actionViewHolder.tvNameAction.setText(action.getName());
            actionViewHolder.tvTimeAction.setText(action.getTime());
            actionViewHolder.imgIcon.setImageResource(action.getIcon());
        }
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds all
     * rows because no per-item change is known.
     */
    public void updateList(ArrayList<ItemAction> actionArrayList){
        this.actionArrayList = actionArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return actionArrayList.size();
    }

     public class ActionViewHolder extends RecyclerView.ViewHolder{

        private TextView tvNameAction,tvTimeAction;
        private ImageView imgIcon;

         public ActionViewHolder(@NonNull View itemView) {
             super(itemView);

             tvNameAction = itemView.findViewById(R.id.tvNameAction);
             // Horizontal scrolling plus the selected state let a long name run on one line and
             // scroll; a TextView must be selected for a marquee to run.
             tvNameAction.setHorizontallyScrolling(true);
             tvNameAction.setSelected(true);
             tvNameAction.requestLayout();
             tvTimeAction = itemView.findViewById(R.id.tvTimeAction);
             imgIcon = itemView.findViewById(R.id.imgIcon);
         }
     }
}
