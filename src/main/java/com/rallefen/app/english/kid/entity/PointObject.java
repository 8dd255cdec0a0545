/*
 * Carries a level and a point total read from the JSON keys "level" and "pointTotal". It passes
 * them through a Parcel as two ints, level first. The Parcel constructor reads them in the same
 * order; reversing either side would swap the two values, so a level of 3 with 120 points would
 * come back as level 120 with 3 points.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PointObject implements Parcelable {
    @SerializedName("level")
    private int level;
    @SerializedName("pointTotal")
    private int pointTotal;


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public void setPointTotal(int pointTotal) {
        this.pointTotal = pointTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeInt(this.pointTotal);
    }

    /**
     * Leaves both values at 0 until the setters or Gson fill them.
     */
    public PointObject() {
    }

    protected PointObject(Parcel in) {
        this.level = in.readInt();
        this.pointTotal = in.readInt();
    }

    public static final Creator<PointObject> CREATOR = new Creator<PointObject>() {
        @Override
        public PointObject createFromParcel(Parcel source) {
            return new PointObject(source);
        }

        @Override
        public PointObject[] newArray(int size) {
            return new PointObject[size];
        }
    };
}
