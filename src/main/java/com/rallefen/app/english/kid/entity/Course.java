package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A course with its "info" object.
 */
public class Course {

    @SerializedName("info")
    private CourseInfo info;

    public CourseInfo getInfo() {
        return info;
    }
}
