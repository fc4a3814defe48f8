/*
 * Callback that receives a loaded list of ItemStorage entries and per-item progress updates.
 */
package dev.garriren.airdroid.interfaces;

import dev.garriren.airdroid.models.ItemStorage;

import java.util.ArrayList;

public interface OnLoadSuccess {

    void onLoadSuccess(ArrayList<ItemStorage> storages);
    void onUpdateProgress(ItemStorage itemStorage);
}
