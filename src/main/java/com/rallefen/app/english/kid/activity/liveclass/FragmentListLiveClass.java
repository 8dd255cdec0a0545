/*
 * Lists the live classes for the course picked in the action bar's class spinner. The view,
 * adapter, activity and course id are static so that the static showSpinClass and getListLive can
 * reach them without a fragment instance. init restores the saved class choice from Preferences
 * and either opens the spinner or fetches at once. Each fetch posts the course and username and
 * rebuilds the adapter from the JSON response. onDestroy clears the statics only when the owning
 * activity is destroyed, and the response callback returns early once they are null.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.BaseMainFragment;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.adapter.ListLiveClassAdapter;
import com.rallefen.app.english.kid.entity.LiveClassItemNew;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentListLiveClass extends BaseMainFragment {

    SwipeRefreshLayout srl;
    /**
     * These statics are shared across instances, so the latest initView wins and a late response
     * fills whichever list is current.
     */
    static RecyclerView rvList;
    static ListLiveClassAdapter listLiveClassAdapter;
    static TextView tvNolive;

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showSystemUI();
        getMainActivity().showBackBtn();
        getMainActivity().showIconSpinner();
    }

    @Override
    public void initView() {
        mainActivity = getMainActivity();
        srl = findView(R.id.srl);
        rvList = findView(R.id.rv_list_liveclass);
        tvNolive = findView(R.id.tv_no_live);

        // A grid with one column, which lays the items out as a single vertical list.
        rvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is stopped as soon as the request is sent, not when the
                // response arrives.
                getListLive(courseId);
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * Holds "0" until init replaces it with the stored class_live value, which is "-1" when
     * nothing has been saved yet.
     */
    static String courseId = "0";
    static MainActivity mainActivity;

    public static void showSpinClass(String name) {

        // The checks run in order, so a name containing both 3 and 4 maps to "1". A name with none
        // of 3, 4 or 5 keeps the previous courseId.
        if ((name).contains("3")) {
            courseId = "1";
        } else if ((name).contains("4")) {
            courseId = "2";
        } else if ((name).contains("5"))
            courseId = "3";
        // The choice is saved as an int under class_live so that init can restore it the next time
        // the list is shown.
        Preferences.getIntance(mainActivity).addInt("class_live", Integer.parseInt(courseId));
        FragmentListLiveClass.getListLive(courseId);
    }

    @Override
    public void onDestroy() {
        // Drop the static references only when their activity itself is destroyed; a list popped
        // from the back stack leaves them for the action bar's class spinner.
        if (mainActivity == getMainActivity() && getMainActivity().isDestroyed()) {
            mainActivity = null;
            rvList = null;
            tvNolive = null;
            listLiveClassAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void loadData() {


        logScreenName("FragmentListLiveClass", "man_hinh_listLiveClass");
    }

    public static void getListLive(String course) {
        // A NullPointerException raised while building or sending the request is caught and
        // ignored, so no request goes out and the list stays as it was.
        try {
            System.out.println("Cọt ai đi: " + course);
            MyHttpClient.getInstance().makePostRequest(mainActivity,
                    "https://liveclass.example/api/liveClass/list"
                    , new ApiParamsBuilder()
                            .add("course", course)
                            .add("username", Preferences.getIntance(mainActivity).getString("username"))
                            .build(), null, null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after onDestroy has cleared the statics; in
                            // that case it is dropped.
                            if (mainActivity == null || rvList == null || tvNolive == null) {
                                return;
                            }
                            try {
                                System.out.println("rét pon: " + response);
                                JSONObject json = new JSONObject(response);
                                // Responses with any resultCode other than 1 are ignored and leave
                                // the current list on screen.
                                if (json.getInt("resultCode") == 1) {

                                    String data = json.get("data").toString();

                                    List<LiveClassItemNew> list;
                                    Gson gson = new Gson();
                                    Type typeT = new TypeToken<List<LiveClassItemNew>>() {
                                    }.getType();
                                    list = gson.fromJson(data, typeT);
                                    // A new adapter is built for every response instead of
                                    // updating the existing one.
                                    listLiveClassAdapter = new ListLiveClassAdapter(mainActivity, (ArrayList<LiveClassItemNew>) list);
                                    rvList.setAdapter(listLiveClassAdapter);
                                    listLiveClassAdapter.notifyDataSetChanged();
                                    // An empty data array shows the no-live text above an empty
                                    // list.
                                    if (list.size() == 0) {
                                        tvNolive.setVisibility(View.VISIBLE);
                                    } else tvNolive.setVisibility(View.GONE);

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                mainActivity.showErrorDialog(ex.getMessage(), null);
                            }
                        }
                    });
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void init() {
        getMainActivity().setTitle(getTitle());
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        courseId = String.valueOf(Preferences.getIntance(getMainActivity()).getInt("class_live", -1));
        System.out.println("courseid da chon: " + Preferences.getIntance(getMainActivity()).getInt("class_live", -1));
        // With no saved class the spinner is opened instead of fetching, and the fetch then comes
        // from showSpinClass once the user picks a class.
        if (Preferences.getIntance(getMainActivity()).getInt("class_live", -1) == -1) {
            getMainActivity().spLiveClassClick();
            System.out.println("goi autocloick ben nay");
        } else {
            getMainActivity().spLiveClassSelect(Preferences.getIntance(getMainActivity()).getInt("class_live", -1));
            FragmentListLiveClass.getListLive(String.valueOf(Preferences.getIntance(getMainActivity()).getInt("class_live", -1)));
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_list_liveclass;
    }

    @Override
    protected String getTitle() {
        return "Live Class";
    }
}
