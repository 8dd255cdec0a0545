/*
 * Keeps process-wide session data in one eagerly created instance reached through getInstance():
 * the user profile, the free-lesson list, rank entries, unit info, the resource domain and the
 * unread count. loadUserProfile fills the profile lazily from JSON stored in Preferences. The rank
 * lookups filter whatever list setListRank last stored. The state fields are plain unsynchronised
 * references, so readers see whatever the last setter left; shared string keys and numeric codes
 * sit alongside them as constants.
 */
package com.rallefen.app.english.kid.utils;

import android.content.Context;

import com.rallefen.app.english.kid.entity.LessionExtend;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataSingleton {
    /**
     * Created during class initialisation, so getInstance() never returns null, and the private
     * constructor prevents any second instance.
     */
    private static final DataSingleton ourInstance = new DataSingleton();
    public static final String SCENARIO_NOTIFY_LIST_SAVED = "listScenarioNotySaved";

    /**
     * This field is static, unlike the other state fields, but with a single instance callers see
     * no difference. It stays null until the first addListLessonFree call.
     */
    private static ArrayList<String> listLessonFree;

    public static final String LESSION_ID = "lession_id",
            LESSION = "lession",
            LESSION_NUM = "lession_num",
            UNIT_NUM = "unit_num",
            EXE_INDEX = "exe_index";

    public static final String NOTIFY_SCENARIO = "notify_scenario";

    public static final String TYPE_WAKE_FREE_USER_TO_LEARN_NOTIFY_AFTER_2_DAY_REGISTER = "two_day_register_not_learn";
    public static final String TYPE_WAKE_ALL_USER_TO_LEARN_NOTIFY_AFTER_3_DAY_NOT_LEARN = "three_day_not_learn";

    private UserProfile userProfile;
    private LessionExtend lessionExtend;

    public static final String NOTIFICATION_STRING = "notification_string";
    public static final String NOTIFICATION_URL = "notification_url";

    public static final String LESSON_MODE = "lesson_mode";

    public static final int GO_TO_LESSON = 133;

    public static final int LESSION_NORMAL = 1;
    public static final int LESSION_INTERACT = 2;
    public static final int LESSION_ISPEAK = 3;
    public static final int LESSION_PARADIAGRAM = 4;
    public static final int LESSION_SMARTPHONIC = 5;
    public static final int LESSION_REVIEW = 6;

    private int totalUnread = 0;
    public static final int FREE_USER_NOTIFY_WELCOME_ID = -999;
    public static final int FREE_USER_NOTIFY_BUY_PACKAGE_ID = -998;
    public static final int FREE_USER_NOTIFY_WAKE_LEARN_2DAY_ID = -997;
    public static final int FREE_USER_NOTIFY_WAKE_LEARN_3DAY_ID = -996;
    public static final int FREE_USER_NOTIFY_WAKE_CHAMPION = -995;
    public static final int FREE_USER_NOTIFY_WAKE_LEARN_7DAY_ID = -994;
    public static final int FREE_USER_NOTIFY_WAKE_LEARN_N_DAY_ID = -992;
    public static final int FREE_USER_NOTIFY_PUSH_REGISTER1 = -991;
    public static final int FREE_USER_NOTIFY_PUSH_REGISTER2 = -992;
    public static final int FREE_USER_NOTIFY_PUSH_REGISTER3 = -993;
    public static final int FREE_USER_NOTIFY_WAKE_OR_LIVE = -993;
    /**
     * No setter is shown for this field, so it keeps this initial value.
     */
    private String domainResourceUrl = "https://static.kids-lessons.example";
    private long mediaResourceUrlType;

    private ArrayList<Rank> listRank;
    JSONObject unitInfos;

    public static DataSingleton getInstance() {
        return ourInstance;
    }

    private DataSingleton() {
    }

    public ArrayList<String> getListLessonFree() {
        return listLessonFree;
    }

    /**
     * Empties the list in place rather than dropping it. Once created, the list stays non-null,
     * and callers that got it earlier from getListLessonFree see the change.
     */
    public void clearLessonFree(){
        if(listLessonFree!=null&&listLessonFree.size()>0) {
            listLessonFree.clear();
        }
    }
    /**
     * Appends rather than replaces: calls with [a] and then [b] leave [a, b]. Passing null throws
     * NullPointerException from addAll. The parameter shadows the static field, which is why the
     * field is referenced through the class name.
     */
    public void addListLessonFree(ArrayList<String> listLessonFree) {
        if(DataSingleton.listLessonFree==null)
            DataSingleton.listLessonFree = new ArrayList<>();
        DataSingleton.listLessonFree.addAll(listLessonFree);
    }

    public LessionExtend getLessionExtend() {
        return lessionExtend;
    }

    public void setLessionExtend(LessionExtend lessionExtend) {
        this.lessionExtend = lessionExtend;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
    /**
     * Returns the cached profile when one is set. Otherwise it builds the key "UserProfile" +
     * stored username + "false" (username kid1 gives "UserProfilekid1false"), reads that JSON and
     * parses it with Gson. If nothing is stored, the field stays null and the next call tries
     * again. Once the field is set, a username change does not reload it; only
     * setUserProfile(null) lets a later call reread storage.
     */
    public UserProfile loadUserProfile(Context context) {
        if(userProfile==null){
            String keyStorage = "UserProfile" + Preferences.getIntance(context).getString("username")+"false";
            String objStr = Preferences.getIntance(context).getString(keyStorage);
            if(objStr!=null){
                userProfile = new Gson().fromJson(objStr,UserProfile.class);
            }

        }
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        // Prints the profile's toString to standard output on every call.
        System.out.println("set dc user profile: "+userProfile);
        this.userProfile = userProfile;
    }

    public JSONObject getUnitInfos() {

        return unitInfos;
    }

    public void setUnitInfos(JSONObject unitInfos) {
        this.unitInfos = unitInfos;
    }
    public ArrayList<Rank> getListRank() {
        return listRank;
    }

    public void setListRank(ArrayList<Rank> listRank) {
        this.listRank = listRank;
    }

    /**
     * A linear scan that returns a new list, empty when no ranks are stored or none match the
     * course. Adding to or removing from the result leaves listRank unchanged.
     */
    public ArrayList<Rank> getListRankByCourse(int course){
        ArrayList<Rank> results = new ArrayList<>();
        if(listRank!=null) {
            for (Rank r : listRank) {
                if (course == r.getCourse()) {
                    results.add(r);
                }
            }
        }
        return results;
    }
    /**
     * Returns the first rank in list order that matches both course and level, or null when none
     * matches or no list was set.
     */
    public Rank getListRankByLevel(int course, int level){
        if(listRank!=null) {
            for (Rank r : listRank) {
                if (course == r.getCourse() && level == r.getLevel()) {
                    return r;
                }
            }
        }
        return null;
    }

    public String getDomainResourceUrl() {
        return domainResourceUrl;
    }

    public long getMediaResourceUrlType() {
        return mediaResourceUrlType;
    }

    public void setMediaResourceUrlType(long mediaResourceUrlType) {
        this.mediaResourceUrlType = mediaResourceUrlType;
    }

    public int getTotalUnread() {
        return totalUnread;
    }

    public void setTotalUnread(int totalUnread) {
        this.totalUnread = totalUnread;
    }
}
