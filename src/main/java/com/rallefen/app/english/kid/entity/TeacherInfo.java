/*
 * Holds one teacher as parsed by Gson, exposes the values through read-only getters, and moves the
 * teacher between Android components as a Parcelable. writeToParcel sends the int id followed by
 * four strings, and the protected Parcel constructor must read them back in that same order.
 * CREATOR is the static entry Android uses to rebuild single instances and typed arrays.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A teacher: "teacher_info" of a Unit and "info" of a TeacherProfile.
 */
public class TeacherInfo implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("job")
    private String job;
    /**
     * HTML text.
     */
    @SerializedName("description")
    private String description;

    /**
     * Gson builds the object with this constructor before setting the fields, so keys missing from
     * the JSON leave id at 0 and the strings null.
     */
    public TeacherInfo() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getJob() {
        return job;
    }

    /**
     * Returns the markup exactly as received; rendering or stripping the HTML is up to the caller.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.job);
        dest.writeString(this.description);
    }

    protected TeacherInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.job = in.readString();
        this.description = in.readString();
    }

    public static final Creator<TeacherInfo> CREATOR = new Creator<TeacherInfo>() {
        @Override
        public TeacherInfo createFromParcel(Parcel source) {
            return new TeacherInfo(source);
        }

        @Override
        public TeacherInfo[] newArray(int size) {
            return new TeacherInfo[size];
        }
    };
}
