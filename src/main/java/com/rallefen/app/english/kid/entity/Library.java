/*
 * Builds four content lists (games, songs, stories and vocabulary) from the "game", "song",
 * "story" and "vocabulary" arrays of a JSON object, with Gson parsing each into a typed array.
 * Each list is parsed in its own try block, so a missing or non-array key leaves only that list
 * null while the others still load.
 */
package com.rallefen.app.english.kid.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Library extends ResultObject {
    private ArrayList<Game> games;
    private ArrayList<Vocab> vocabs;
    private ArrayList<Song> songs;
    private ArrayList<Story> stories;

    public Library(JSONObject object) {
        super();
        try {

            // Gson parse errors are unchecked and not caught by the JSONException handler, so a
            // malformed element propagates out of the constructor; only a missing or non-array key
            // is caught.
            Game[] gamesArray = new Gson().fromJson(object.getJSONArray("game").toString(), Game[].class);
            // The fixed-size Arrays.asList view is copied into an ArrayList so the list can be
            // changed later.
            games = new ArrayList<>(Arrays.asList(gamesArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            Song[] gamesArray = new Gson().fromJson(object.getJSONArray("song").toString(), Song[].class);
            songs = new ArrayList<>(Arrays.asList(gamesArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            Story[] gamesArray = new Gson().fromJson(object.getJSONArray("story").toString(), Story[].class);
            stories = new ArrayList<>(Arrays.asList(gamesArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            Vocab[] gamesArray = new Gson().fromJson(object.getJSONArray("vocabulary").toString(), Vocab[].class);
            vocabs = new ArrayList<>(Arrays.asList(gamesArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public void setGames(ArrayList<Game> games) {
        this.games = games;
    }

    public ArrayList<Vocab> getVocabs() {
        return vocabs;
    }

    public void setVocabs(ArrayList<Vocab> vocabs) {
        this.vocabs = vocabs;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }
}
