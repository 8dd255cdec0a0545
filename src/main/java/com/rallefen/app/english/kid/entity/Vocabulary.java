package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One word of an exercise's "game_question": the English word, its Vietnamese meaning, a
 * picture and the path of its spoken audio.
 */
public class Vocabulary {

    @SerializedName("value")
    private String value;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("voice")
    private String voice;

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getVoice() {
        return voice;
    }
}
