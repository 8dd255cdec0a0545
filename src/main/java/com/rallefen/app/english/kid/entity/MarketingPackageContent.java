package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a MarketingPackage's "content". show is "on" for a line the package includes;
 * Gson also reads a JSON boolean or number into it as text.
 */
public class MarketingPackageContent implements Parcelable {

    @SerializedName("value")
    private String value;
    @SerializedName("show")
    private String show;

    public MarketingPackageContent() {
    }

    public String getValue() {
        return value;
    }

    public String getShow() {
        return show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.show);
    }

    protected MarketingPackageContent(Parcel in) {
        this.value = in.readString();
        this.show = in.readString();
    }

    public static final Creator<MarketingPackageContent> CREATOR = new Creator<MarketingPackageContent>() {
        @Override
        public MarketingPackageContent createFromParcel(Parcel source) {
            return new MarketingPackageContent(source);
        }

        @Override
        public MarketingPackageContent[] newArray(int size) {
            return new MarketingPackageContent[size];
        }
    };
}
