/*
 * Holds a unit's basic information as parsed by Gson and moves it between Android components as a
 * Parcelable. The values are read-only through getters. The Parcel format is three ints, two
 * strings, then the free flag as one byte, written and read in that fixed order.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Thông tin Unit: the "info" object of a Unit.
 */
public class UnitInfo implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("courseId")
    private int courseId;
    @SerializedName("num")
    private int num;
    @SerializedName("name")
    private String name;
    @SerializedName("nameEn")
    private String nameEn;
    /**
     * The JSON key "isFree" maps to the field free, so the getter is isFree(). A missing key
     * leaves the field false, so the unit reads as not free.
     */
    @SerializedName("isFree")
    private boolean free;

    public UnitInfo() {
    }

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public boolean isFree() {
        return free;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.courseId);
        dest.writeInt(this.num);
        dest.writeString(this.name);
        dest.writeString(this.nameEn);
        // Stored as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
    }

    protected UnitInfo(Parcel in) {
        this.id = in.readInt();
        this.courseId = in.readInt();
        this.num = in.readInt();
        this.name = in.readString();
        this.nameEn = in.readString();
        this.free = in.readByte() != 0;
    }

    public static final Creator<UnitInfo> CREATOR = new Creator<UnitInfo>() {
        @Override
        public UnitInfo createFromParcel(Parcel source) {
            return new UnitInfo(source);
        }

        @Override
        public UnitInfo[] newArray(int size) {
            return new UnitInfo[size];
        }
    };
}
