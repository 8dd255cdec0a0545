/*
 * Holds a clip's id, file path and text as Gson reads them, plus a selected flag used only by the
 * screen. writeToParcel and the Parcel constructor move all four fields in the same order, so a
 * clip keeps its selection when passed between screens.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One audio clip of an extend lesson, mapped by Gson and carried as a Parcelable.
 */
public class AudioInfo implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("pathFile")
    private String pathFile;
    @SerializedName("content")
    private String content;
    /**
     * UI state: the clip currently playing. Not sent by the server.
     */
    private boolean selected;

    /**
     * No-argument constructor for Gson and for plain creation.
     */
    public AudioInfo() {
    }

    public int getId() {
        return id;
    }

    public String getPathFile() {
        return pathFile;
    }

    public String getContent() {
        return content;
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
        dest.writeString(this.content);
        // The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads int, string, string, byte, the order writeToParcel writes them. Changing one side
     * without the other moves values into the wrong fields.
     */
    protected AudioInfo(Parcel in) {
        this.id = in.readInt();
        this.pathFile = in.readString();
        this.content = in.readString();
        this.selected = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild single clips and arrays of clips from a Parcel.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel source) {
            return new AudioInfo(source);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
