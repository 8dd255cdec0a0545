/*
 * Groups a unit's lessons into several Gson-mapped lists, plus a teacher info object, a unit info
 * object, an int rate and a local open flag. Instances cross component boundaries as a Parcelable:
 * writeToParcel writes seven lists, the two nested objects and rate, and the Parcel constructor
 * reads them back in that order. The open flag is not written and starts as false after either
 * constructor.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Thông tin Unit
 */
public class Unit implements Parcelable {

    /**
     * Also the constructor Gson uses, so every list field whose key is absent from the JSON stays
     * null rather than empty.
     */
    public Unit() {
        this.isOpen = false;
    }

    /**
     * Read order must mirror writeToParcel exactly: vocas, lectures, phonics, speaks,
     * rallefen_call, game_pk, speak_practice, teacherInfo, info, rate.
     */
    protected Unit(Parcel in) {
        // createTypedArrayList returns null when the list was written as null, so a null list
        // before parceling stays null after it.
        this.vocas = in.createTypedArrayList(Lession.CREATOR);
        this.lectures = in.createTypedArrayList(Lession.CREATOR);
        this.phonics = in.createTypedArrayList(Lession.CREATOR);
        this.speaks = in.createTypedArrayList(Lession.CREATOR);
        this.rallefen_call = in.createTypedArrayList(Lession.CREATOR);
        this.game_pk = in.createTypedArrayList(Lession.CREATOR);
        this.speak_practice = in.createTypedArrayList(Lession.CREATOR);
        this.teacherInfo = in.readParcelable(TeacherInfo.class.getClassLoader());
        this.info = in.readParcelable(UnitInfo.class.getClassLoader());
        this.rate = in.readInt();
        // isOpen is never written to the Parcel, so an unparceled Unit is always closed regardless
        // of the sender's state.
        this.isOpen = false;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    /**
     * Has no SerializedName annotation, so Gson matches it against a JSON key spelled "rate".
     */
    private int rate;
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * Danh sach game Voca
     */
    @SerializedName("voca")
    private ArrayList<Lession> vocas;

    /**
     * Lecture
     */
    @SerializedName("lecture")
    private ArrayList<Lession> lectures;

    /**
     * Phonic
     */
    @SerializedName("phonic")
    private ArrayList<Lession> phonics;

    /**
     * Speak
     */
    @SerializedName("speak")
    private ArrayList<Lession> speaks;

    /**
     * Extend game
     */
    @SerializedName("extend")
    private ArrayList<Lession> extend;

    @SerializedName("rallefen_call")
    private ArrayList<Lession> rallefen_call;

    @SerializedName("game_pk")
    private ArrayList<Lession> game_pk;

    @SerializedName("speak_practice")
    private ArrayList<Lession> speak_practice;


    @SerializedName("teacher_info")
    private TeacherInfo teacherInfo;

    /**
     * Thông tin Unit
     */
    @SerializedName("info")
    private UnitInfo info;

    public ArrayList<Lession> getVocas() {
        return vocas;
    }

    public void setVocas(ArrayList<Lession> vocas) {
        this.vocas = vocas;
    }

    public ArrayList<Lession> getLectures() {
        return lectures;
    }

    public void setLectures(ArrayList<Lession> lectures) {
        this.lectures = lectures;
    }

    public ArrayList<Lession> getPhonics() {
        return phonics;
    }

    public void setPhonics(ArrayList<Lession> phonics) {
        this.phonics = phonics;
    }

    public ArrayList<Lession> getSpeaks() {
        return speaks;
    }

    public void setSpeaks(ArrayList<Lession> speaks) {
        this.speaks = speaks;
    }

    public ArrayList<Lession> getExtend() {
        return extend;
    }

    public void setExtend(ArrayList<Lession> extend) {
        this.extend = extend;
    }

    public ArrayList<Lession> getRallefen_call() {
        return rallefen_call;
    }

    public ArrayList<Lession> getSpeak_practice() {
        return speak_practice;
    }

    public void setSpeak_practice(ArrayList<Lession> speak_practice) {
        this.speak_practice = speak_practice;
    }

    public void setRallefen_call(ArrayList<Lession> rallefen_call) {
        this.rallefen_call = rallefen_call;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }
    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public ArrayList<Lession> getGame_pk() {
        return game_pk;
    }

    public void setGame_pk(ArrayList<Lession> game_pk) {
        this.game_pk = game_pk;
    }

    public UnitInfo getInfo() {
        return info;
    }

    public void setInfo(UnitInfo info) {
        this.info = info;
    }
    /**
     * Client-side state only; it is not mapped by an annotation and not carried through a Parcel.
     */
    private boolean isOpen = false;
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
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes the element count and then each Lession in turn, or a marker for
        // null, which is what createTypedArrayList in the constructor expects.
        parcel.writeTypedList(vocas);
        parcel.writeTypedList(lectures);
        parcel.writeTypedList(phonics);
        parcel.writeTypedList(speaks);
        parcel.writeTypedList(rallefen_call);
        parcel.writeTypedList(game_pk);
        parcel.writeTypedList(speak_practice);
        // The flags argument i is passed on so the nested objects see the same write context as
        // this one.
        parcel.writeParcelable(teacherInfo,i);
        parcel.writeParcelable(info,i);
        parcel.writeInt(rate);
    }
}
