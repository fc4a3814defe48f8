/*
 * Lists the device's photos and fills the list as a background PhotoAsyncTask reports each item,
 * then lets the user open, delete or trash an entry. onViewCreated finds the views, builds the
 * adapter on the shared arrayList, and only then starts the task. Progress callbacks append to
 * that list on the UI thread, and the final callback hands the adapter the task's own list. A long
 * press opens a bottom sheet whose two actions remove the MediaStore record and drop the row at
 * the pressed position. The trash action first moves the file and writes its old and new locations
 * to the TRASH table.
 */
package dev.garriren.airdroid.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.PhotoAsyncTask;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.DateTime;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.util.ArrayList;

public class FragmentPhoto extends BaseFragment {
    RecyclerView rcvStorage;
    Storage storage;
    ItemStorageAdapter adapter;
    /**
     * Backing list for the adapter. onLoadSuccess reassigns this field, so code must read the
     * field each time rather than keep its own reference.
     */
    ArrayList<ItemStorage> arrayList;
    private ImageView imgBack;
    private TextView tvTitleToolbar;
    private PhotoAsyncTask photoAsyncTask;
    TextView tvDelete;
    TextView tvMoveTrash;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before any listener can fire, because the trash action passes it to
        // MoveToTrash.moveFile.
        storage = new Storage(mainActivity);
        initID();
        setActionView();
        // The adapter must exist before getPhoto starts, because the task's callbacks call
        // notifyItemInserted and updateList on it.
        setArrayList();
        getPhoto();
    }

    private void initID() {
        arrayList = new ArrayList<>();
        imgBack = view.findViewById(R.id.imgBack);
        tvTitleToolbar = view.findViewById(R.id.tvTitleToolbar);
        rcvStorage = view.findViewById(R.id.rcvStorage);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_file_strorage;
    }

    private void setActionView() {
        imgBack.setOnClickListener(view -> mainActivity.onBackPressed());
        tvTitleToolbar.setText("Photos");
    }

    private void setArrayList() {
        adapter = new ItemStorageAdapter(arrayList, mainActivity, 1);
        rcvStorage.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvStorage.setAdapter(adapter);
        adapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                // Builds a content URI from the item's MediaStore id (id 42 appends "/42" to
                // EXTERNAL_CONTENT_URI), and ACTION_VIEW lets a viewer app open it.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(itemStorage.getId()));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                Log.d("dana", "setOnItemClick: " + uri);
            }

            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
                bottomSheetDialog.setContentView(R.layout.dialog_uninstall);
                // The option views belong to the dialog's layout, so they are looked up on the
                // dialog and bound again on each long press.
                tvDelete = bottomSheetDialog.findViewById(R.id.tvDelete);
                tvMoveTrash = bottomSheetDialog.findViewById(R.id.tvMoveTrash);
                tvDelete.setOnClickListener(view -> {
                    bottomSheetDialog.cancel();
                    // getUri is used as a file path here, and its MediaStore entry is removed
                    // through that File.
                    File fileDeletePhoto = new File(itemStorage.getUri());
                    MoveToTrash.deleteFileFromMediaStore(mainActivity.getContentResolver(), fileDeletePhoto);
                    Helper.notificationBottomBar("File was deleted!", rcvStorage);
                    // The row is dropped from the list before the adapter is told about the same
                    // position, so the two stay in step.
                    arrayList.remove(position);
                    adapter.notifyItemRemoved(position);
                });
                tvMoveTrash.setOnClickListener(view -> {
                    bottomSheetDialog.cancel();
                    // moveFile returns the file's new location, which is saved as uriNew beside
                    // the original uriOld so the trash record keeps both paths.
                    String uriNew = MoveToTrash.moveFile(mainActivity, storage, itemStorage.getUri());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("iditem", itemStorage.getId());
                    contentValues.put("name", itemStorage.getName());
                    contentValues.put("uriOld", itemStorage.getUri());
                    contentValues.put("uriNew", uriNew);
                    contentValues.put("dateitem", itemStorage.getDate());
                    contentValues.put("datedel", DateTime.dateTime());
                    contentValues.put("size", itemStorage.getSize());
                    // Concatenation stores the item's check value as text, while checkphoto is
                    // written as the number 0.
                    contentValues.put("checkid", "" + itemStorage.getCheck());
                    contentValues.put("checkphoto", 0);
                    mainActivity.sqLiteTrash.insert("TRASH", null, contentValues);
                    // Once the row is saved, the MediaStore entry for the original path is removed
                    // so the photo drops out of media queries.
                    File fileDeletePhoto = new File(itemStorage.getUri());
                    MoveToTrash.deleteFileFromMediaStore(mainActivity.getContentResolver(), fileDeletePhoto);
                    Helper.notificationBottomBar("File was move to trash", rcvStorage);
                    arrayList.remove(position);
                    adapter.notifyItemRemoved(position);
                });
                bottomSheetDialog.show();
            }
        });
    }

    private void getPhoto() {
        photoAsyncTask = new PhotoAsyncTask(new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> arr) {
                // On completion the progress indicator stops and the field is replaced by the
                // task's full list, superseding the items appended one at a time.
                onStopProgress();
                arrayList.clear();
                arrayList = arr;
                adapter.updateList(arrayList);
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                // Each item is appended and announced on the UI thread, so the list and the
                // adapter are only touched there. Every call inserts one row at the end.
                mainActivity.runOnUiThread(() -> {
                    arrayList.add(item);
                    adapter.notifyItemInserted(arrayList.size() - 1);
                });
            }
        });
        this.photoAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a scan that is still running after the fragment is gone. A task
        // that is already cancelled is left alone.
        if (this.photoAsyncTask != null && !this.photoAsyncTask.isCancelled()) {
            this.photoAsyncTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Native ads are detached while the fragment is stopped and attached again in onStart.
        adapter.clearNativeAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.setNativeAds(mainActivity.getNativeAdsStorage());
    }

}
