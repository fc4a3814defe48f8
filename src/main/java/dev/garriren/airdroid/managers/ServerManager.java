/*
 * Builds one AndServer server in its constructor and reports its state through a broadcast round
 * trip. The listener's onStarted and onException, and startServer when the server is already
 * running, call sendStatus. sendStatus broadcasts an intent with ACTION, a command code and a
 * message, and this same object receives it in onReceive and calls MainActivity's onServerStart or
 * onServerError. register() must run before startServer, or the report has no receiver. Stopping
 * sends no report.
 */
package dev.garriren.airdroid.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import dev.garriren.airdroid.activities.MainActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Runs the AndServer web server on port 8080 on all of the phone's addresses. Its status goes out
 * as a broadcast, and the receiver registered by register() hands it on to MainActivity.
 */
public class ServerManager extends BroadcastReceiver {

    /**
     * Both the receiver's filter and the outgoing intent use this action, which ties the two
     * halves of the round trip together.
     */
    private static final String ACTION = "dev.garriren.airdroid.server.status";
    private static final String CMD_KEY = "CMD_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    /**
     * The command codes start at 1. An intent without a code reads as 0 in onReceive and matches
     * neither case, so it is ignored.
     */
    private static final int CMD_VALUE_START = 1;
    private static final int CMD_VALUE_ERROR = 2;

    private MainActivity mActivity;
    private Server mServer;

    public ServerManager(MainActivity activity) {
        mActivity = activity;
        // Bound to port 8080. A connection idle for 10 seconds times out.
        mServer = AndServer.serverBuilder(activity)
                .port(8080)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        // Reports the address the browser needs together with the start code.
                        sendStatus(CMD_VALUE_START, getLocalAddress());
                    }

                    @Override
                    public void onStopped() {
                        // Only MainActivity.onServerStop stops the server, so there is nothing to
                        // hand back.
                    }

                    @Override
                    public void onException(Exception e) {
                        // The exception message can be null, and it is passed to onServerError as
                        // is.
                        sendStatus(CMD_VALUE_ERROR, e.getMessage());
                    }
                })
                .build();
    }

    public void register() {
        // Must be paired with unRegister. Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        mActivity.registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unRegister() {
        mActivity.unregisterReceiver(this);
    }

    public void startServer() {
        // startup runs only when the server is stopped. If it is already running, the start status
        // is sent again so the caller still gets onServerStart with the address.
        if (!mServer.isRunning()) {
            mServer.startup();
        } else {
            sendStatus(CMD_VALUE_START, getLocalAddress());
        }
    }

    public void stopServer() {
        // shutdown is skipped when the server is not running, so extra stop calls do nothing.
        if (mServer.isRunning()) {
            mServer.shutdown();
        }
    }

    private void sendStatus(int cmd, String message) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(CMD_KEY, cmd);
        intent.putExtra(MESSAGE_KEY, message);
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(MESSAGE_KEY);
        // A missing code gives 0, which matches no case.
        switch (intent.getIntExtra(CMD_KEY, 0)) {
            case CMD_VALUE_START:
                mActivity.onServerStart(message);
                break;
            case CMD_VALUE_ERROR:
                mActivity.onServerError(message);
                break;
        }
    }

    /**
     * The phone's first IPv4 address on a network, or the loopback address when it has none.
     */
    private static String getLocalAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On this error the message becomes null, and onServerStart receives that null.
            return null;
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
