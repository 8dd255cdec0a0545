/*
 * Holds one sticker record as eight string fields that Gson fills from the JSON keys named in each
 * annotation, and that can be passed between Android components as a Parcelable; writeToParcel and
 * the Parcel constructor must list the fields in the same order.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Sticker implements Parcelable {
    @SerializedName("defaultPos")
    private String defaultPos;
    @SerializedName("topicId")
    private String topicId;
    @SerializedName("filePath")
    private String filePath;
    @SerializedName("voicePath")
    private String voicePath;
    @SerializedName("name")
    private String name;
    @SerializedName("lessonId")
    private String lessonId;
    @SerializedName("lessonSource")
    private String lessonSource;
    @SerializedName("id")
    private String id;

    public String getDefaultPos() {
        return defaultPos;
    }

    public void setDefaultPos(String defaultPos) {
        this.defaultPos = defaultPos;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getLessonSource() {
        return lessonSource;
    }

    public void setLessonSource(String lessonSource) {
        this.lessonSource = lessonSource;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor or other special object that
        // Parcel must track.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (defaultPos, topicId, filePath, voicePath, name, lessonId,
        // lessonSource, id) is the only record of layout, since Parcel stores values without keys;
        // adding a field means adding it at the same position in the constructor below.
        dest.writeString(this.defaultPos);
        dest.writeString(this.topicId);
        dest.writeString(this.filePath);
        dest.writeString(this.voicePath);
        dest.writeString(this.name);
        dest.writeString(this.lessonId);
        dest.writeString(this.lessonSource);
        dest.writeString(this.id);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, so a swap of two lines would silently
     * put, say, the name into voicePath; null strings round-trip as null.
     */
    protected Sticker(Parcel in) {
        this.defaultPos = in.readString();
        this.topicId = in.readString();
        this.filePath = in.readString();
        this.voicePath = in.readString();
        this.name = in.readString();
        this.lessonId = in.readString();
        this.lessonSource = in.readString();
        this.id = in.readString();
    }

    /**
     * Android locates this field by reflection to rebuild Sticker objects and arrays from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
