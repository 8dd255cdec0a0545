/*
 * Plain Gson record of an exam's name and its English name; it has no setters, so the values stay
 * as parsed.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One exam of an exam list.
 */
public class Exam {

    @SerializedName("name")
    private String name;
    @SerializedName("nameEn")
    private String nameEn;

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }
}
