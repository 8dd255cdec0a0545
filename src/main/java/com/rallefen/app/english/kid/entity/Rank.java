/*
 * Plain Gson record of one rank entry: the course and level it applies to, its name, description,
 * image and point range. It has no setters, so every value comes from the JSON.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One rank of the rank table ("userrank"): a level of a course and its point range.
 */
public class Rank {

    @SerializedName("course")
    private int course;
    @SerializedName("level")
    private int level;
    @SerializedName("name")
    private String name;
    /**
     * Kept as raw text; nothing in this class parses it into bounds.
     */
    @SerializedName("pointrange")
    private String pointrange;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;

    public int getCourse() {
        return course;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getPointrange() {
        return pointrange;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
