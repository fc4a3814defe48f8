/*
 * Plain mutable row model with one field per column a list might show. Only the getters and
 * setters are shown, with no checks, so any field a list does not fill stays null, or 0 for ints.
 */
package dev.garriren.airdroid.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One row of the storage lists (apps, photos, videos, music, documents, recycle bin). An item named
 * "ads" is an ad slot. For the bin, idCur is the TRASH row id, uri the original path and uriNew the
 * trashed copy.
 */
public class ItemStorage {

    private int id;
    /**
     * Row id in the TRASH table for bin items. Apps and media rows can leave it at 0.
     */
    private int idCur;
    private String name;
    private String uri;
    /**
     * Path of the trashed copy, which the TRASH row records as uriNew.
     */
    private String uriNew;
    /**
     * Drawable resource id, unlike iconApp, which holds a ready Drawable object.
     */
    private int icon;
    private Drawable iconApp;
    /**
     * Decoded preview image held in memory with the row.
     */
    private Bitmap thumbnail;
    private String albumID;
    private int check;
    private String date;
    /**
     * Deletion time text, matching the TRASH datedel column.
     */
    private String dateDel;
    /**
     * Size kept as display text, not as a byte count.
     */
    private String size;
    private String isCheckType;

    public ItemStorage() {
    }

    /**
     * Sets only the name and leaves every other field at its default. A row named "ads" needs
     * nothing more.
     */
    public ItemStorage(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdCur() {
        return idCur;
    }

    public void setIdCur(int idCur) {
        this.idCur = idCur;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUriNew() {
        return uriNew;
    }

    public void setUriNew(String uriNew) {
        this.uriNew = uriNew;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateDel() {
        return dateDel;
    }

    public void setDateDel(String dateDel) {
        this.dateDel = dateDel;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIsCheckType() {
        return isCheckType;
    }

    public void setIsCheckType(String isCheckType) {
        this.isCheckType = isCheckType;
    }
}
