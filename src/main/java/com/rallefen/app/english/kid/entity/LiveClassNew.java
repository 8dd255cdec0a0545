/*
 * Holds the LiveClassItemNew entries found under the JSON key "data" and passes them between
 * Android components as a Parcel. It writes them as one typed list and rebuilds them in the same
 * order.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LiveClassNew implements Parcelable {

    @SerializedName("data")
    ArrayList<LiveClassItemNew> liveClassItems;

    protected LiveClassNew(Parcel in) {
        // Each element is rebuilt through LiveClassItemNew.CREATOR. A list written as null comes
        // back null.
        liveClassItems = in.createTypedArrayList(LiveClassItemNew.CREATOR);
    }

    public static final Creator<LiveClassNew> CREATOR = new Creator<LiveClassNew>() {
        @Override
        public LiveClassNew createFromParcel(Parcel in) {
            return new LiveClassNew(in);
        }

        @Override
        public LiveClassNew[] newArray(int size) {
            return new LiveClassNew[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(liveClassItems);
    }
}
