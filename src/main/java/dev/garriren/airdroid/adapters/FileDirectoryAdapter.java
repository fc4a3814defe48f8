/*
 * Shows a list of File objects in a RecyclerView, one row per entry, with a folder or file icon
 * and a human-readable size from the Storage helper for non-directories only. The owner supplies
 * the list through setFiles and a FileItemOnListener through setOnListener. Each row's view holder
 * forwards taps and long presses to that listener, passing the File at the row's current adapter
 * position.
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

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;

import java.io.File;
import java.util.List;

public class FileDirectoryAdapter extends RecyclerView.Adapter<FileDirectoryAdapter.ItemViewHolder> {

    /**
     * Read by position in the bind, count and click handlers; it must be set through setFiles
     * before the RecyclerView asks for the item count, because getItemCount dereferences it.
     */
    private List<File> fileArrayList;
    private FileItemOnListener onListener;
    private Context context;
    private Storage storage;

    public FileDirectoryAdapter(Storage storage, Context context) {
        this.storage = storage;
        this.context = context;
    }

    public interface FileItemOnListener {

        void setOnClick(File file);

        void setOnLongClick(File fileView);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        File file = fileArrayList.get(position);
        holder.name.setText(file.getName());
        holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
        // Row views are recycled, so both branches set the size visibility; without the VISIBLE
        // branch, a file row that reuses a former folder row would keep its size hidden.
        if (file.isDirectory()) {
            holder.size.setVisibility(View.GONE);
        } else {
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(storage.getReadableSize(file));
        }
    }

    @Override
    public int getItemCount() {
        return fileArrayList.size();
    }

    public void setFiles(List<File> fileArrayList) {
        this.fileArrayList = fileArrayList;
    }

    public void setOnListener(FileItemOnListener onListener) {
        this.onListener = onListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView name, size;
        private ImageView icon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            icon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(view ->{
                // While a row is being removed or the data is changing, getAdapterPosition returns
                // NO_POSITION, and using that as an index would throw; taps with no listener set
                // are ignored.
                if(onListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onListener.setOnClick(fileArrayList.get(getAdapterPosition()));
                }
            });
            itemView.setOnLongClickListener(view ->{
                if(onListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    onListener.setOnLongClick(fileArrayList.get(getAdapterPosition()));
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // when no listener is set.
                return true;
            });
        }


    }
}
