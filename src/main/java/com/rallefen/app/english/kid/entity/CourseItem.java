/*
 * Holds one course as read by Gson from JSON and passes it between Android components as a
 * Parcelable. Gson fills the private fields through their @SerializedName keys after building the
 * object with the no-argument constructor. Callers read the fields only through getters, so the
 * values stay as parsed. writeToParcel and the Parcel constructor must list the fields in the same
 * order, and CREATOR is the entry point Android uses to rebuild a course from a Parcel.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One course of the course list ("courseslist"), also the "course" of a LessionDetail.
 */
public class CourseItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("intro")
    private String intro;
    /**
     * Numeric text (average vote); may be missing.
     */
    @SerializedName("totalUserVote")
    private String totalUserVote;
    @SerializedName("totalUserLearning")
    private String totalUserLearning;
    @SerializedName("imgBorder")
    private String imgBorder;
    @SerializedName("imgBg")
    private String imgBg;
    @SerializedName("url")
    private String url;

    /**
     * Gson builds the object with this constructor and then sets the fields, so a key missing from
     * the JSON leaves id at 0 and the Strings null.
     */
    public CourseItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getTotalUserVote() {
        return totalUserVote;
    }

    public String getTotalUserLearning() {
        return totalUserLearning;
    }

    public String getImgBorder() {
        return imgBorder;
    }

    public String getImgBg() {
        return imgBg;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel format: the Parcel constructor reads the int id first and then
        // the eight strings in this exact sequence. Adding or moving a field on only one side
        // shifts every later value.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeString(this.totalUserVote);
        dest.writeString(this.totalUserLearning);
        dest.writeString(this.imgBorder);
        dest.writeString(this.imgBg);
        dest.writeString(this.url);
    }

    protected CourseItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.intro = in.readString();
        this.totalUserVote = in.readString();
        this.totalUserLearning = in.readString();
        this.imgBorder = in.readString();
        this.imgBg = in.readString();
        this.url = in.readString();
    }

    public static final Creator<CourseItem> CREATOR = new Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel source) {
            return new CourseItem(source);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };
}
