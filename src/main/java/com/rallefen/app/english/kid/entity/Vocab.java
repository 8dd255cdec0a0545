package com.rallefen.app.english.kid.entity;

import android.os.Parcel;

/**
 * A library vocabulary item (JSON key "vocabulary"). It has the shape of a Game (name, image) and
 * its own CREATOR, so a parcelled list of vocabs reads back as Vocab objects.
 */
public class Vocab extends Game {

    public Vocab() {
    }

    protected Vocab(Parcel in) {
        super(in);
    }

    public static final Creator<Vocab> CREATOR = new Creator<Vocab>() {
        @Override
        public Vocab createFromParcel(Parcel source) {
            return new Vocab(source);
        }

        @Override
        public Vocab[] newArray(int size) {
            return new Vocab[size];
        }
    };
}
