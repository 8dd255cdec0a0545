/*
 * Bundles a lesson with its unit, games, sentences, child lessons, video and audio infos as parsed
 * by Gson, and passes most of that bundle between components as a Parcelable. Only games,
 * sentences, childs, video, unit, lesson and id are written to a parcel, so audioInfos and
 * listGamePara come back null after a round trip.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LessionExtend implements Parcelable {

    /**
     * Without an annotation, Gson fills this field from a key named "id".
     */
    private int id;
    @SerializedName("unit")
    private Unit unit;
    @SerializedName("lesson")
    private Lession lesson;
    @SerializedName("game")
    private ArrayList<Game> games;
    @SerializedName("sentences")
    private ArrayList<Sentences> sentences;
    @SerializedName("childs")
    private ArrayList<Lession> childs;

    @SerializedName("video")
    private Video video;
    @SerializedName("audioInfos")
    private ArrayList<AudioInfo> audioInfos;

    /**
     * This field has no annotation and is not parceled; it is set through its setter, and Gson
     * would also fill it from a key of the same name.
     */
    private ArrayList<Game> listGamePara;

    public ArrayList<Sentences> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<Sentences> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<Lession> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<Lession> childs) {
        this.childs = childs;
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

    public ArrayList<Game> getListGamePara() {
        return listGamePara;
    }

    public void setListGamePara(ArrayList<Game> listGamePara) {
        this.listGamePara = listGamePara;
    }

    public ArrayList<AudioInfo> getAudioInfos() {
        return audioInfos;
    }

    public void setAudioInfos(ArrayList<AudioInfo> audioInfos) {
        this.audioInfos = audioInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is games, sentences, childs, video, unit, lesson, id; the Parcel constructor
        // reads in the same order, and each typed list needs the matching element CREATOR on the
        // read side.
        dest.writeTypedList(this.games);
        dest.writeTypedList(this.sentences);
        dest.writeTypedList(this.childs);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.unit, flags);
        dest.writeParcelable(this.lesson, flags);
        dest.writeInt(this.id);
    }

    public LessionExtend() {
    }

    protected LessionExtend(Parcel in) {
        this.games = in.createTypedArrayList(Game.CREATOR);
        this.sentences = in.createTypedArrayList(Sentences.CREATOR);
        // Child lessons are rebuilt with Lession.CREATOR, and a null list written earlier comes
        // back null.
        this.childs = in.createTypedArrayList(Lession.CREATOR);
        this.video = in.readParcelable(Video.class.getClassLoader());
        this.unit = in.readParcelable(Unit.class.getClassLoader());
        this.lesson = in.readParcelable(Lession.class.getClassLoader());
        this.id = in.readInt();

    }

    /**
     * Creator resolves to Parcelable.Creator because the nested interface is inherited through
     * implements Parcelable.
     */
    public static final Creator<LessionExtend> CREATOR = new Creator<LessionExtend>() {
        @Override
        public LessionExtend createFromParcel(Parcel source) {
            return new LessionExtend(source);
        }

        @Override
        public LessionExtend[] newArray(int size) {
            return new LessionExtend[size];
        }
    };
}
