/*
 * Carries a course's id and name from JSON, and across screens as a Parcelable.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Short course info: "info" of a CourseSmartPhonic or Course, "course" of a LessionSmartPhonic.
 */
public class CourseInfo implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    /**
     * No-argument constructor for Gson.
     */
    public CourseInfo() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id and then name, the order writeToParcel writes them, so both must change together.
     */
    protected CourseInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android uses this to rebuild single courses and arrays of courses from a Parcel.
     */
    public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel source) {
            return new CourseInfo(source);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
