/*
 * Holds one paragraph of sentences as parsed by Gson and moves it between Android components as a
 * Parcelable. The server values are read-only through getters. selected is the only mutable state:
 * setSelected flips it, and it is kept across the Parcel round trip. writeToParcel and the
 * protected Parcel constructor share one order, which Story reuses by calling super.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A paragraph (sentence group) of an extend lesson, mapped by Gson and carried as a Parcelable.
 * Story extends it.
 */
public class Sentences implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("gameId")
    private String gameId;
    /**
     * Comma-separated AudioInfo ids.
     */
    @SerializedName("audios")
    private String audios;
    /**
     * UI state: the paragraph currently picked in a list. Not sent by the server.
     */
    private boolean selected;

    public Sentences() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returns the raw id list; splitting it on commas and parsing each id is left to the caller,
     * and a null value stays null.
     */
    public String getAudios() {
        return audios;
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
        dest.writeString(this.name);
        dest.writeString(this.gameId);
        dest.writeString(this.audios);
        // selected goes last as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Sentences(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.gameId = in.readString();
        this.audios = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<Sentences> CREATOR = new Creator<Sentences>() {
        @Override
        public Sentences createFromParcel(Parcel source) {
            return new Sentences(source);
        }

        @Override
        public Sentences[] newArray(int size) {
            return new Sentences[size];
        }
    };
}
