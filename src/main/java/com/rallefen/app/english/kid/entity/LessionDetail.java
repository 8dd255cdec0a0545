/*
 * Groups one lesson with its course, unit, games and video as parsed by Gson from the "course",
 * "unit", "lesson", "game" and "video" keys, and moves the bundle between components as a
 * Parcelable.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LessionDetail implements Parcelable {


    /**
     * Without an annotation, Gson reads this field from a key named "id".
     */
    private int id;
    @SerializedName("course")
    private CourseItem courseItem;
    @SerializedName("unit")
    private Unit unit;
    @SerializedName("lesson")
    private Lession lesson;
    @SerializedName("game")
    private ArrayList<Game> games;
    @SerializedName("video")
    private Video video;


    public CourseItem getCourseItem() {
        return courseItem;
    }

    public void setCourseItem(CourseItem courseItem) {
        this.courseItem = courseItem;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Lession getLesson() {
        return lesson;
    }

    public void setLesson(Lession lesson) {
        this.lesson = lesson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public void setGames(ArrayList<Game> games) {
        this.games = games;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written order is games, video, unit, lesson, id, courseItem, which differs from the
        // field order; the Parcel constructor follows the written order, and both methods must
        // change together.
        dest.writeTypedList(this.games);
        // writeParcelable stores the object's class name first, and a null field is written as a
        // null marker that readParcelable returns as null.
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.unit, flags);
        dest.writeParcelable(this.lesson, flags);
        dest.writeInt(this.id);
        dest.writeParcelable(this.courseItem, flags);
    }

    public LessionDetail() {
    }

    /**
     * Unlike its sibling classes this constructor is public, so other code can build a
     * LessionDetail straight from a Parcel positioned at its data.
     */
    public LessionDetail(Parcel in) {
        this.games = in.createTypedArrayList(Game.CREATOR);
        this.video = in.readParcelable(Video.class.getClassLoader());
        this.unit = in.readParcelable(Unit.class.getClassLoader());
        this.lesson = in.readParcelable(Lession.class.getClassLoader());
        this.id = in.readInt();
        this.courseItem = in.readParcelable(CourseItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<LessionDetail> CREATOR = new Parcelable.Creator<LessionDetail>() {
        @Override
        public LessionDetail createFromParcel(Parcel source) {
            return new LessionDetail(source);
        }

        @Override
        public LessionDetail[] newArray(int size) {
            return new LessionDetail[size];
        }
    };
}
