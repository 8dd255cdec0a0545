package com.rallefen.app.english.kid.entity;

import android.os.Parcel;

/**
 * A library song. It has the shape of a Lession (name, image, source) and its own CREATOR, so a
 * parcelled list of songs reads back as Song objects.
 */
public class Song extends Lession {

    public Song() {
    }

    protected Song(Parcel in) {
        super(in);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
