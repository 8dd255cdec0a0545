package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The video of a lesson, mapped by Gson and carried as a Parcelable.
 */
public class Video implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("pathFile")
    private String pathFile;
    /**
     * Second source; may be empty or the text "null".
     */
    @SerializedName("pathFile2")
    private String pathFile2;
    /**
     * UI state: the video currently picked in a list. Not sent by the server.
     */
    private boolean selected;

    public Video() {
    }

    public int getId() {
        return id;
    }

    public String getPathFile() {
        return pathFile;
    }

    public String getPathFile2() {
        return pathFile2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.pathFile);
        dest.writeString(this.pathFile2);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Video(Parcel in) {
        this.id = in.readInt();
        this.pathFile = in.readString();
        this.pathFile2 = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
