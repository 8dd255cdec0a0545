/*
 * Shows the rank tiers of the user's current course. When a tier is tapped, it lists the users
 * ranked in that tier and opens a popup describing it. initView connects a ListView to
 * listProfiles through RankListAdapter, and loadData fills the RecyclerView with tiers from
 * DataSingleton. Each tier tap calls loadRankedList, which refills listProfiles in place from a
 * POST response, and showRankPopup, which places a dimmed popup under the tapped tier.
 * rankRequestId makes sure only the answer to the latest tap is applied.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.RankAdapter;
import com.rallefen.app.english.kid.adapter.RankListAdapter;
import com.rallefen.app.english.kid.entity.CoursePoint;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.RankProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentRanking extends BaseMainFragment {

    private RecyclerView recyclerRank;
    private ListView listRanked;
    /**
     * Backing list shared by the adapter and the click listener. It is cleared and refilled but
     * never replaced, so both keep seeing the same object.
     */
    private ArrayList<RankProfile> listProfiles;
    private RankListAdapter adapter;
    /**
     * Incremented for each ranked-list request. A response whose captured id no longer matches is
     * dropped. For example, if tier A and then tier B are tapped, a late reply for A returns
     * early.
     */
    private int rankRequestId;

    @Override
    public int getResourceId() {
        return R.layout.fragment_rank;
    }

    @Override
    protected String getTitle() {
        return "Bảng xếp hạng";
    }

    @Override
    public void initView() {
        recyclerRank = findView(R.id.recycler_rank);
        listProfiles = new ArrayList<>();
        listRanked = findView(R.id.list_rank);
        listRanked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes listProfiles directly, which matches the adapter
                // built on that same list.
                RankProfile rp = listProfiles.get(i);
                getMainActivity().goToFriendProfileFragment(rp);
            }
        });
        adapter = new RankListAdapter(getMainActivity(), -1, listProfiles);
        listRanked.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        //set hang
        int course = Integer.parseInt(DataSingleton.getInstance().getUserProfile().getCurrentCourse());
        // Tiers come from DataSingleton for the current course. The course must parse as an int,
        // or loadData throws before the tier list is set.
        ArrayList<Rank> listRank = DataSingleton.getInstance().getListRankByCourse(course);
        System.out.println("size ranhk: " + listRank.size());
        System.out.println("cọt lấy ranhk: " + course);

        recyclerRank.setAdapter(new RankAdapter(getMainActivity(), listRank, new RankAdapter.OnItemClickedListener() {

            @Override
            public void onItemClicked(int position, RankAdapter.ViewHolder holderPosition, Rank item) {


                // Both calls act on the tapped tier: the list reloads for that tier's course and
                // level, and the popup is anchored to the tapped item's image.
                loadRankedList(item.getCourse(), item.getLevel());
                showRankPopup(holderPosition.getImg(),item);
            }
        }));
        logScreenName("FragmentRanking","man_hinh_bangXepHang");
    }

    /**
     * Tapping the user's own tier, with the same course and level, adds the username to the
     * params. For example, a user at course 2, level 3 sends the username for tier (2,3) but not
     * for tier (2,4).
     */
    private void loadRankedList(int course, int rank) {
        HashMap<String, String> params = new ApiParamsBuilder()
                .add("course", course + "")
                .add("level", rank + "")
                .build();

        String cour = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
        System.out.println("iu sờ cuột: " + cour);
        CoursePoint cp = DataSingleton.getInstance().getUserProfile().getCoursePoints().get(cour);
        // A missing CoursePoint gives -1, which matches only a requested level of -1.
        int level = cp != null ? cp.getLevel() : -1;
        System.out.println("usow level: " + level);
        if(Integer.parseInt(DataSingleton.getInstance().getUserProfile().getCurrentCourse()) == course && level == rank){
            params.put("username",DataSingleton.getInstance().getUserProfile().getUserName());
        }
        System.out.println("cọt: " + course);
        System.out.println("ranh: " + rank);
        // The request id is captured before sending, so the callback can compare it with the
        // counter when it runs.
        final int requestId = ++rankRequestId;
        MyHttpClient.getInstance()
                .makePostRequest(getMainActivity(), "https://api.school-app.example/service/userranked",
                        params, null, null, false, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("rét pon: " + response);
                                if (requestId != rankRequestId) {
                                    return;
                                }
                                ArrayList<RankProfile> rankProfiles = null;
                                try {

                                    // An unparseable response falls back to an empty list, so the
                                    // list is cleared instead of still showing the previous tier.
                                    rankProfiles = new Gson().fromJson(response, new TypeToken<List<RankProfile>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    rankProfiles = new Gson().fromJson("[]", new TypeToken<List<RankProfile>>() {
                                    }.getType());
                                }
                                // Clearing and then adding keeps the adapter's list object the
                                // same, so notifyDataSetChanged is enough to redraw.
                                listProfiles.clear();
                                if (rankProfiles != null) {
                                    listProfiles.addAll(rankProfiles);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
    }


    /**
     * Builds a popup with the tier's name, point range and description, and positions it below the
     * tapped view with an indicator pointing at it.
     */
    private void showRankPopup(View cView, Rank item) {


        PopupWindow mPopupWindow = new PopupWindow(getMainActivity());
        View popupView = LayoutInflater.from(getMainActivity()).inflate(R.layout.popup_rank, new LinearLayout(getMainActivity()), false);
        TextView viewName = popupView.findViewById(R.id.txt_rank_name);
        TextView viewPointRange = popupView.findViewById(R.id.txt_point_range);
        TextView viewRankDiscription = popupView.findViewById(R.id.txt_description);
        View views = popupView.findViewById(R.id.indicator);


        viewName.setText("Hạng "+ item.getName());
        viewPointRange.setText(item.getPointrange());
        viewRankDiscription.setText(item.getDescription());

        // The screen size limits the popup's horizontal position and is the measure spec used for
        // the popup view.
        Display display = getMainActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        popupView.measure(size.x, size.y);

        // 15dp converted to pixels. Half of it is subtracted from each indicator margin, which
        // centres an element of that width on the target x.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int[] location = new int[2];
        cView.getLocationOnScreen(location);
        // The popup's top edge goes 20px below the bottom of the tapped view.
        location[1] += cView.getHeight() + 20;
        // There are three placements. Near the left edge the popup is pinned to x=0, near the
        // right edge it is pinned to size.x minus its width, and otherwise it is centred on the
        // tapped view. In each case the indicator's left margin is set to point at the view's
        // centre. Example: screen 1080, popup 600, view at x=100 with width 200. Since 100 < 300,
        // the popup goes to x=0 and the margin is 100+100-pixel/2.
        if (location[0] < popupView.getMeasuredWidth() / 2) {
            ((ViewGroup.MarginLayoutParams) views.getLayoutParams()).leftMargin = location[0] + cView.getWidth() / 2 - pixel / 2;
            location[0] = 0;
        } else if (size.x - location[0] - cView.getMeasuredWidth() / 2 < popupView.getMeasuredWidth() / 2) {
            ((ViewGroup.MarginLayoutParams) views.getLayoutParams()).leftMargin = location[0] - (size.x - popupView.getMeasuredWidth()) + cView.getWidth() / 2 - pixel / 2;
            location[0] = size.x - popupView.getMeasuredWidth();
        } else {
            ((ViewGroup.MarginLayoutParams) views.getLayoutParams()).leftMargin = popupView.getMeasuredWidth() / 2 - pixel / 2;
            location[0] = location[0] + cView.getWidth() / 2 - popupView.getMeasuredWidth() / 2;
        }

        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background is set before showing. dimBehind uses whether the background is
        // null to decide how many parents to climb.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(cView.getRootView(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);


        // Must run after showAtLocation, because it reads window layout params from the view
        // hierarchy of the shown popup.
        dimBehind(mPopupWindow);

    }

    /**
     * Climbs from the content view to the view that carries the popup window's
     * WindowManager.LayoutParams. The number of levels depends on whether a background is set, and
     * on Android M and above one more level is climbed.
     */
    public void dimBehind(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // The assignment leaves FLAG_DIM_BEHIND as the only flag set. A dimAmount of 0.3 darkens
        // the content behind the popup by 30%.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    @Override
    public void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shown again on every resume, since screens such as FragmentProfile
        // hide it. Portrait and the back button are restored at the same time.
        getMainActivity().showActionBar();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getMainActivity().showBackBtn();
        getMainActivity().hideIconSticker();
    }
}
