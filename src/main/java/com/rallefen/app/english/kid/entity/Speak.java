/*
 * Represents one server record with the same fields, JSON keys and parcel layout as Phonic, filled
 * by Gson and read or changed through getters and setters that do no validation. writeToParcel
 * flattens the fields in declaration order and the Parcel constructor restores them in exactly
 * that order, so both must be edited in step. Strings may be null throughout, and the flag
 * isActive travels as a single byte.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Speak implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("source")
    private String source;
    @SerializedName("name")
    private String name;
    @SerializedName("slug")
    private String slug;
    @SerializedName("nameEn")
    private String nameEn;
    /**
     * The JSON key is "isActive" and Gson binds it to this field by name, whatever the accessors
     * are called.
     */
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("unitId")
    private int unitId;
    @SerializedName("num")
    private int num;
    @SerializedName("teacherId")
    private int teacherId;
    @SerializedName("type")
    private int type;
    @SerializedName("image")
    private String image;
    @SerializedName("videoId")
    private String videoId;
    /**
     * exerciseId and sentenceId are ints, while gameId and videoId are strings. Gson parses the
     * int fields only from numbers or numeric text.
     */
    @SerializedName("exerciseId")
    private int exerciseId;
    @SerializedName("gameId")
    private String gameId;
    @SerializedName("sentenceId")
    private int sentenceId;
    @SerializedName("tags")
    private String tags;
    @SerializedName("nameSeo")
    private String nameSeo;
    @SerializedName("descSeo")
    private String descSeo;
    /**
     * Both timestamps are longs, stored unchanged with no conversion or check.
     */
    @SerializedName("createdAt")
    private long createdAt;
    @SerializedName("updatedAt")
    private long updatedAt;
    @SerializedName("description")
    private String description;
    /**
     * The three trailing ints are kept exactly as received; their setters accept any value.
     */
    @SerializedName("tuVung")
    private int tuVung;
    @SerializedName("mauCau")
    private int mauCau;
    @SerializedName("phatAm")
    private int phatAm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(int sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getNameSeo() {
        return nameSeo;
    }

    public void setNameSeo(String nameSeo) {
        this.nameSeo = nameSeo;
    }

    public String getDescSeo() {
        return descSeo;
    }

    public void setDescSeo(String descSeo) {
        this.descSeo = descSeo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTuVung() {
        return tuVung;
    }

    public void setTuVung(int tuVung) {
        this.tuVung = tuVung;
    }

    public int getMauCau() {
        return mauCau;
    }

    public void setMauCau(int mauCau) {
        this.mauCau = mauCau;
    }

    public int getPhatAm() {
        return phatAm;
    }

    public void setPhatAm(int phatAm) {
        this.phatAm = phatAm;
    }

    /**
     * Returning 0 tells Android that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is int, four strings, byte, four ints, two strings, int, string, int, three
        // strings, two longs, string, three ints. The Parcel constructor repeats it.
        dest.writeInt(this.id);
        dest.writeString(this.source);
        dest.writeString(this.name);
        dest.writeString(this.slug);
        dest.writeString(this.nameEn);
        // True is written as 1 and false as 0. On reading, any byte other than 0 becomes true.
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unitId);
        dest.writeInt(this.num);
        dest.writeInt(this.teacherId);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.videoId);
        dest.writeInt(this.exerciseId);
        dest.writeString(this.gameId);
        dest.writeInt(this.sentenceId);
        dest.writeString(this.tags);
        dest.writeString(this.nameSeo);
        dest.writeString(this.descSeo);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.description);
        dest.writeInt(this.tuVung);
        dest.writeInt(this.mauCau);
        dest.writeInt(this.phatAm);
    }

    /**
     * Fields start at Java defaults: 0 for numbers, false for isActive and null for strings.
     */
    public Speak() {
    }

    /**
     * Every read mirrors a write in type and position. If one is skipped, each following field is
     * filled from the wrong bytes, for example a string read where an int was written.
     */
    protected Speak(Parcel in) {
        this.id = in.readInt();
        this.source = in.readString();
        this.name = in.readString();
        this.slug = in.readString();
        this.nameEn = in.readString();
        this.isActive = in.readByte() != 0;
        this.unitId = in.readInt();
        this.num = in.readInt();
        this.teacherId = in.readInt();
        this.type = in.readInt();
        this.image = in.readString();
        this.videoId = in.readString();
        this.exerciseId = in.readInt();
        this.gameId = in.readString();
        this.sentenceId = in.readInt();
        this.tags = in.readString();
        this.nameSeo = in.readString();
        this.descSeo = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.description = in.readString();
        this.tuVung = in.readInt();
        this.mauCau = in.readInt();
        this.phatAm = in.readInt();
    }

    /**
     * Android fetches this static CREATOR to rebuild Speak objects from a Parcel. newArray returns
     * an array of nulls for the caller to fill.
     */
    public static final Creator<Speak> CREATOR = new Creator<Speak>() {
        @Override
        public Speak createFromParcel(Parcel source) {
            return new Speak(source);
        }

        @Override
        public Speak[] newArray(int size) {
            return new Speak[size];
        }
    };
}
