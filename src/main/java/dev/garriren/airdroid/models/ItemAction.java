/*
 * Data holder for a single action entry. Parcel order is name, time, icon, and the Parcel
 * constructor and writeToParcel must keep that same order, or fields are read into the wrong
 * slots.
 */
package dev.garriren.airdroid.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the transfer screen's action list. Parcelable because the whole list travels in the
 * "array" extra of the "action" broadcast.
 */
public class ItemAction implements Parcelable {

    private String name;
    private String time;
    /**
     * Drawable resource id stored as an int.
     */
    private int icon;

    public ItemAction() {
    }

    /**
     * Reads in the order writeToParcel writes. A field added to one of them must be added to the
     * other at the same place.
     */
    protected ItemAction(Parcel in) {
        name = in.readString();
        time = in.readString();
        icon = in.readInt();
    }

    /**
     * Used by the platform to rebuild items and arrays of items from a parcel.
     */
    public static final Creator<ItemAction> CREATOR = new Creator<ItemAction>() {
        @Override
        public ItemAction createFromParcel(Parcel in) {
            return new ItemAction(in);
        }

        @Override
        public ItemAction[] newArray(int size) {
            return new ItemAction[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(time);
        dest.writeInt(icon);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
