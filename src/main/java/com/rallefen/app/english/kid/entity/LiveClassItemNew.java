/*
 * Holds one live class entry that Gson fills from JSON keys such as "start_time_1st" and
 * "live_index", with a plain getter and setter for each field and no checks. The entry also
 * travels as a Parcel. writeToParcel emits the fields in a fixed sequence and the Parcel
 * constructor reads them back in that same sequence, so the two lists must always change together.
 * Time values stay as the strings received, and nothing here parses or compares them.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveClassItemNew implements Parcelable, Comparable<LiveClassItemNew> {

    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("description")
    String description;
    @SerializedName("imagePath")
    String imagePath;
    @SerializedName("videoPath")
    String videoPath;
    /**
     * status, num_star and num_gift are ints. A missing JSON key leaves the Java default 0, and a
     * value Gson cannot read as a number makes parsing fail.
     */
    @SerializedName("status")
    int status;
    @SerializedName("num_star")
    int num_star;
    @SerializedName("num_gift")
    int num_gift;
    /**
     * There are two start/end pairs, first and second, each kept as the raw server string. No
     * ordering between start and end is enforced here.
     */
    @SerializedName("start_time_1st")
    String start_time_1st;
    @SerializedName("end_time_1st")
    String end_time_1st;
    @SerializedName("start_time_2nd")
    String start_time_2nd;
    @SerializedName("end_time_2nd")
    String end_time_2nd;
    @SerializedName("live_index")
    int live_index;
    @SerializedName("course")
    String course;
    @SerializedName("current_time")
    String current_time;
    @SerializedName("playingTime")
    String playingTime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNum_star() {
        return num_star;
    }

    public void setNum_star(int num_star) {
        this.num_star = num_star;
    }

    public int getNum_gift() {
        return num_gift;
    }

    public void setNum_gift(int num_gift) {
        this.num_gift = num_gift;
    }

    public String getStart_time_1st() {
        return start_time_1st;
    }

    public void setStart_time_1st(String start_time_1st) {
        this.start_time_1st = start_time_1st;
    }

    public String getEnd_time_1st() {
        return end_time_1st;
    }

    public void setEnd_time_1st(String end_time_1st) {
        this.end_time_1st = end_time_1st;
    }

    public String getStart_time_2nd() {
        return start_time_2nd;
    }

    public void setStart_time_2nd(String start_time_2nd) {
        this.start_time_2nd = start_time_2nd;
    }

    public String getEnd_time_2nd() {
        return end_time_2nd;
    }

    public void setEnd_time_2nd(String end_time_2nd) {
        this.end_time_2nd = end_time_2nd;
    }

    public int getLive_index() {
        return live_index;
    }

    public void setLive_index(int live_index) {
        this.live_index = live_index;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getPlayingTime() {
        return playingTime;
    }

    public void setPlayingTime(String playingTime) {
        this.playingTime = playingTime;
    }

    /**
     * Returning 0 tells Android that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also accepts null, so an unset text field round-trips as null rather than as
        // an empty string.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoPath);
        // The three ints sit between the text fields. Reading any of them with readString instead
        // of readInt would misalign every later field.
        dest.writeInt(this.status);
        dest.writeInt(this.num_star);
        dest.writeInt(this.num_gift);
        dest.writeString(this.start_time_1st);
        dest.writeString(this.end_time_1st);
        dest.writeString(this.start_time_2nd);
        dest.writeString(this.end_time_2nd);
        dest.writeInt(this.live_index);
        dest.writeString(this.course);
        dest.writeString(this.current_time);
        dest.writeString(this.playingTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: five strings, three ints, four
     * strings, one int, then three strings. Adding or moving a field on only one side shifts every
     * later read onto the wrong bytes.
     */
    protected LiveClassItemNew(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.imagePath = in.readString();
        this.videoPath = in.readString();
        this.status = in.readInt();
        this.num_star = in.readInt();
        this.num_gift = in.readInt();
        this.start_time_1st = in.readString();
        this.end_time_1st = in.readString();
        this.start_time_2nd = in.readString();
        this.end_time_2nd = in.readString();
        this.live_index = in.readInt();
        this.course = in.readString();
        this.current_time = in.readString();
        this.playingTime = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances. newArray only allocates
     * an array whose slots are null.
     */
    public static final Creator<LiveClassItemNew> CREATOR = new Creator<LiveClassItemNew>() {
        @Override
        public LiveClassItemNew createFromParcel(Parcel source) {
            return new LiveClassItemNew(source);
        }

        @Override
        public LiveClassItemNew[] newArray(int size) {
            return new LiveClassItemNew[size];
        }
    };

    @Override
    public int compareTo(LiveClassItemNew liveClassItem) {
        return 0;

    }
}
