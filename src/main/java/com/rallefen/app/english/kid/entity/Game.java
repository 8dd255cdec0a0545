/*
 * Describes one game as parsed by Gson and moves it between Android components as a Parcelable.
 * The server fields are read-only through getters. selected is the one mutable flag: setSelected
 * toggles it, and it is carried through the Parcel, so a picked game stays picked after it is
 * passed on. The Parcel constructor is protected so subclasses can reuse it, and CREATOR rebuilds
 * plain Game instances.
 */
package com.rallefen.app.english.kid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One game (exercise) of a lesson, mapped by Gson and carried as a Parcelable. Voca and Vocab
 * extend it.
 */
public class Game implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("game_url")
    private String game_url;
    @SerializedName("pathFile")
    private String pathFile;
    /**
     * 1 song, 2 interaction, 6 paragraph game.
     */
    @SerializedName("gameKind")
    private int gameKind;
    @SerializedName("gamePlatform")
    private int gamePlatform;
    /**
     * UI state: the game currently picked in a list. Not sent by the server.
     */
    private boolean selected;

    public Game() {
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

    public String getGame_url() {
        return game_url;
    }

    public String getPathFile() {
        return pathFile;
    }

    public int getGameKind() {
        return gameKind;
    }

    public int getGamePlatform() {
        return gamePlatform;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.game_url);
        dest.writeString(this.pathFile);
        dest.writeInt(this.gameKind);
        dest.writeInt(this.gamePlatform);
        // The flag is stored as one byte, 1 for true and 0 for false, and the constructor reads
        // any non-zero byte back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the values in the order writeToParcel wrote them: the int id, four strings, gameKind,
     * gamePlatform, then the selected byte. A subclass that adds fields must read them after
     * calling this constructor, in the same place its writeToParcel appends them.
     */
    protected Game(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.game_url = in.readString();
        this.pathFile = in.readString();
        this.gameKind = in.readInt();
        this.gamePlatform = in.readInt();
        this.selected = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild a Game; newArray lets it allocate a typed
     * array when a Game[] is unparcelled.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
