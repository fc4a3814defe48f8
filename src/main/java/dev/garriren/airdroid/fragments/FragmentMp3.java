/*
 * Lists audio tracks found by a background scan and lets the user play, delete or trash them.
 * Mp3AsyncTask reports each track through onUpdateProgress, which adds it on the UI thread to both
 * arrayListWithAds and arrayList, and then reports the final list through onLoadSuccess, which
 * replaces only arrayListWithAds. A tap looks up the track by URI in arrayList and passes that
 * list with the index to the activity's player. A long press offers delete or move-to-trash, and
 * either one removes the item from both lists. Ads are attached in onStart and cleared in onStop,
 * and onDestroy cancels the scan.
 */
package dev.garriren.airdroid.fragments;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.Mp3AsyncTask;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.DateTime;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * arrayListWithAds backs the adapter. arrayList collects every scanned track, less those deleted or
 * moved to trash here, and is the playlist handed to the player.
 */
public class FragmentMp3 extends BaseFragment {
    private ImageView imgBack;
    RecyclerView rcvStorage;
    ArrayList<ItemStorage> arrayListWithAds;
    private TextView tvTitleToolbar;
    private RelativeLayout layoutBar, layoutFile;
    ItemStorageAdapter adapter;
    Storage storage;
    TextView tvDelete,tvMoveTrash;
    private View lineView;
    ArrayList<ItemStorage>arrayList;
    private Mp3AsyncTask mp3AsyncTask;
    /**
     * This is an index into arrayList, not into the adapter, and it keeps its previous value when
     * no URI matches.
     */
    int positionPlaying;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storage = new Storage(mainActivity);
        initID();
        setActionView();
        setView();
        getMp3();
    }

    private void initID() {
        arrayListWithAds = new ArrayList<>();
        arrayList = new ArrayList<>();
        lineView = view.findViewById(R.id.linve);
        layoutBar = view.findViewById(R.id.layoutBar);
        layoutFile = view.findViewById(R.id.layout_file);
        imgBack = view.findViewById(R.id.imgBack);
        tvTitleToolbar = view.findViewById(R.id.tvTitleToolbar);
        rcvStorage = view.findViewById(R.id.rcvStorage);
        // The shared layout is recoloured here and its divider hidden.
        layoutFile.setBackgroundColor(Color.parseColor("#2D2E2D"));
        layoutBar.setBackgroundColor(Color.parseColor("#2D2E2D"));
        lineView.setVisibility(View.GONE);

    }

    private void setActionView() {
        imgBack.setOnClickListener((v) -> mainActivity.onBackPressed());

        tvTitleToolbar.setText("Musics");
    }

    private void setView() {
        adapter = new ItemStorageAdapter(arrayListWithAds, mainActivity,3);
        rcvStorage.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvStorage.setAdapter(adapter);
        adapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                // find the clicked track in the playable list
                for (int i = 0; i < arrayList.size(); i++) {
                    // Matching by URI rather than by adapter position skips any rows of
                    // arrayListWithAds that arrayList lacks; for example, a tap on adapter row 5
                    // whose URI is third in arrayList plays index 2. The loop does not stop early,
                    // so the last match wins.
                    if (arrayList.get(i).getUri().equals(itemStorage.getUri())) {
                        positionPlaying = i;
                    }
                }
                Log.d("appdebug", "size: " + arrayList.size() + "\n" + " position: " + positionPlaying);
                // The whole playable list goes to the player together with the start index.
                mainActivity.onPlayMusic(arrayList, positionPlaying);
            }

            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
                bottomSheetDialog.setContentView(R.layout.dialog_uninstall);

                tvDelete = bottomSheetDialog.findViewById(R.id.tvDelete);
                tvMoveTrash = bottomSheetDialog.findViewById(R.id.tvMoveTrash);

                tvDelete.setOnClickListener((v) -> {
                    bottomSheetDialog.cancel();
                    File myFile = new File(itemStorage.getUri());
                    // A failed delete leaves both lists and the adapter unchanged.
                    if (!myFile.delete()) {
                        Helper.notificationBottomBar("File could not be deleted!", rcvStorage);
                        return;
                    }
                    adapter.notifyItemRemoved(position);
                    // arrayListWithAds is trimmed by adapter position and arrayList by object
                    // equality, since the same item can sit at different indexes in the two lists.
                    arrayListWithAds.remove(position);
                    arrayList.remove(itemStorage);
                });
                tvMoveTrash.setOnClickListener((v) -> {
                    bottomSheetDialog.cancel();
                    // moveFile returns the new location, which is saved as uriNew so the TRASH row
                    // keeps both the old and the new path.
                    String uri = MoveToTrash.moveFile(mainActivity,storage,itemStorage.getUri());
                    ContentValues cv = new ContentValues();
                    cv.put("name", itemStorage.getName());
                    cv.put("uriOld", itemStorage.getUri());
                    cv.put("uriNew", uri);
                    cv.put("icon", itemStorage.getIcon());
                    cv.put("dateitem", itemStorage.getDate());
                    cv.put("datedel", DateTime.dateTime());
                    cv.put("size", itemStorage.getSize());


                    Log.d("appdebug","setOnLongClick: "+uri);
                    mainActivity.sqLiteTrash.insert("TRASH", null, cv);
                    Helper.notificationBottomBar("File was move trash!", rcvStorage);
                    adapter.notifyItemRemoved(position);
                    arrayListWithAds.remove(position);
                    arrayList.remove(itemStorage);
                });
                bottomSheetDialog.show();
            }
        });
    }

    private void getMp3() {
        mp3AsyncTask = new Mp3AsyncTask(new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> listMp3) {
                onStopProgress();
                // Only the adapter's list is replaced; arrayList keeps the items that
                // onUpdateProgress gathered.
                arrayListWithAds.clear();
                arrayListWithAds = listMp3;
                adapter.updateList(arrayListWithAds);
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                // Both lists grow together here, so until onLoadSuccess a track has the same index
                // in each.
                mainActivity.runOnUiThread(() -> {
                    arrayListWithAds.add(item);
                    arrayList.add(item);
                    // Only the appended row is announced; for example, after the third add, the
                    // insert is reported at index 2.
                    adapter.notifyItemInserted(arrayListWithAds.size() - 1);

                });
            }
        });

        mp3AsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.mainActivity.checkBackground = 0;

        // Cancelling with true allows the scan thread to be interrupted, and the check skips a
        // task that is already cancelled.
        if (mp3AsyncTask != null && !mp3AsyncTask.isCancelled()) {
            mp3AsyncTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads are set on each start and cleared on each stop, so the adapter holds them only
        // between the two.
        adapter.clearNativeAds();
    }

    @Override
    protected int getLayoutID() {
        // The documents list uses the same layout, and initID recolours it for this screen.
        return R.layout.fragment_file_strorage;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.setNativeAds(mainActivity.getNativeAdsStorage());
    }
}
