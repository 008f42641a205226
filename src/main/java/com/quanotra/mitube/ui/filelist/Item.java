/*
 * A file-list row that can travel in a Parcel field by field. The Parcel constructor must read
 * every field in exactly the order writeToParcel writes them, or the values shift into the wrong
 * fields. setDuration turns seconds into display text. getType and isVideo classify the file
 * through DvrUtils, one from its path and the other from its name.
 */
package com.quanotra.mitube.ui.filelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanotra.mitube.dvr.DvrUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * A row of a file list: a date title, or a file. A dashcam file recorded by both cameras has its
 * front and rear paths in filePaths ("F", "R") and an empty path.
 */
public class Item implements Parcelable {
    public boolean isDateTitle;
    public String dateTitle;
    public String name;
    public String path;
    public long thumbSize;
    public long size;
    // null outside select mode.
    public Boolean flag_select;
    public String duration;
    public boolean isbelowTitle;
    public HashMap<String, String> filePaths = new HashMap<>();

    public Item() {
    }

    protected Item(Parcel in) {
        isDateTitle = in.readByte() != 0;
        dateTitle = in.readString();
        name = in.readString();
        path = in.readString();
        thumbSize = in.readLong();
        size = in.readLong();
        byte select = in.readByte();
        // flag_select has three states packed into one byte: 2 means null (not in select mode), 1
        // true, 0 false.
        flag_select = select == 2 ? null : select == 1;
        duration = in.readString();
        isbelowTitle = in.readByte() != 0;
        // readMap fills the map created at the field, adding to it rather than replacing it.
        in.readMap(filePaths, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDateTitle ? 1 : 0));
        dest.writeString(dateTitle);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(thumbSize);
        dest.writeLong(size);
        // This keeps the same 2/1/0 encoding that the Parcel constructor decodes.
        dest.writeByte((byte) (flag_select == null ? 2 : flag_select ? 1 : 0));
        dest.writeString(duration);
        dest.writeByte((byte) (isbelowTitle ? 1 : 0));
        dest.writeMap(filePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    /** Shows seconds as m:ss or h:mm:ss; a negative value (unknown) shows nothing. */
    public void setDuration(long seconds) {
        if (seconds < 0) {
            duration = "";
        } else if (seconds >= 3600) {
            // For 3725 seconds this gives 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, so
            // "1:02:05".
            duration = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        } else {
            // Below one hour the minutes are not padded: 125 seconds gives "2:05".
            duration = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
    }

    public int getType() {
        // A dual-camera item has an empty path, so its type comes from the front camera's path
        // under "F".
        return DvrUtils.getFileType(path == null || path.isEmpty() ? filePaths.get("F") : path);
    }

    public boolean isVideo() {
        return DvrUtils.isVideo(name);
    }

    @Override
    public String toString() {
        return "Item{name=" + name + ", path=" + path + ", duration=" + duration + "}";
    }
}
