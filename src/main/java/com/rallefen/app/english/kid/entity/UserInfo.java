/*
 * Holds the learner's and the parent's profile details as Gson reads and writes them. The contact
 * and personal fields have setters, so the app can change them locally before the enclosing
 * profile is written back to JSON. id, isTutor, remainVipDay, startTime and endTime have only
 * getters, so they change only when new JSON is parsed. Unlike several sibling entities, it is not
 * Parcelable.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" object of a UserProfile. UserProfile is kept as Gson JSON in the preferences, so
 * every field here is a plain value that writes and reads back unchanged.
 */
public class UserInfo {

    @SerializedName("id")
    private int id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("parentName")
    private String parentName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    @SerializedName("school")
    private String school;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Epoch milliseconds as text.
     */
    @SerializedName("birthday")
    private String birthday;
    /**
     * "1" or "0".
     */
    @SerializedName("gender")
    private String gender;
    @SerializedName("parentGender")
    private String parentGender;
    @SerializedName("isTutor")
    private String isTutor;
    /**
     * The day count is an int while startTime and endTime are text; nothing here derives one from
     * the other or keeps them consistent.
     */
    @SerializedName("remainVipDay")
    private int remainVipDay;
    /**
     * Start and end of the paid period, epoch milliseconds as text.
     */
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Takes the epoch-millisecond text as given. Nothing is parsed or validated here, so a value
     * that is not a number only surfaces where a caller parses it.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Accepts any text; only "1" and "0" match the documented values, and nothing here enforces
     * that.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getParentGender() {
        return parentGender;
    }

    public void setParentGender(String parentGender) {
        this.parentGender = parentGender;
    }

    public String getIsTutor() {
        return isTutor;
    }

    public int getRemainVipDay() {
        return remainVipDay;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
