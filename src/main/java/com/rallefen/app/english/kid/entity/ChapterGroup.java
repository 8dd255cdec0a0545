/*
 * Turns one JSON object into a unit with a flat list of Lession items, and accepts two shapes. An
 * object with an "info" member takes the unit's names, number and id from that member, then
 * collects the lesson lists of a Gson-parsed Unit. Any other object is read as a flat record, and
 * its source decides between one lesson per game id and a single Gson-parsed lesson.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterGroup {
    /**
     * Only the constructor appends to this list, so a JSONException midway leaves it empty or
     * partly filled.
     */
    ArrayList<Lession> listChild = new ArrayList<>();
    int unitNum;
    /**
     * The constructor never assigns source or gameId, so they stay null until their setters are
     * called.
     */
    String source, unitId, nameUnit, nameEngUnit, gameId;


    public ChapterGroup(JSONObject object) {

        try {
            if (object.has("info")) {
                JSONObject joInfo = object.getJSONObject("info");
                if (joInfo.has("name")) {
                    nameUnit = joInfo.getString("name");
                }
                if (joInfo.has("nameEn")) {
                    nameEngUnit = joInfo.getString("nameEn");
                }
                // Unlike the optional names, num and id are required: a missing key throws and
                // skips to the catch, leaving unitId unset and listChild empty.
                unitNum = joInfo.getInt("num");
                unitId = joInfo.getString("id");
                System.out.println("unit ai đi trong cháp trơ gờ rúp: " + joInfo.getString("id"));

                // Gson re-reads the whole object rather than info, so the lesson arrays sit at the
                // top level; they are concatenated in the order written, which fixes the order of
                // listChild.
                Unit unit = new Gson().fromJson(object.toString(), Unit.class);
                listChild.addAll(unit.getVocas());
                listChild.addAll(unit.getLectures());
                listChild.addAll(unit.getPhonics());
                listChild.addAll(unit.getSpeaks());
                listChild.addAll(unit.getExtend());
                listChild.addAll(unit.getSpeak_practice());
                listChild.addAll(unit.getGame_pk());
                listChild.addAll(unit.getRallefen_call());

            } else {
                // All four keys are required here, and unitId is filled from the source value.
                nameUnit = object.getString("name");
                nameEngUnit = object.getString("nameEn");
                unitNum = object.getInt("num");
                unitId = object.getString("source");

                // A source containing "RV" adds one Lession per comma-separated part of gameId,
                // e.g. "4,7,9" gives three; each holds the whole gameId string, with unitId as
                // both unit id and source, while any other source yields one Gson-parsed lesson.
                if (object.getString("source").contains("RV")) {
                    System.out.println("vao day trong chapter group");
                    String[] listGame = object.getString("gameId").split(",");
                    for (int i = 0; i < listGame.length; i++) {
                        Lession lesson = new Lession();
                        lesson.setGameId(object.getString("gameId"));
                        lesson.setUnitId(unitId);
                        lesson.setSource(unitId);
                        listChild.add(lesson);
                    }
                } else {
                    Lession lessons = new Gson().fromJson(object.toString(), Lession.class);
                    listChild.add(lessons);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNameUnit() {
        return nameUnit;
    }

    public void setNameUnit(String nameUnit) {
        this.nameUnit = nameUnit;
    }

    public String getNameEngUnit() {
        return nameEngUnit;
    }

    public void setNameEngUnit(String nameEngUnit) {
        this.nameEngUnit = nameEngUnit;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public ArrayList<Lession> getListChild() {
        return listChild;
    }

    public void setListChild(ArrayList<Lession> listChild) {
        this.listChild = listChild;
    }

}
