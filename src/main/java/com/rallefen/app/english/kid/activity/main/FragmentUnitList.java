/*
 * Lists the units of one course. loadData calls loadDefaultPoint, which first fetches system data
 * holding the default lesson points and the unit infos. Inside that callback it requests the
 * product list, sending the device type, username, app version and tutor flag. It then takes the
 * array for the chosen course and turns each entry into a Unit, Presentation or Lession. The
 * result is kept in listUnits and bound by setDataToListView, which onResume also calls so that a
 * returning user sees the cached list again. The lesson point defaults and the course id are
 * handed to the adapter along with the list.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.UnitListAdapter;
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
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUnitList extends BaseMainFragment {

    /**
     * Argument keys: COURSE and FROM_MENU choose which course is listed, CLASS_NAME supplies the
     * title, and POS gives the row to scroll to after binding.
     */
    public static final String COURSE = "course";
    public static final String CLASS_NAME = "class_name";
    public static final String JODIALOG = "jo_dialog";
    public static final String POS = "pos_scroll";
    public static final String FROM_MENU = "from_menu";

    private ListView listUnit;
    private UnitListAdapter adapter;
    private Course course;
    private String courseID;
    private CourseSmartPhonic courseSmartPhonic;
    private boolean isFromMenu;

    public FragmentUnitList() {
    }


    /**
     * Mixed list of Unit, Presentation and Lession objects in server order. It is null until the
     * product reply is parsed and is reused on later resumes.
     */
    ArrayList<Object> listUnits;
    String titleUnit = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initView() {
        listUnit = findView(R.id.list_unit);

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("vào resume");
        getMainActivity().getUserProfileBackground();
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showSystemUI();
        getMainActivity().showBackBtn();
        getMainActivity().hideIconSticker();
        getMainActivity().hideSearchBtn();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Does nothing until the product reply has filled listUnits. After that, each resume
        // rebuilds the adapter from the cached list.
        setDataToListView();
    }

    /**
     * Default total points per lesson, taken from the system data and passed to the adapter with
     * the units; null until the first reply arrives.
     */
    JSONObject jbLessonPointDefault;

    /**
     * Loads the system data (default lesson points, unit infos), then the unit list of the course.
     */
    private void loadDefaultPoint() {
        // The dialog is hidden after the list is bound, or when the course is not found. The error paths show an error dialog
        // instead.
        getMainActivity().showLoadingDialog();

        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidslearn.example/service/sysdata", null, null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jbResult = new JSONObject(response);
                    // A reply without lesson2TotalPoint or unitInfos throws here, and the outer
                    // catch shows a generic error dialog instead of requesting the products.
                    jbLessonPointDefault = jbResult.getJSONObject("lesson2TotalPoint");

                    System.out.println("vapo unit list");
                    // FROM_MENU defaults to true, so without that argument the course comes from
                    // the current user profile. Otherwise the COURSE argument is used, defaulting
                    // to course 1.
                    isFromMenu = getArguments().getBoolean(FROM_MENU, true);


                    if (isFromMenu)
                        courseID = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
                    else
                        courseID = getArguments().getString(COURSE, "1");
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();


                    JSONObject unitInfoJSB = jbResult.getJSONObject("unitInfos");

                    DataSingleton.getInstance().setUnitInfos(unitInfoJSB);

                    // Fallback version sent when the package lookup fails.
                    String version = "3.2.5";
                    try {
                        PackageInfo pInfo = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0);
                        version = pInfo.versionName;
                        System.out.println("version cua app: " + version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The tutor flag defaults to 0 when no user profile is loaded.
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
                                System.out.println("rets pon unit: " + response);
                                System.out.println("cọt ai đi truyền sang: " + courseID);
                                JSONObject object = new JSONObject(response);
                                // Only errorCode 1 counts as success; any other value shows the
                                // server message in an error dialog.
                                if (object.getInt("errorCode") == 1) {
                                    JSONObject data = object.getJSONObject("data");
                                    System.out.println("DATA trong: " + data);
                                    listUnits = new ArrayList<>();
                                    // listUnits is replaced and clearLessonFree is called before
                                    // parsing, so a repeated load does not append to earlier
                                    // results.
                                    DataSingleton.getInstance().clearLessonFree();
                                    if (data.has(courseID)) {
                                        JSONArray unitsarr = data.getJSONArray(courseID);

                                        for (int i = 0; i < unitsarr.length(); i++) {
                                            JSONObject unit = unitsarr.getJSONObject(i);
                                            // The entry type picks the class: 1 becomes a Unit, 3
                                            // or 4 a Presentation, and any other value, for
                                            // example 2, a Lession.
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

                                        Gson gsonr = new GsonBuilder().create();

                                        System.out.println("mảng unit: " + gsonr.toJson(listUnits));
                                        System.out.println("độ dài mảng unit: " + listUnits.size());
                                        setDataToListView();


                                        getMainActivity().hideLoadingDialog();

                                    } else {
                                        // When the course id is absent from the data, the loading
                                        // dialog is hidden without binding, and listUnits is left
                                        // empty.
                                        System.out.println("khoong tim thay corse aidi");
                                        getMainActivity().hideLoadingDialog();
                                    }
                                } else {
                                    getMainActivity().showErrorDialog(object.getString("message"), null);
                                }


                            } catch (Exception e) {
                                // Any parsing failure, such as a missing data field or an entry
                                // without an integer type, shows a generic error dialog.
                                e.printStackTrace();
                                getMainActivity().showErrorDialog(null, null);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    getMainActivity().showErrorDialog(null, null);
                }
            }


        });


    }

    /**
     * Binds only when there are units and the view still exists. Because onDestroy nulls listUnit,
     * a reply that arrives after destruction skips binding. A new adapter is built each time with
     * the lesson points and the course id. The list then scrolls smoothly to POS when that
     * argument is above 0; an absent argument reads as 0.
     */
    private void setDataToListView() {
        if (listUnits != null && listUnits.size() > 0 && listUnit != null) {

            adapter = new UnitListAdapter(getMainActivity(), -1, listUnits, jbLessonPointDefault, courseID);
            listUnit.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            int ps = getArguments().getInt(POS);
            if (ps > 0)
                listUnit.smoothScrollToPosition(ps);
        }
    }

    @Override
    public void loadData() {

        System.out.println("Vào load data");
        loadDefaultPoint();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view and the adapter turns setDataToListView and reloadListView into no-ops
        // after destruction.
        listUnit = null;
        adapter = null;

    }

    @Override
    public void init() {
    }

    @Override
    protected String getTitle() {
        // The title is the CLASS_NAME argument, empty when absent, and is also kept in titleUnit.
        titleUnit = getArguments().getString(CLASS_NAME, "");
        return titleUnit;
    }

    /**
     * Repaints the rows through the existing adapter without rebuilding it. It does nothing before
     * the first bind or after destruction.
     */
    public void reloadListView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_unit_list;
    }

}
