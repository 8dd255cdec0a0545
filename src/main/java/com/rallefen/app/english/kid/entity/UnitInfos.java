/*
 * Keeps only the object stored under "unitInfos" in a JSON document; if that key is missing or not
 * an object, the error is printed and the field stays null.
 */
package com.rallefen.app.english.kid.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitInfos {

    JSONObject unitInfos;

    public UnitInfos(JSONObject jsonObject) {
        try {
            unitInfos = jsonObject.getJSONObject("unitInfos");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getUnitInfos() {
        return this.unitInfos;
    }

    public void setUnitInfos(JSONObject unitInfos) {
        this.unitInfos = unitInfos;
    }
}
