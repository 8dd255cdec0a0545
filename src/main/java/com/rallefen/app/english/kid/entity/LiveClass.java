/*
 * Wraps the list found under the JSON key "data" as LiveClassItem objects and passes it between
 * Android components as a Parcel. The whole list is written and read back as one typed list, in
 * its original order.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LiveClass implements Parcelable {

    protected LiveClass(Parcel in) {
        // A list that was null when written as a typed list comes back null here, not empty, so
        // readers of liveClassItems must allow for null.
        liveClassItems = in.createTypedArrayList(LiveClassItem.CREATOR);
    }

    public static final Creator<LiveClass> CREATOR = new Creator<LiveClass>() {
        @Override
        public LiveClass createFromParcel(Parcel in) {
            return new LiveClass(in);
        }

        @Override
        public LiveClass[] newArray(int size) {
            return new LiveClass[size];
        }
    };

    @SerializedName("data")
    ArrayList<LiveClassItem> liveClassItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(liveClassItems);
    }
}
