/*
 * Wraps the "lessons" child object of a JSON response; when that key is missing or not an object,
 * the exception is printed and joLessson stays null.
 */
package com.rallefen.app.english.kid.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Lessons {
    JSONObject joLessson;
    public Lessons(JSONObject object){
        try {
            joLessson = object.getJSONObject("lessons");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJoLessson() {
        return joLessson;
    }

    public void setJoLessson(JSONObject joLessson) {
        this.joLessson = joLessson;
    }
}
