/*
 * Pairs course info with its list of Lession items, parsed by Gson from the "lessons" and "info"
 * keys and carried across components as a Parcelable.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CourseSmartPhonic implements Parcelable {


    @SerializedName("lessons")
    private ArrayList<Lession> lessons;
    @SerializedName("info")
    private CourseInfo info;

    public ArrayList<Lession> getLessons() {
        return lessons;
    }

    public void setLessons(ArrayList<Lession> lessons) {
        this.lessons = lessons;
    }

    public CourseInfo getInfo() {
        return info;
    }

    public void setInfo(CourseInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lessons go first as a typed list and info second; the Parcel constructor reads them in
        // this order, using Lession.CREATOR and CourseInfo's class loader.
        dest.writeTypedList(this.lessons);
        dest.writeParcelable(this.info, flags);
    }

    public CourseSmartPhonic() {
    }

    protected CourseSmartPhonic(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.lessons = in.createTypedArrayList(Lession.CREATOR);
        this.info = in.readParcelable(CourseInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseSmartPhonic> CREATOR = new Parcelable.Creator<CourseSmartPhonic>() {
        @Override
        public CourseSmartPhonic createFromParcel(Parcel source) {
            return new CourseSmartPhonic(source);
        }

        @Override
        public CourseSmartPhonic[] newArray(int size) {
            return new CourseSmartPhonic[size];
        }
    };
}
