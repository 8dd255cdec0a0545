/*
 * Represents one live class as parsed by Gson, passes it between Android components as a
 * Parcelable, and gives it a natural order through compareTo. The fields are read-only through
 * getters and cover the class details, two video sources, two question strings and three answer
 * strings. The Parcel round trip writes fourteen values in one fixed order and reads them back the
 * same way, with the hot flag packed into a byte.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One class of the old live class screen ("liveclass"), mapped by Gson and carried as a
 * Parcelable. The natural order is newest publishTime first.
 */
public class LiveClassItem implements Parcelable, Comparable<LiveClassItem> {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("teacher")
    private String teacher;
    @SerializedName("image")
    private String image;
    /**
     * Number of viewers.
     */
    @SerializedName("like")
    private int like;
    /**
     * Epoch milliseconds; a time in the future means the class is only scheduled.
     */
    @SerializedName("publishTime")
    private long publishTime;
    @SerializedName("isHot")
    private boolean hot;
    /**
     * mp4 or HLS path; empty when only the Facebook video exists.
     */
    @SerializedName("video")
    private String video;
    @SerializedName("videoFb")
    private String videoFb;
    @SerializedName("question1")
    private String question1;
    @SerializedName("question2")
    private String question2;
    @SerializedName("answer1")
    private String answer1;
    @SerializedName("answer2")
    private String answer2;
    @SerializedName("answer3")
    private String answer3;

    public LiveClassItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getImage() {
        return image;
    }

    public int getLike() {
        return like;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean isHot() {
        return hot;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoFb() {
        return videoFb;
    }

    public String getQuestion1() {
        return question1;
    }

    public String getQuestion2() {
        return question2;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    @Override
    public int compareTo(LiveClassItem other) {
        // Passing other first reverses the usual order. With this.publishTime 2000 and
        // other.publishTime 1000, Long.compare(1000, 2000) is negative, so this item sorts before
        // the older one. Long.compare avoids the overflow that subtracting two longs could cause.
        // It returns 0 for equal times, so a stable sort such as Collections.sort keeps those
        // items in their original order.
        return Long.compare(other.publishTime, publishTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.teacher);
        dest.writeString(this.image);
        dest.writeInt(this.like);
        // publishTime is a long written with writeLong, so the constructor must read it with
        // readLong; readInt would take only part of it and shift every later field.
        dest.writeLong(this.publishTime);
        // hot is stored as byte 1 or 0, and the constructor treats any non-zero byte as true.
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeString(this.video);
        dest.writeString(this.videoFb);
        dest.writeString(this.question1);
        dest.writeString(this.question2);
        dest.writeString(this.answer1);
        dest.writeString(this.answer2);
        dest.writeString(this.answer3);
    }

    /**
     * Reads the fourteen values in the exact write order and with matching types; any mismatch in
     * position or type misplaces every value after it.
     */
    protected LiveClassItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.teacher = in.readString();
        this.image = in.readString();
        this.like = in.readInt();
        this.publishTime = in.readLong();
        this.hot = in.readByte() != 0;
        this.video = in.readString();
        this.videoFb = in.readString();
        this.question1 = in.readString();
        this.question2 = in.readString();
        this.answer1 = in.readString();
        this.answer2 = in.readString();
        this.answer3 = in.readString();
    }

    /**
     * Android uses this static field to rebuild a LiveClassItem, or a typed array of them, from a
     * Parcel.
     */
    public static final Creator<LiveClassItem> CREATOR = new Creator<LiveClassItem>() {
        @Override
        public LiveClassItem createFromParcel(Parcel source) {
            return new LiveClassItem(source);
        }

        @Override
        public LiveClassItem[] newArray(int size) {
            return new LiveClassItem[size];
        }
    };
}
