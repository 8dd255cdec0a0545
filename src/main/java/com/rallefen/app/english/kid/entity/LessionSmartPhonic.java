/*
 * Holds one lesson with its course info and game list, filled by Gson from the "lesson", "course"
 * and "game" keys, and parcels all four fields for passing between components.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LessionSmartPhonic implements Parcelable {

    /**
     * Without an annotation, Gson reads this field from a key named "id".
     */
    private int id;
    @SerializedName("game")
    private ArrayList<Game> games;
    @SerializedName("course")
    private CourseInfo course;
    @SerializedName("lesson")
    private Lession lesson;

    public CourseInfo getCourse() {
        return course;
    }

    public void setCourse(CourseInfo course) {
        this.course = course;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as games, course, lesson, then id; the Parcel constructor reads this exact
        // order, with Game.CREATOR for the list and class loaders for the two nested objects.
        dest.writeTypedList(this.games);
        dest.writeParcelable(this.course, flags);
        dest.writeParcelable(this.lesson, flags);
        // id goes last, after the variable-length list and nested objects, so it is only read
        // correctly if every earlier read consumed exactly what was written.
        dest.writeInt(this.id);
    }

    public LessionSmartPhonic() {
    }

    protected LessionSmartPhonic(Parcel in) {
        this.games = in.createTypedArrayList(Game.CREATOR);
        this.course = in.readParcelable(CourseInfo.class.getClassLoader());
        this.lesson = in.readParcelable(Lession.class.getClassLoader());
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<LessionSmartPhonic> CREATOR = new Parcelable.Creator<LessionSmartPhonic>() {
        @Override
        public LessionSmartPhonic createFromParcel(Parcel source) {
            return new LessionSmartPhonic(source);
        }

        @Override
        public LessionSmartPhonic[] newArray(int size) {
            return new LessionSmartPhonic[size];
        }
    };
}
