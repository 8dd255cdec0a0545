/*
 * Holds one notification, either parsed by Gson or built on the device through the setters, and
 * Gson can write it back to JSON. Every field except image has a setter. compareTo orders
 * notifications by time alone.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One notification: from "notify/getall" or made on the device and kept as JSON in the
 * preferences. The natural order is newest time first.
 */
public class NotificationObject implements Comparable<NotificationObject> {

    @SerializedName("id")
    private int id;
    /**
     * Title.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("content")
    private String content;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    /**
     * Epoch milliseconds.
     */
    @SerializedName("time")
    private long time;
    @SerializedName("unread")
    private boolean unread;

    public NotificationObject() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public int compareTo(NotificationObject other) {
        // With this.time 5000 and other.time 3000, Long.compare(3000, 5000) is negative, so this
        // notification sorts first. Two notifications with the same time compare as 0 even when
        // their ids differ.
        return Long.compare(other.time, time);
    }
}
