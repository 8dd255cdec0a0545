/*
 * Holds one notification that Gson fills: an id, a url, content text, an image, an unread flag and
 * a time. It flattens these into a Parcel field by field. ResultObject declares nothing, so the
 * superclass adds no state that would need parceling. The fields are private with no accessors, so
 * only Gson and the Parcel constructor set them.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotifyMessage extends ResultObject implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("content")
    private String content;
    @SerializedName("image")
    private String image;
    @SerializedName("unread")
    private boolean unread;
    @SerializedName("time")
    private long time;



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeString(this.image);
        // unread is stored as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte(this.unread ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
    }

    public NotifyMessage() {
    }

    /**
     * Must read in the write order: int, three strings, byte, long. Any mismatch shifts the values
     * that follow.
     */
    protected NotifyMessage(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.unread = in.readByte() != 0;
        this.time = in.readLong();
    }

    public static final Creator<NotifyMessage> CREATOR = new Creator<NotifyMessage>() {
        @Override
        public NotifyMessage createFromParcel(Parcel source) {
            return new NotifyMessage(source);
        }

        @Override
        public NotifyMessage[] newArray(int size) {
            return new NotifyMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
