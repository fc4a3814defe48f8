/*
 * Handles a visit to the root page. It records a timestamped notice in the shared
 * Converter.actions list, broadcasts the entire list inside an Intent, and returns the "/index"
 * path for the framework to resolve.
 */
package dev.garriren.airdroid.controllers;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.yanzhenjie.andserver.http.HttpRequest;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemAction;

import java.util.Calendar;

public class HomeController {
    @SuppressLint("SimpleDateFormat")
    public String index(HttpRequest httpRequest) {
        ItemAction action = new ItemAction();
        Calendar currentTimestamp = Calendar.getInstance();
        action.setTime(Converter.format.format(currentTimestamp.getTime()));
        action.setName("New visitors accessed!");
        action.setIcon(R.drawable.ic_info);
        // Converter.actions is a shared static list, and nothing here removes entries from it, so
        // every visit makes the list, and the broadcast below, one entry longer.
        Converter.actions.add(action);

        Intent intent = new Intent();
        // The whole accumulated list is attached under the "array" key, not just the new entry.
        // putParcelableArrayListExtra requires it to be an ArrayList of Parcelable items.
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");

        // The broadcast goes out through the application context, under the plain action string
        // "action".
        App.getApp().sendBroadcast(intent);
        return "/index";
    }
}
