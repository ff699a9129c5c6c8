/*
 * Holds one navigation entry's text, icon and URL plus its position, and lets Android pass it
 * through a Parcel. The Parcel constructor reads fields in the same order writeToParcel writes
 * them, and CREATOR uses that constructor to rebuild items. Equality and hashing look only at
 * text, icon and url, so two entries at different positions still compare equal.
 */
package com.soldetra.embrace.navigationbar.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class NavigationItem implements Parcelable {
    public final String text;
    public final String icon;
    public final String url;
    public final int index;

    /**
     * Reads must follow the write order in writeToParcel: three strings, then the int; reordering
     * either side shifts every later field.
     */
    protected NavigationItem(Parcel in) {
        text = in.readString();
        icon = in.readString();
        url = in.readString();
        index = in.readInt();
    }

    public NavigationItem(String text, String icon, String url, int index) {
        this.text = text;
        this.icon = icon;
        this.url = url;
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeInt(index);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<NavigationItem> CREATOR = new Parcelable.Creator<NavigationItem>() {
        @Override
        public NavigationItem createFromParcel(Parcel in) {
            return new NavigationItem(in);
        }

        @Override
        public NavigationItem[] newArray(int size) {
            return new NavigationItem[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // An exact class test, so an instance of a subclass never equals a NavigationItem.
        if (other.getClass() != NavigationItem.class) {
            return false;
        }

        NavigationItem that = (NavigationItem) other;

        return that.text.equals(this.text) && that.icon.equals(this.icon) && that.url.equals(this.url);
    }

    @Override
    public int hashCode() {
        // The fields that equals compares, so equal items share a hash code.
        return Objects.hash(text, icon, url);
    }

    public String toString() {
        return String.format("{ textResource: %s, iconResource: %s, url: %s, index: %s }", text, icon, url, index);
    }
}
