package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One suggested activity of the home screen ("activities-suggest"). type: 1 buy a package,
 * 2 lesson, 3 live class, 4 and 7 web page (urlMobile), 5 video call, 6 web page (url).
 * The natural order is by type, ascending; a sort keeps the server's order within one type.
 */
public class ActivitySuggest implements Comparable<ActivitySuggest> {

    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("imageMobile")
    private String imageMobile;
    @SerializedName("lessonCode")
    private String lessonCode;
    /**
     * Epoch milliseconds.
     */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("url")
    private String url;
    @SerializedName("urlMobile")
    private String urlMobile;
    @SerializedName("videoId")
    private String videoId;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImageMobile() {
        return imageMobile;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlMobile() {
        return urlMobile;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public int compareTo(ActivitySuggest other) {
        return Integer.compare(type, other.type);
    }
}
