package com.rallefen.app.english.kid.entity;

import android.os.Parcel;

/**
 * A library story. It has the shape of Sentences (name) and its own CREATOR, so a parcelled list
 * of stories reads back as Story objects.
 */
public class Story extends Sentences {

    public Story() {
    }

    protected Story(Parcel in) {
        super(in);
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
