/*
 * Shows every published live class passed to it as a two-column grid with name search. loadData
 * reads the list from the fragment arguments and shows it. The search button builds
 * listSearchPublished from that list and replaces the grid only when the result is not empty.
 * Tapping an item opens the larger live-class screen at a 16:9 size based on the screen width.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.BaseMainFragment;
import com.rallefen.app.english.kid.adapter.LiveClassPublishedAdapter;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.interfaces.OnInteractVideo;

import java.util.ArrayList;

public class FragmentLiveClassPublishedList extends BaseMainFragment implements OnInteractVideo {

    private RecyclerView liveClassPublishedRecycleView;
    boolean isPlaying;
    private ArrayList<LiveClassItem> listPublished = new ArrayList<>();
    private ArrayList<LiveClassItem> listSearchPublished = new ArrayList<>();
    private TextView txtBack;
    private ImageButton searchBtn;
    private EditText editTextSearch;

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().showBtnSearch();
    }

    @Override
    public void initView() {
        liveClassPublishedRecycleView = (RecyclerView) findView(R.id.all_published_video);
        editTextSearch = (EditText) findView(R.id.edt_search_video);
        searchBtn = (ImageButton) findView(R.id.btn_search_video);
        searchBtn.setClickable(true);
        searchBtn.setOnClickListener(v -> {
            // An empty query restores the full list. A search with no matches leaves the previous
            // grid on screen, because the adapter is replaced only for a non-empty result.
            if (TextUtils.isEmpty(editTextSearch.getText().toString())) {
                listSearchPublished = new ArrayList<>(listPublished);
            } else {
                search(editTextSearch.getText().toString());
            }
            if (listSearchPublished.size() > 0) {
                LiveClassPublishedAdapter liveClassPublishedAdapter = new LiveClassPublishedAdapter(getMainActivity(), listSearchPublished, getMainActivity().getScreenDisplay(), this);
                liveClassPublishedRecycleView.setLayoutManager(new GridLayoutManager(getMainActivity(), 2));
                liveClassPublishedRecycleView.setAdapter(liveClassPublishedAdapter);
                liveClassPublishedAdapter.notifyDataSetChanged();
            }
        });
        txtBack = (TextView) findView(R.id.back_txt);
        txtBack.setOnClickListener(v -> getMainActivity().back(v));

    }

    private void search(String search) {
        // Case-insensitive substring match on the name: "cat" matches "Cat Song". Clearing the
        // list first keeps results from earlier searches from adding up.
        listSearchPublished.clear();
        for (LiveClassItem item : listPublished) {
            if (item.getName().toLowerCase().contains(search.toLowerCase())) {
                listSearchPublished.add(item);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().hideSystemUI();

    }

    @Override
    public void loadData() {
        // Requires arguments holding a parcelable list under "listLiveClassItems". The grid shows
        // that list until a search replaces it.
        listPublished = this.getArguments().getParcelableArrayList("listLiveClassItems");
        LiveClassPublishedAdapter liveClassPublishedAdapter = new LiveClassPublishedAdapter(getMainActivity(), listPublished, getMainActivity().getScreenDisplay(), this);
        liveClassPublishedRecycleView.setLayoutManager(new GridLayoutManager(getMainActivity(), 2));
        liveClassPublishedRecycleView.setAdapter(liveClassPublishedAdapter);
        logScreenName("FragmentLiveClassPublishedList", "man_hinh_khongdungden");
    }


    @Override
    public int getResourceId() {
        return R.layout.fragment_liveclass_published;
    }

    @Override
    public void init() {
        getMainActivity().setTitle(getTitle());
        getMainActivity().showMenuBtn();
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showBtnSearch();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected String getTitle() {
        return "Live Class";
    }

    LiveClassItem getLiveClassById(int id, ArrayList<LiveClassItem> list) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getId() == id) {
                return list.get(j);
            }
        }
        return null;
    }

    @Override
    public void clickOnPublishedVideo(int i) {
        Point pointMax = getMainActivity().getScreenDisplay();
        // The id is looked up in the full list, so items found through a search still resolve.
        LiveClassItem selected = getLiveClassById(i, listPublished);
        // Screen-width based 16:9 size, for example 720 / 1.777 = 405.2, which is truncated to
        // 405.
        Point point = new Point(pointMax.x, (int) (pointMax.x / 1.777));
        getMainActivity().goToCurrentLiveClassFragment(selected, point);
    }

    @Override
    public void clickOnScheduleVideo(int position) {

    }
}
