/*
 * Lists installed applications in a RecyclerView, reusing the storage layout and
 * ItemStorageAdapter. onViewCreated() finds the views, starts the progress indicator, binds the
 * adapter to listApp and starts ApplicationAsyncTask. That task streams items through
 * onUpdateProgress() and hands over the full list through onLoadSuccess(). Tapping an item opens a
 * dialog whose Open button launches the app by package name. Between onStart() and onStop() the
 * fragment shows MainActivity's native ads and listens for an "action" broadcast that reloads the
 * list; onDestroy() cancels the task.
 */
package dev.garriren.airdroid.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.ApplicationAsyncTask;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.util.ArrayList;

public class FragmentApplication extends BaseFragment {

    public static final int UNINSTALL_REQUEST_CODE = 1;
    public static final String TAG = "devtag";


    private ImageView imgBack;
    private RecyclerView rcvApp;
    private TextView tvTitleToolbar;

    ItemStorageAdapter adapter;
    ArrayList<ItemStorage> listApp;
    private ApplicationAsyncTask applicationAsyncTask;

    @Override
    protected int getLayoutID() {
        // The shared storage layout supplies the imgBack, tvTitleToolbar and rcvStorage views used
        // below.
        return R.layout.fragment_file_strorage;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initID();
        onStartProgress();
        setRcvApp();
        getList();
    }


    private void initID() {
        // The list must exist before setRcvApp() builds the adapter over it.
        listApp = new ArrayList<>();
        imgBack = view.findViewById(R.id.imgBack);

        tvTitleToolbar = view.findViewById(R.id.tvTitleToolbar);

        rcvApp = view.findViewById(R.id.rcvStorage);

        imgBack.setOnClickListener((v) -> this.mainActivity.onBackPressed());

        tvTitleToolbar.setText("Applications");
    }

    private void setRcvApp() {
        adapter = new ItemStorageAdapter(listApp, mainActivity, 0);
        rcvApp.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvApp.setAdapter(adapter);

        adapter.setOnClickStorage(new ItemStorageAdapter.ItemOnClickStorage() {
            @Override
            public void setOnItemClick(ItemStorage itemStorage, int position) {
                Log.d(TAG, "setOnItemClick: " + itemStorage.getAlbumID());

                AlertDialog.Builder adb = new AlertDialog.Builder(mainActivity);
                adb.setTitle(itemStorage.getName());
                adb.setIcon(itemStorage.getIconApp());
                adb.setMessage("Date installed: " + itemStorage.getSize() + "\nSize: " + itemStorage.getDate());
                adb.setPositiveButton("Open", (di, arg1) -> {
                    // The item's uri field is used here as the package name to launch.
                    startNewActivity(mainActivity, itemStorage.getUri());
                });
                adb.setNegativeButton("Cancel", (di, arg1) -> {
                });
                adb.create().show();

            }

            @Override
            public void setOnLongClick(ItemStorage itemStorage, int position) {

            }
        });
    }

    public void getList() {
        applicationAsyncTask = new ApplicationAsyncTask(new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> listApp) {
                onStopProgress();
                // The list the adapter currently shows is emptied, then the field is pointed at
                // the task's list, which updateList() hands to the adapter; later appends in
                // onUpdateProgress() go to this new list.
                FragmentApplication.this.listApp.clear();
                FragmentApplication.this.listApp = listApp;
                adapter.updateList(FragmentApplication.this.listApp);
            }

            @Override
            public void onUpdateProgress(ItemStorage itemStorage) {
                // Each item is appended on the UI thread and only its new last row is announced
                // as inserted.
                mainActivity.runOnUiThread(() -> {
                    listApp.add(itemStorage);
                    adapter.notifyItemInserted(listApp.size() - 1);
                });
            }
        });
        applicationAsyncTask.execute();
    }


    /**
     * Reloads the list whenever an intent with action "action" arrives; it is registered in
     * onStart() and unregistered in onStop(), so it only listens while the fragment is started.
     */
    private BroadcastReceiver setDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Concatenation turns a null action into the text "null", so the equals() check cannot
            // throw.
            String s = "" + intent.getAction();
            if (s.equals("action")) {
                // Each broadcast starts a fresh ApplicationAsyncTask and overwrites the field, so
                // onDestroy() cancels only the most recent task.
                getList();
            }
        }
    };


    private void initBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action");
        mainActivity.registerReceiver(setDataReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Ads are attached here and cleared in onStop(), matching the receiver's lifetime.
        adapter.setNativeAds(mainActivity.getNativeAdsStorage());
        initBroadCast();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.clearNativeAds();
        // This must pair with the registerReceiver() in onStart(); unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        mainActivity.unregisterReceiver(setDataReceiver);
        Log.d(TAG, "onStop: ");
    }

    public void startNewActivity(Context context, String packageName) {
        // getLaunchIntentForPackage() returns null when the package has no launcher activity or is
        // not installed, which selects the market branch below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // No launchable activity: open the app's market listing
            intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity() work from any Context, not only an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the background thread; it is skipped when no task was started
        // or it is already cancelled.
        if (applicationAsyncTask != null && !applicationAsyncTask.isCancelled()) {
            applicationAsyncTask.cancel(true);
        }
    }
}
