/*
 * Callback that receives a clicked ItemHome and its position.
 */
package dev.garriren.airdroid.interfaces;

import dev.garriren.airdroid.models.ItemHome;

public interface ItemOnClick {

    void setItemOnClick(ItemHome item, int position);

}
