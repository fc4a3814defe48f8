/*
 * Shows trashed items in a list and lets the user delete each one for good or restore it.
 * onViewCreated builds the list and adapter, then starts RecycleBinAsyncTask. Its onUpdateProgress
 * callback appends items one by one, and onLoadSuccess swaps in the complete list. Tapping an item
 * opens a bottom sheet. Delete removes the file or folder at the item's uriNew path, and recovery
 * moves it back into the folder of its uri path. Either action also deletes the item's TRASH row.
 * Native ads are attached to the adapter in onStart and cleared in onStop, and the load task is
 * cancelled in onDestroy.
 */
package dev.garriren.airdroid.fragments;

import android.annotation.SuppressLint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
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
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.RecycleBinAsyncTask;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class FragmentRecycleBin extends BaseFragment {
    ItemStorageAdapter binAdapter;
    RecyclerView rcvBin;
    /**
     * Shared by the adapter, the load callbacks and the dialog actions, all of which add or remove
     * items by adapter position.
     */
    ArrayList<ItemStorage> binArrayList;
    TextView tvDelete, tvRecovery;
    Storage storage;
    private ImageView imgBack;
    private RecycleBinAsyncTask binAsyncTask;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters. initID creates binArrayList before setRcvBin hands it to the adapter,
        // and the adapter must exist before setBinArrayList starts the load whose callbacks use
        // it.
        super.onViewCreated(view, savedInstanceState);
        // Storage handles the permanent deletes in the delete action.
        storage = new Storage(mainActivity);
        initID();
        setAction();
        setRcvBin();
        setBinArrayList();
    }

    private void initID() {
        rcvBin = view.findViewById(R.id.rcvBin);
        binArrayList = new ArrayList<>();
        imgBack = view.findViewById(R.id.imgBack);
    }

    private void setAction() {
        // The back arrow hands off to the activity's back handling instead of popping the fragment
        // itself.
        imgBack.setOnClickListener(view1 -> mainActivity.onBackPressed());
    }

    private void setRcvBin() {
        binAdapter = new ItemStorageAdapter(binArrayList, mainActivity, 5);
        rcvBin.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvBin.setAdapter(binAdapter);

        // Only a plain tap does anything here, because setOnLongClick is left empty.
        binAdapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {

            }

            @Override
            @SuppressLint("SetTextI18n")
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
                bottomSheetDialog.setContentView(R.layout.dialog_uninstall);
                tvDelete = bottomSheetDialog.findViewById(R.id.tvDelete);
                // The dialog layout is shared with other screens, so its trash button is
                // relabelled and used as the recovery action.
                tvRecovery = bottomSheetDialog.findViewById(R.id.tvMoveTrash);
                if (tvRecovery != null) {
                    tvRecovery.setText("File recovery");
                }
                // When uriNew is null there is no file to delete, so only the TRASH row and the
                // list item are removed.
                tvDelete.setOnClickListener(v -> {
                    bottomSheetDialog.cancel();
                    Log.d("cuong", "setOnItemClick: " + itemStorage.getUriNew());
                    File file = null;
                    if (itemStorage.getUriNew() != null) {
                        file = new File(itemStorage.getUriNew());
                    }

                    if (file != null) {
                        // Folders and single files use different Storage calls, chosen by what is
                        // currently on disk at uriNew.
                        if (file.isDirectory()) {
                            String pathFolder = itemStorage.getUriNew();
                            storage.deleteDirectory(pathFolder);
                        } else {
                            storage.deleteFile(itemStorage.getUriNew());
                        }
                        // The TRASH row is matched by getIdCur, the row id of the trashed entry.
                        mainActivity.sqLiteTrash.delete("TRASH", "id == ?", new String[]{String.valueOf(itemStorage.getIdCur())});
                        Helper.notificationBottomBar("File was deleted!", rcvBin);
                        binAdapter.notifyItemRemoved(position);
                        binArrayList.remove(position);
                    } else {
                        mainActivity.sqLiteTrash.delete("TRASH", "id == ?", new String[]{String.valueOf(itemStorage.getIdCur())});
                        binAdapter.notifyItemRemoved(position);
                        binArrayList.remove(position);
                    }
                });
                tvRecovery.setOnClickListener(v -> {
                    // The target folder is the uri path up to and including its last slash. For
                    // example, "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
                    File newFile = new File(itemStorage.getUri().substring(0, itemStorage.getUri().lastIndexOf("/") + 1));
                    boolean isSaved = true;
                    if (!newFile.exists()) {
                        // mkdirs creates every missing folder level. If it fails, isSaved is false,
                        // nothing is moved and the TRASH row is kept.
                        isSaved = newFile.mkdirs();
                    }
                    Log.d("cuong", "newFile1: " + newFile.getAbsolutePath());
                    File destination = null;
                    if (itemStorage.getUriNew() != null) {
                        // The restored item keeps the name of the trashed copy. For example,
                        // uriNew "/x/bin/a.jpg" and folder "/sdcard/DCIM/" give
                        // "/sdcard/DCIM/a.jpg".
                        File aFile = FileUtils.getFile(itemStorage.getUriNew());
                        destination = new File(newFile, aFile.getName());
                    }
                    if (isSaved) {
                        if (destination != null) {
                            File oldFile = new File(itemStorage.getUriNew());

                            // There are three cases: a directory, a regular file, or nothing at
                            // uriNew.
                            if (oldFile.isDirectory()) {
                                try {
                                    FileUtils.moveDirectory(oldFile, destination);
                                } catch (IOException e) {
                                    Log.e("cuong", "folder: " + e);
                                    isSaved = false;
                                }
                            } else if (oldFile.isFile()) {
                                try {
                                    if (itemStorage.getIsCheckType() != null) {
                                        FileUtils.moveFile(oldFile, destination);

                                        // Only check types "0" and "1" trigger a media scan of the
                                        // restored path, and the scan callback does nothing.
                                        if (itemStorage.getIsCheckType().equals("0") || itemStorage.getIsCheckType().equals("1"))
                                            MediaScannerConnection.scanFile(mainActivity,
                                                    new String[]{destination.toString()}, null,
                                                    (path, uri) -> {
                                                    });
                                    } else {
                                        FileUtils.moveFile(oldFile, destination);
                                    }
                                } catch (IOException e) {
                                    Log.e("cuong", "setOnItemClick: " + e);
                                    isSaved = false;
                                }
                            } else {
                                // When nothing exists at uriNew, isSaved stays true, so the branch
                                // below also drops the row and removes the item from the list.
                                MainActivity.mainActivity.sqLiteTrash.delete("TRASH", "id == ?", new String[]{String.valueOf(itemStorage.getIdCur())});
                            }
                            // A failed move keeps the TRASH row and the item, so the trashed copy
                            // can still be restored or deleted.
                            if (isSaved) {
                                MainActivity.mainActivity.sqLiteTrash.delete("TRASH", "id == ?", new String[]{String.valueOf(itemStorage.getIdCur())});
                                binArrayList.remove(position);
                                binAdapter.notifyItemRemoved(position);
                            }
                        }
                    }
                    // The dialog closes and a message is shown in every outcome, with the text
                    // chosen by isSaved.
                    bottomSheetDialog.cancel();
                    Helper.notificationBottomBar(isSaved ? "File was recovery" : "File could not be recovered", rcvBin);
                });
                bottomSheetDialog.show();
            }
        });
    }

    private void setBinArrayList() {
        binAsyncTask = new RecycleBinAsyncTask(mainActivity, new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> listTrash) {
                // Hides the spinner that BaseFragment presumably shows while the task runs.
                avLoadingIndicatorView.smoothToHide();
                // Clearing empties the list instance filled by onUpdateProgress before the field
                // is pointed at the task's list.
                binArrayList.clear();
                // From here on binArrayList is the loaded list, so the dialog actions remove items
                // from it by adapter position.
                binArrayList = listTrash;
                binAdapter.updateList(binArrayList);
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                // The list and adapter are changed on the UI thread, because this callback can
                // arrive from the task's worker.
                mainActivity.runOnUiThread(() -> {
                    binArrayList.add(item);
                    binAdapter.notifyItemInserted(binArrayList.size() - 1);
                });
            }
        });
        binAsyncTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("cuong", "onStart: ");
        // Ads are attached each time the fragment becomes visible and cleared in onStop, so the
        // two calls come in pairs.
        binAdapter.setNativeAds(mainActivity.getNativeAdsStorage());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("cuong", "onStop: ");
        binAdapter.clearNativeAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also allows interruption of the running background work. It is skipped if
        // the task was already cancelled.
        if (binAsyncTask != null && !binAsyncTask.isCancelled()) {
            binAsyncTask.cancel(true);
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_recycle_bin;
    }
}
