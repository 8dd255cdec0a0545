/*
 * Describes a single lecture record whose fields Gson fills from the JSON keys named in each
 * annotation. The Parcelable methods copy all 24 fields into and out of a Parcel so the object can
 * pass between Android components. Keys absent from the JSON leave their fields at 0, false or
 * null.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Lecture implements Parcelable {

    /**
     * The annotation strings are the payload's key names: a Java field can be renamed freely, but
     * changing a key string breaks parsing of that field.
     */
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
     * Gson writes this field directly, so the isActive/setActive accessor naming has no effect on
     * parsing.
     */
    @SerializedName("isActive")
    private boolean isActive;
    /**
     * unitId here is an int, while ChapterGroup keeps its unit id as a String, so values moving
     * between the two need conversion.
     */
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
    @SerializedName("exerciseId")
    private int exerciseId;
    @SerializedName("gameId")
    private String gameId;
    @SerializedName("sentenceId")
    private int sentenceId;
    @SerializedName("tags")
    private String tags;
    /**
     * nameSeo, descSeo, tags and description are optional strings that stay null when their keys
     * are absent, and are parceled as null.
     */
    @SerializedName("nameSeo")
    private String nameSeo;
    @SerializedName("descSeo")
    private String descSeo;
    /**
     * The timestamps are longs, so a JSON number with a fractional part or beyond the long range
     * makes Gson throw.
     */
    @SerializedName("createdAt")
    private long createdAt;
    @SerializedName("updatedAt")
    private long updatedAt;
    @SerializedName("description")
    private String description;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written in declaration order, and the Parcel constructor reads them back
        // in exactly this order; a new field must be added at the same position in both methods,
        // or every later read is shifted.
        dest.writeInt(this.id);
        // writeString accepts null and readString returns it as null, so unset string fields
        // survive the round trip.
        dest.writeString(this.source);
        dest.writeString(this.name);
        dest.writeString(this.slug);
        dest.writeString(this.nameEn);
        // The flag is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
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
        // The timestamps use writeLong so they keep their full 64-bit range; writing them as int
        // would truncate them.
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.description);
        dest.writeInt(this.tuVung);
        dest.writeInt(this.mauCau);
        dest.writeInt(this.phatAm);
    }

    /**
     * Gson uses this no-argument constructor, so field defaults apply to any key missing from the
     * JSON.
     */
    public Lecture() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; reading a type other than the one
     * written at a position garbles every later field.
     */
    protected Lecture(Parcel in) {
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
     * Android looks up this static CREATOR field by name to rebuild Lecture objects, including
     * inside typed lists read with createTypedArrayList.
     */
    public static final Parcelable.Creator<Lecture> CREATOR = new Parcelable.Creator<Lecture>() {
        @Override
        public Lecture createFromParcel(Parcel source) {
            return new Lecture(source);
        }

        @Override
        public Lecture[] newArray(int size) {
            return new Lecture[size];
        }
    };
}
