package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One sticker topic ("getStickerTopicsData") with its stickers. icon and background are paths
 * that callers append to a host.
 */
public class ArraySticker {

    @SerializedName("topicId")
    private String topicId;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("background")
    private String background;
    @SerializedName("stickers")
    private ArrayList<Sticker> stickers;

    public String getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }
}
