/*
 * Lists videos loaded by VideoAsyncTask. Tapping a video plays it in VideoViewActivity, and a long
 * press opens a bottom sheet with delete and move-to-trash actions. Delete passes the file to
 * MoveToTrash.deleteFileFromMediaStore. Move to trash moves the file with MoveToTrash.moveFile,
 * records both paths and the item's details in the TRASH table, then calls
 * deleteFileFromMediaStore for the old path. Loading fills the list item by item through
 * onUpdateProgress, then replaces it in onLoadSuccess. Native ads are attached in onStart and
 * cleared in onStop.
 */
package dev.garriren.airdroid.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.VideoViewActivity;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.VideoAsyncTask;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.DateTime;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.util.ArrayList;

public class FragmentVideos extends BaseFragment {
    RecyclerView rcvVideo;
    ArrayList<ItemStorage> listVideos;
    ItemStorageAdapter videoAdapter;
    TextView tvDelete, tvMoveTrash;
    Storage storage;
    private ImageView imgBack;
    private TextView tvTitleToolbar;
    private VideoAsyncTask videoAsyncTask;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Storage is passed to MoveToTrash.moveFile for the move-to-trash action.
        storage = new Storage(mainActivity);
        initID();
        // The progress shown here is stopped only in onLoadSuccess, so it stays visible until
        // loading completes.
        onStartProgress();
        setView();
        getVideos();
    }

    private void initID() {
        imgBack = view.findViewById(R.id.imgBack);
        rcvVideo = view.findViewById(R.id.rcvStorage);
        listVideos = new ArrayList<>();
        tvTitleToolbar = view.findViewById(R.id.tvTitleToolbar);
        tvTitleToolbar.setText("Videos");
    }

    private void setView() {
        imgBack.setOnClickListener(view1 -> mainActivity.onBackPressed());

        // The adapter gets listVideos before loading starts, so items added by onUpdateProgress
        // show up at once.
        videoAdapter = new ItemStorageAdapter(listVideos, mainActivity, 2);
        rcvVideo.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvVideo.setAdapter(videoAdapter);
        videoAdapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                // A plain tap only plays the video. The edit actions are on the long press.
                showVideoView(itemStorage.getUri(), itemStorage.getName());
            }

            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
                bottomSheetDialog.setContentView(R.layout.dialog_uninstall);
                tvDelete = bottomSheetDialog.findViewById(R.id.tvDelete);
                tvMoveTrash = bottomSheetDialog.findViewById(R.id.tvMoveTrash);
                tvDelete.setOnClickListener(v -> {
                    bottomSheetDialog.cancel();
                    File file = new File(itemStorage.getUri());
                    // The delete action goes only through deleteFileFromMediaStore with the item's
                    // file. Storage is not used here.
                    MoveToTrash.deleteFileFromMediaStore(mainActivity.getContentResolver(), file);
                    Helper.notificationBottomBar("File was deleted!", rcvVideo);
                    // The item is removed by its adapter position at the time of the long press.
                    listVideos.remove(position);
                    videoAdapter.notifyItemRemoved(position);
                });
                tvMoveTrash.setOnClickListener(v -> {
                    bottomSheetDialog.cancel();
                    // uriNew is the path of the moved copy. The recycle bin restores from that path
                    // into the folder of uriOld.
                    String uriNew = MoveToTrash.moveFile(mainActivity, storage, itemStorage.getUri());

                    // The row keeps both the trashed path and the original path, which the recycle
                    // bin needs to delete or restore the item.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("iditem", itemStorage.getId());
                    contentValues.put("name", itemStorage.getName());
                    contentValues.put("uriOld", itemStorage.getUri());
                    contentValues.put("uriNew", uriNew);
                    contentValues.put("dateitem", itemStorage.getDate());
                    // datedel records when the item was trashed, while dateitem keeps the item's
                    // own date.
                    contentValues.put("datedel", DateTime.dateTime());
                    contentValues.put("size", itemStorage.getSize());
                    contentValues.put("checkid", itemStorage.getCheck());
                    contentValues.put("checkphoto", 1);
                    // The insert goes through the activity's shared trash database, the same
                    // handle the recycle bin uses to delete rows.
                    mainActivity.sqLiteTrash.insert("TRASH", null, contentValues);

                    // The old path is passed after the move, once the file has already been
                    // relocated by moveFile.
                    MoveToTrash.deleteFileFromMediaStore(mainActivity.getContentResolver(), new File(itemStorage.getUri()));
                    Helper.notificationBottomBar("File was move to trash", rcvVideo);
                    videoAdapter.notifyItemRemoved(position);
                    listVideos.remove(position);
                });
                bottomSheetDialog.show();
            }
        });
    }

    /**
     * The player receives the path and display name as the "uri" and "name" extras.
     */
    final void showVideoView(String uri, String name) {
        Intent intent = new Intent(mainActivity, VideoViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("name", name);
        mainActivity.startActivity(intent);
    }

    private void getVideos() {
        videoAsyncTask = new VideoAsyncTask(new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> list) {
                onStopProgress();
                // The list filled by onUpdateProgress is emptied, then replaced by the task's full
                // list, which the adapter then receives through updateList.
                listVideos.clear();
                listVideos = list;
                videoAdapter.updateList(listVideos);
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                // Posted to the UI thread, because the list and adapter belong to it and this
                // callback can come from the worker.
                mainActivity.runOnUiThread(() -> {
                    listVideos.add(item);
                    videoAdapter.notifyItemInserted(listVideos.size() - 1);
                });
            }
        });
        videoAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops loading into a fragment that is gone.
        if (videoAsyncTask != null && !videoAsyncTask.isCancelled())
            videoAsyncTask.cancel(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads are cleared on stop and set again in onStart.
        videoAdapter.clearNativeAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        videoAdapter.setNativeAds(mainActivity.getNativeAdsStorage());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_file_strorage;
    }
}
