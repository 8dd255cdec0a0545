/*
 * Models one lesson as read by Gson and moved between Android components as a Parcelable. Most
 * fields are fixed after parsing, but source, gameId and unitId have setters, so callers can
 * overwrite them after the lesson is built. isOpen holds the expand or collapse state of a list
 * row. writeToParcel and the protected Parcel constructor share one field order that ends with the
 * isOpen byte, and CREATOR rebuilds a Lession from that stream.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One lesson of a unit, mapped by Gson and carried between components as a Parcelable.
 * Presentation and Song extend it.
 */
public class Lession implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("source")
    private String source;
    @SerializedName("name")
    private String name;
    @SerializedName("nameEn")
    private String nameEn;
    @SerializedName("num")
    private int num;
    @SerializedName("type")
    private int type;
    @SerializedName("description")
    private String description;
    /**
     * Comma-separated game ids.
     */
    @SerializedName("gameId")
    private String gameId;
    @SerializedName("gameEx")
    private String gameEx;
    /**
     * The JSON sends a number here; Gson reads it into the String as its digits.
     */
    @SerializedName("unitId")
    private String unitId;
    @SerializedName("videoId")
    private String videoId;
    @SerializedName("image")
    private String image;
    /**
     * UI state of an expandable row, like Unit's isOpen.
     */
    private boolean isOpen = false;

    /**
     * Used by Gson and by callers that fill a lesson through its setters; with no JSON, the ints
     * stay 0, the Strings null and isOpen false.
     */
    public Lession() {
    }

    public int getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Replaces the whole id list in one call; nothing here checks or splits the text, so callers
     * own its format.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameEx() {
        return gameEx;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getImage() {
        return image;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.source);
        dest.writeString(this.name);
        dest.writeString(this.nameEn);
        dest.writeInt(this.num);
        dest.writeInt(this.type);
        dest.writeString(this.description);
        dest.writeString(this.gameId);
        dest.writeString(this.gameEx);
        dest.writeString(this.unitId);
        dest.writeString(this.videoId);
        dest.writeString(this.image);
        // isOpen goes last as a single byte, 1 or 0, so a row that was expanded is still expanded
        // when the lesson is rebuilt from the Parcel.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads twelve values and then the flag, in exactly the write order: id, source, name, nameEn,
     * num, type, description, gameId, gameEx, unitId, videoId, image. Reading num before nameEn,
     * for instance, would take string data as an int and misalign everything after it.
     */
    protected Lession(Parcel in) {
        this.id = in.readInt();
        this.source = in.readString();
        this.name = in.readString();
        this.nameEn = in.readString();
        this.num = in.readInt();
        this.type = in.readInt();
        this.description = in.readString();
        this.gameId = in.readString();
        this.gameEx = in.readString();
        this.unitId = in.readString();
        this.videoId = in.readString();
        this.image = in.readString();
        this.isOpen = in.readByte() != 0;
    }

    public static final Creator<Lession> CREATOR = new Creator<Lession>() {
        @Override
        public Lession createFromParcel(Parcel source) {
            return new Lession(source);
        }

        @Override
        public Lession[] newArray(int size) {
            return new Lession[size];
        }
    };
}
