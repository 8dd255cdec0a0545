/*
 * Lists the current user's course units for the learning results screen, bound through
 * UnitListCommentAdapter. loadData takes the course id from the user profile held in
 * DataSingleton. It posts the device type, username, app version and tutor flag to the product
 * service. The array stored under that course id is then turned into Unit, Presentation and
 * Lession objects in server order. No loading dialog is shown, and the course never comes from the
 * fragment arguments.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.UnitListCommentAdapter;
import com.rallefen.app.english.kid.entity.Course;
import com.rallefen.app.english.kid.entity.CourseSmartPhonic;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.Presentation;
import com.rallefen.app.english.kid.entity.Unit;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUnitListComment extends BaseMainFragment {

    public static final String COURSE = "course";

    private ListView listUnit;
    private UnitListCommentAdapter adapter;
    private Course course;
    private String courseID;
    private CourseSmartPhonic courseSmartPhonic;

    @Override
    public void initView() {
        listUnit = findView(R.id.list_unit);

    }

    @Override
    public void loadData() {
        // The course id is null when no user profile is loaded.
        courseID = DataSingleton.getInstance().getUserProfile() != null ? DataSingleton.getInstance().getUserProfile().getCurrentCourse() : null;

        // The version stays empty if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0);
            version = pInfo.versionName;
            System.out.println("version cua app: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The tutor flag defaults to 0 without a user profile.
        String isTutor = "0";
        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (userProfile != null) {
            isTutor = userProfile.getInfo().getIsTutor();
        }

        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidslearn.example/service/productappnew", new ApiParamsBuilder()
                .add("devicetype", "android")
                .add("username", Preferences.getIntance(getMainActivity()).getString("username"))
                .add("version", version)
                .add("isTutor", isTutor)
                .build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only errorCode 1 is success; other codes show the server message in an error
                    // dialog.
                    if (object.getInt("errorCode") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        // The list is local to this callback, so each load builds a fresh adapter
                        // and nothing is kept for later resumes.
                        ArrayList<Object> listUnits = new ArrayList<>();
                        // If the course id is absent from the data, the list view is left
                        // untouched and no message is shown.
                        if (data.has(courseID)) {
                            JSONArray unitsarr = data.getJSONArray(courseID);
                            for (int i = 0; i < unitsarr.length(); i++) {
                                JSONObject unit = unitsarr.getJSONObject(i);
                                // Type 1 becomes a Unit, 3 or 4 a Presentation, and any other type
                                // a Lession, each mapped from the entry's JSON by Gson.
                                int type = unit.getInt("type");
                                if (type == 1) {
                                    System.out.println("vào unit ben frag");

                                    Unit myLesson = new Gson().fromJson(unit.toString(), Unit.class);
                                    listUnits.add(myLesson);
                                } else if (type == 3 || type == 4) {
                                    Presentation u = new Gson().fromJson(unit.toString(), Presentation.class);
                                    listUnits.add(u);
                                } else {
                                    Lession lession = new Gson().fromJson(unit.toString(), Lession.class);
                                    listUnits.add(lession);
                                }
                            }
                            adapter = new UnitListCommentAdapter(getMainActivity(), -1, listUnits);
                            listUnit.setAdapter(adapter);

                        }
                    } else {
                        getMainActivity().showErrorDialog(object.getString("message"), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }
            }
        });
        // The screen name is logged right after the request is started, whatever the reply turns
        // out to be.
        logScreenName("FragmentUnitListComment", "man_hinh_ketQuaHocTap");
    }


    @Override
    public void init() {
    }

    @Override
    protected String getTitle() {
        // The title is the course name when course is set, and empty otherwise.
        if (course != null) {
            return course.getInfo().getName();
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reapplies the status bar, the action bar with its back button and portrait
        // orientation, and hides the sticker icon.
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().hideIconSticker();

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_unit_list;
    }

}
