/*
 * Lists document files found by a background scan and lets the user open, delete or trash each
 * one. onViewCreated builds the storage helper, binds views and wires the adapter before it starts
 * DocumentAsyncTask. Scan results arrive one at a time through onUpdateProgress, which appends
 * them on the UI thread, and then as a whole list through onLoadSuccess, which replaces the
 * backing list. Opening goes through a FileProvider content URI with read permission. Deleting
 * removes the file directly, while trashing moves it with MoveToTrash and records a TRASH row.
 * Native ads are given to the adapter in onStart and cleared in onStop, and onDestroy cancels the
 * scan.
 */
package dev.garriren.airdroid.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.DocumentAsyncTask;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.DateTime;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.util.ArrayList;

public class FragmentDocuments extends BaseFragment {

    private ImageView imgBack;
    private TextView tvTitleToolbar;
    private RelativeLayout btnCancel;
    RecyclerView rcvDocuments;
    Storage storage;
    /**
     * Rows are appended during the scan and removed by the adapter position passed to the click
     * callbacks.
     */
    ArrayList<ItemStorage> listDocuments;
    ItemStorageAdapter documentAdapter;
    /**
     * These are bound again from each new bottom sheet on every long click, so they always refer
     * to the most recently opened sheet.
     */
    TextView tvDelete,tvMoveTrash;
    private DocumentAsyncTask  documentAsyncTask;


    /**
     * The arguments bundle is empty, and nothing reads it here.
     */
    public static FragmentDocuments newInstance() {
        Bundle args = new Bundle();
        FragmentDocuments fragment = new FragmentDocuments();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The storage helper is created before the click handlers because the trash action passes
        // it to MoveToTrash.
        storage = new Storage(mainActivity);
        initID();
        setActionView();
        setRcvDocuments();
        // The scan is started last, since its callbacks write into listDocuments and
        // documentAdapter, which initID and setRcvDocuments must already have created.
        getDocs();


    }

    private void initID() {
        listDocuments = new ArrayList<>();
        rcvDocuments = view.findViewById(R.id.rcvStorage);
        tvTitleToolbar = view.findViewById(R.id.tvTitleToolbar);
        imgBack = view.findViewById(R.id.imgBack);
    }

    private void setActionView() {
        tvTitleToolbar.setText("Documents");
        imgBack.setOnClickListener((v) -> mainActivity.onBackPressed());
    }

    private void setRcvDocuments() {
        documentAdapter = new ItemStorageAdapter(listDocuments, mainActivity, 4);
        rcvDocuments.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvDocuments.setAdapter(documentAdapter);
        documentAdapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                Log.d("appdebug","setOnItemClick: "+itemStorage.getUri());
                try {
                    // The item's URI string is used as a plain file path, both for the File and
                    // for the extension lookup.
                    File myFile = new File(itemStorage.getUri());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The MIME type comes from the file extension; if the map has no entry, type
                    // is null and the intent carries only the data URI.
                    String type = mime.getMimeTypeFromExtension(Helper.fileExt(itemStorage.getUri()));
                    // The authority is the package name plus ".provider". FileProvider rejects a
                    // file that its configured paths do not cover, and a content URI lets the
                    // viewer read the file through the granted permission instead of a raw path.
                    Uri apkURI = FileProvider.getUriForFile(
                            mainActivity, mainActivity.getPackageName() + ".provider", myFile);
                    intent.setDataAndType(apkURI, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Helper.notificationBottomBar("The file is too big for preview",rcvDocuments);
                }
            }

            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
                // The sheet reuses the uninstall dialog layout, which supplies the delete and
                // move-to-trash rows.
                bottomSheetDialog.setContentView(R.layout.dialog_uninstall);

                tvDelete = bottomSheetDialog.findViewById(R.id.tvDelete);
                tvMoveTrash = bottomSheetDialog.findViewById(R.id.tvMoveTrash);

                tvDelete.setOnClickListener((v) -> {
                    bottomSheetDialog.cancel();
                    File myFile = new File(itemStorage.getUri());
                    // Removes the file from disk at once, with no TRASH row, so it cannot be
                    // listed as trash later. A file that cannot be deleted keeps its row.
                    if (!myFile.delete()) {
                        Helper.notificationBottomBar("File could not be deleted!",rcvDocuments);
                        return;
                    }
                    Helper.notificationBottomBar("File was deleted!",rcvDocuments);
                    documentAdapter.notifyItemRemoved(position);
                    listDocuments.remove(position);
                });
                tvMoveTrash.setOnClickListener((v) -> {
                    bottomSheetDialog.cancel();
                    // moveFile returns the file's new location, which is stored as uriNew beside
                    // uriOld so the trash row keeps both paths.
                    String uri = MoveToTrash.moveFile(mainActivity,storage,itemStorage.getUri());
                    Helper.notificationBottomBar("File was move to trash",rcvDocuments);
                    Log.d("appdebug","uri: "+uri);
                    // The row copies the name, icon, date and size shown in the list, plus the
                    // deletion time from DateTime.
                    ContentValues cv = new ContentValues();
                    cv.put("name", itemStorage.getName());
                    cv.put("uriOld", itemStorage.getUri());
                    cv.put("uriNew", uri);
                    cv.put("icon", itemStorage.getIcon());
                    cv.put("dateitem", itemStorage.getDate());
                    cv.put("datedel", DateTime.dateTime());
                    cv.put("size", itemStorage.getSize());

                    documentAdapter.notifyItemRemoved(position);
                    listDocuments.remove(position);
                    mainActivity.sqLiteTrash.insert("TRASH", null, cv);
                });

                bottomSheetDialog.show();
            }
        });
    }



    private void getDocs() {

        // onUpdateProgress posts each found item to the UI thread before it touches the list and
        // the adapter.
        documentAsyncTask = new DocumentAsyncTask(new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> listDocs) {
                onStopProgress();
                // The scan's final list replaces listDocuments and goes to the adapter whole, so
                // later deletes and trash moves index into that list.
                listDocuments.clear();
                listDocuments = listDocs;
                documentAdapter.updateList(listDocuments);
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                mainActivity.runOnUiThread(()->{
                    listDocuments.add(item);
                    // Only the new last row is announced; for example, after the fifth item is
                    // added, the insert is reported at index 4.
                    documentAdapter.notifyItemInserted(listDocuments.size() - 1);
                });

            }
        });
        documentAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true allows the task's thread to be interrupted, and the check skips a
        // task that is already cancelled.
        if (documentAsyncTask != null && !documentAsyncTask.isCancelled()) {
            documentAsyncTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads are set on each start and cleared on each stop, so the adapter holds them only
        // between the two.
        documentAdapter.clearNativeAds();
    }

    @Override
    protected int getLayoutID() {
        // The music list uses the same layout.
        return R.layout.fragment_file_strorage;
    }

    @Override
    public void onStart() {
        super.onStart();
        documentAdapter.setNativeAds(mainActivity.getNativeAdsStorage());
    }
}
