/*
 * Stands in for the phone's broadcast delivery: the system hands each receiver its own parcelled
 * copy of the intent, where Robolectric hands on the sender's intent with its extras' objects.
 */
package dev.garriren.airdroid.host;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowBroadcastCopy extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
