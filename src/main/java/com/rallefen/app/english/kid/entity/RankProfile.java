/*
 * Plain Gson record of one learner's entry in a ranking: identity fields, total and weekly points,
 * and counts for exercises, words, sentences, videos, phonics and games. The class declares no
 * constructor or setters, so Gson builds it through the implicit no-argument constructor and fills
 * the fields by their keys. A key absent from the JSON leaves its int at 0 and its String null.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One learner of a ranking list ("userranked").
 */
public class RankProfile {

    @SerializedName("number")
    private int number;
    @SerializedName("userName")
    private String userName;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * Empty when the learner has no avatar.
     */
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("point")
    private int point;
    /**
     * Numeric text.
     */
    @SerializedName("courseId")
    private String courseId;
    @SerializedName("level")
    private int level;
    @SerializedName("currentWeekPoint")
    private int currentWeekPoint;
    @SerializedName("lastWeekPoint")
    private int lastWeekPoint;
    @SerializedName("exercise")
    private int exercise;
    @SerializedName("word")
    private int word;
    @SerializedName("sentence")
    private int sentence;
    @SerializedName("video")
    private int video;
    @SerializedName("phonic")
    private int phonic;
    @SerializedName("game")
    private int game;

    public int getNumber() {
        return number;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Returns the raw text, unlike Rank's int course. Comparing it with a Rank needs parsing, and
     * Integer.parseInt throws on null or on text that is not digits.
     */
    public String getCourseId() {
        return courseId;
    }

    public int getLevel() {
        return level;
    }

    public int getCurrentWeekPoint() {
        return currentWeekPoint;
    }

    public int getLastWeekPoint() {
        return lastWeekPoint;
    }

    public int getExercise() {
        return exercise;
    }

    public int getWord() {
        return word;
    }

    public int getSentence() {
        return sentence;
    }

    public int getVideo() {
        return video;
    }

    public int getPhonic() {
        return phonic;
    }

    public int getGame() {
        return game;
    }
}
