/*
 * Shows the status of the file-transfer server: its URL, the current Wi-Fi or mobile connection,
 * an elapsed-time counter and a list of actions received by broadcast. onViewCreated binds the
 * views, sets the handlers and adapter, starts a one-second Timer tick and reads the connection
 * type once. The server is started in onResume and stopped in onDestroy, or by the stop button,
 * which also navigates back. A receiver registered in onStart takes the action list from each
 * "action" broadcast, reverses it and hands it to the adapter.
 */
package dev.garriren.airdroid.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.adapters.ItemActionAdapter;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentFileTransferAction extends BaseFragment {
    public String  IP;
    private ImageView imgBack;
    private TextView url,tvYourWIFI;
    private ItemActionAdapter actionAdapter;
    private ArrayList<ItemAction>actionArrayList;
    private RecyclerView rcvAction;
    private Button stopServer;
    /**
     * This Timer is created with the field, and onDestroyView swaps in a new one because a
     * cancelled java.util.Timer cannot schedule again.
     */
    Timer timer = new Timer();
    public static final String TAG = "appdebug";
    private String ssid, networkName;




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initID();
        setAction();

        // The first tick comes after one second and then every second after that; each tick posts
        // to the TextView so the text is set on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            // time goes up by one per tick, so it counts seconds since the view was created;
            // "00:00" is shown until the first tick.
            timeStart.post(()->timeStart.setText(Converter.convertTimes(++time)));
            }
        },1000,1000);
        // The connection is read only once, so the label does not follow later network changes.
        checkInternet();

    }

    @SuppressLint("SetTextI18n")
    private void initID() {
        tvYourWIFI = view.findViewById(R.id.tvYourWiFi);
        stopServer = view.findViewById(R.id.btn_stop);
        imgBack = view.findViewById(R.id.imgBack);
        url = view.findViewById(R.id.tvURL);
        timeStart = view.findViewById(R.id.tvTime);
        rcvAction = view.findViewById(R.id.rcvRequest);
        actionArrayList = new ArrayList<>();
        // Both labels start as placeholders: the URL is replaced one second later in setAction,
        // and the time by the first timer tick.
        timeStart.setText("00:00");
        url.setText("Server is starting...");
    }

    private void setAction() {
        imgBack.setOnClickListener((v)->mainActivity.onBackPressed());

        // mainActivity.IP_CONNECTION is read once, one second after setup; the label does not pick
        // up a later change.
        new Handler().postDelayed(()->url.setText( mainActivity.IP_CONNECTION),1000);
        stopServer.setOnClickListener((v)->{
            // The server is stopped before leaving, and onDestroy calls onServerStop again when
            // the fragment is destroyed.
            mainActivity.onServerStop();
            mainActivity.onBackPressed();
        });

        actionAdapter = new ItemActionAdapter(actionArrayList,mainActivity);
        rcvAction.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvAction.setAdapter(actionAdapter);
    }

    private void checkInternet() {
        // Wi-Fi shows the network name, mobile data shows a fixed label, and any other result
        // shows "Not Internet!".
        if(Converter.checkInternet(mainActivity).equals(Converter.WIFI)){
        WifiManager wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService (Context.WIFI_SERVICE);
        // If the manager is null, networkName keeps its previous value, which is null on first
        // use.
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo ();
            // The SSID is only read once the supplicant reports COMPLETED. Otherwise networkName
            // stays null and the label shows no text.
            if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                ssid = info.getSSID();
                // the SSID is reported wrapped in quotes
                networkName = ssid.replaceAll("(\")","");
            }
        }
        tvYourWIFI.setText(networkName);
    }    else if(Converter.checkInternet(mainActivity).equals(Converter.MOBILE)){
            tvYourWIFI.setText("Mobile Internet");

        }
    else{
            tvYourWIFI.setText("Not Internet!");
        }
    }


    /**
     * Each matching broadcast carries the whole action list under "array", and the adapter's list
     * is replaced rather than appended to.
     */
    private BroadcastReceiver setDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(actionArrayList!=null) {
                String data = intent.getAction() + "";
            if (data.equals("action")) {
                ArrayList<ItemAction> actions = intent.getParcelableArrayListExtra("array");
                if (actions != null) {
                    // The list is reversed, so it shows in the opposite order to the one sent; for
                    // example, [a, b, c] is shown as c, b, a.
                    Collections.reverse(actions);
                }
                    actionAdapter.updateList(actions);
                }
            }
        }
    };
    private void initBroadCast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action");
        // The receiver is registered with the activity rather than the fragment, and it is
        // unregistered in onDestroy.
        mainActivity.registerReceiver(setDataReceiver,intentFilter);

    }
    /**
     * Seconds elapsed, incremented on the timer thread and formatted by Converter.convertTimes.
     */
    int time = 0;
    TextView timeStart;


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_file_transfer_action;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the fragment asks the activity to start the
        // server.
        mainActivity.startServer();


    }


    @Override
    public void onPause() {
        super.onPause();
        // purge only removes cancelled tasks from the queue, so the tick keeps running while the
        // fragment is paused.
        timer.purge();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick goes with the view; onViewCreated schedules it again on the new timer.
        timer.cancel();
        timer = new Timer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The server and the receiver are torn down here, not in onStop, so they stay active while
        // the fragment is stopped but not yet destroyed.
        mainActivity.onServerStop();
        mainActivity.unregisterReceiver(setDataReceiver);
         timer.cancel();
        // The static action list held by Converter is emptied when the fragment is destroyed.
        if(Converter.actions!=null&& Converter.actions.size()>0){
            Converter.actions.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initBroadCast();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
