/*
 * Holds a page URL with its horizontal and vertical scroll offsets and writes them into a Parcel
 * and back, with CREATOR rebuilding entries and arrays of them for the platform.
 */
package com.soldetra.embrace.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A visited page and its scroll position. Parcelable so the history survives recreation.
 */
public class HistoryEntry implements Parcelable {
    public final String url;
    public final int scrollX;
    public final int scrollY;

    public HistoryEntry(String url, int scrollX, int scrollY) {
        this.url = url;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HistoryEntry(Parcel in) {
        url = in.readString();
        scrollX = in.readInt();
        scrollY = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order string, scrollX, scrollY must match the Parcel constructor; a parcel is read
        // back by position, so a change must be made in both places.
        dest.writeString(url);
        dest.writeInt(scrollX);
        dest.writeInt(scrollY);
    }

    public static final Parcelable.Creator<HistoryEntry> CREATOR = new Parcelable.Creator<HistoryEntry>() {
        @Override
        public HistoryEntry createFromParcel(Parcel in) {
            return new HistoryEntry(in);
        }

        @Override
        public HistoryEntry[] newArray(int size) {
            return new HistoryEntry[size];
        }
    };

    public String toString() {
        return String.format("{ url: %s, scrollX: %s, scrollY: %s }", url, scrollX, scrollY);
    }
}
