/*
 * Carries a teacher's info object and six integer totals that Gson maps from the annotated JSON
 * keys, and moves them between Android components as a Parcelable. writeToParcel writes info first
 * and then the six totals, and the private Parcel constructor must read them back in that same
 * sequence.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Teacher info
 */
public class TeacherProfile implements Parcelable {

    /**
     * Gson uses a no-argument constructor when one exists, which leaves the int totals at 0 for
     * any key absent from the JSON.
     */
    public TeacherProfile() {
    }

    @SerializedName("info")
    private TeacherInfo info;

    public TeacherInfo getInfo() {
        return info;
    }

    public void setInfo(TeacherInfo info) {
        this.info = info;
    }

    @SerializedName("videoTotal")
    private int videoTotal;

    public int getVideoTotal() {
        return videoTotal;
    }

    public void setVideoTotal(int videoTotal) {
        this.videoTotal = videoTotal;
    }

    @SerializedName("paragrapTotal")
    private int paragrapTotal;
    public int getParagrapTotal() {
        return paragrapTotal;
    }

    public void setParagrapTotal(int paragrapTotal) {
        this.paragrapTotal = paragrapTotal;
    }

    @SerializedName("exerciseTotal")
    private int exerciseTotal;
    public int getExerciseTotal() {
        return exerciseTotal;
    }

    public void setExerciseTotal(int exerciseTotal) {
        this.exerciseTotal = exerciseTotal;
    }

    @SerializedName("sentenceTotal")
    private int sentenceTotal;

    public int getSentenceTotal() {
        return sentenceTotal;
    }

    public void setSentenceTotal(int sentenceTotal) {
        this.sentenceTotal = sentenceTotal;
    }

    @SerializedName("phonicTotal")
    private int phonicTotal;
    public int getPhonicTotal() {
        return phonicTotal;
    }

    public void setPhonicTotal(int phonicTotal) {
        this.phonicTotal = phonicTotal;
    }

    @SerializedName("wordsTotal")
    private int wordsTotal;

    public int getWordsTotal() {
        return wordsTotal;
    }

    public void setWordsTotal(int wordsTotal) {
        this.wordsTotal = wordsTotal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its data and accepts null, so a
        // missing info round-trips as null.
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.videoTotal);
        dest.writeInt(this.paragrapTotal);
        dest.writeInt(this.exerciseTotal);
        dest.writeInt(this.sentenceTotal);
        dest.writeInt(this.phonicTotal);
        dest.writeInt(this.wordsTotal);
    }

    /**
     * Private because only CREATOR should rebuild instances from a Parcel; the class loader of
     * TeacherInfo is passed so the nested object's class can be found when reading.
     */
    private TeacherProfile(Parcel in) {
        this.info = in.readParcelable(TeacherInfo.class.getClassLoader());
        // The six readInt calls must stay in the order videoTotal, paragrapTotal, exerciseTotal,
        // sentenceTotal, phonicTotal, wordsTotal to match the writes; ints carry no names, so a
        // reorder would swap counts without any error.
        this.videoTotal = in.readInt();
        this.paragrapTotal = in.readInt();
        this.exerciseTotal = in.readInt();
        this.sentenceTotal = in.readInt();
        this.phonicTotal = in.readInt();
        this.wordsTotal = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be public, static and named CREATOR for Android to rebuild TeacherProfile objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<TeacherProfile> CREATOR = new Parcelable.Creator<TeacherProfile>() {
        @Override
        public TeacherProfile createFromParcel(Parcel source) {
            return new TeacherProfile(source);
        }

        @Override
        public TeacherProfile[] newArray(int size) {
            return new TeacherProfile[size];
        }
    };
}
