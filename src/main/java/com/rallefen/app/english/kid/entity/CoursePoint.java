/*
 * Holds a learner's point totals and level, filled by Gson from JSON and passed between Android
 * components as a Parcelable.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoursePoint implements Parcelable {

    @SerializedName("currentPoint")
    private int currentPoint;
    @SerializedName("lastWeekPoint")
    private int lastWeekPoint;
    /**
     * The JSON key is spelled exactly as here, so correcting the spelling in the annotation stops
     * Gson from filling this field.
     */
    @SerializedName("cureentWeekPoint")
    private int cureentWeekPoint;
    /**
     * videoTotal has no accessors and is only set by Gson or a parcel read; lastWeekPoint likewise
     * has a getter but no setter.
     */
    @SerializedName("videoTotal")
    private int videoTotal;
    @SerializedName("level")
    private int level;

    public int getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public int getLastWeekPoint() {
        return lastWeekPoint;
    }

    public int getCureentWeekPoint() {
        return cureentWeekPoint;
    }

    public void setCureentWeekPoint(int cureentWeekPoint) {
        this.cureentWeekPoint = cureentWeekPoint;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five ints are written in field order, and the Parcel constructor must read them in this
        // same order or values land in the wrong fields.
        dest.writeInt(this.currentPoint);
        dest.writeInt(this.lastWeekPoint);
        dest.writeInt(this.cureentWeekPoint);
        dest.writeInt(this.videoTotal);
        dest.writeInt(this.level);
    }

    public CoursePoint() {
    }

    protected CoursePoint(Parcel in) {
        this.currentPoint = in.readInt();
        this.lastWeekPoint = in.readInt();
        this.cureentWeekPoint = in.readInt();
        this.videoTotal = in.readInt();
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<CoursePoint> CREATOR = new Parcelable.Creator<CoursePoint>() {
        @Override
        public CoursePoint createFromParcel(Parcel source) {
            return new CoursePoint(source);
        }

        @Override
        public CoursePoint[] newArray(int size) {
            return new CoursePoint[size];
        }
    };
}
