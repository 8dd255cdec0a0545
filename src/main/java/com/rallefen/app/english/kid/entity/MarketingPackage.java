/*
 * Holds a package on sale as parsed by Gson, including a nested list of MarketingPackageContent
 * lines, and moves it between Android components as a Parcelable. The scalar fields are written
 * and read in one shared order. The content list is parcelled last, through each element's own
 * writeToParcel and CREATOR. There are no setters, so the values come only from JSON or from a
 * Parcel.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A package on sale ("marketingpackage"), mapped by Gson and carried as a Parcelable.
 */
public class MarketingPackage implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Price in VND, a whole number (callers format it with %d).
     */
    @SerializedName("price")
    private long price;
    @SerializedName("image")
    private String image;
    /**
     * Only type 1 is offered.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private ArrayList<MarketingPackageContent> content;

    public MarketingPackage() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the list field itself rather than a copy, so a caller that edits it changes this
     * package's content.
     */
    public ArrayList<MarketingPackageContent> getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.price);
        dest.writeString(this.image);
        dest.writeInt(this.type);
        // writeTypedList writes the list and each element through
        // MarketingPackageContent.writeToParcel. createTypedArrayList in the constructor needs
        // that same class's CREATOR to rebuild the elements in order.
        dest.writeTypedList(this.content);
    }

    protected MarketingPackage(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readLong();
        this.image = in.readString();
        this.type = in.readInt();
        this.content = in.createTypedArrayList(MarketingPackageContent.CREATOR);
    }

    public static final Creator<MarketingPackage> CREATOR = new Creator<MarketingPackage>() {
        @Override
        public MarketingPackage createFromParcel(Parcel source) {
            return new MarketingPackage(source);
        }

        @Override
        public MarketingPackage[] newArray(int size) {
            return new MarketingPackage[size];
        }
    };
}
