/*
 * Shows the sticker topics in a two-column grid and reloads them from the server each time the
 * fragment resumes. The response is parsed with Gson into ArraySticker topics; when a user profile
 * is available, they are reordered so partly completed topics come first, fully completed ones
 * next and untouched ones last, with completion read per sticker from the profile's lesson rate.
 * initView shows the loading dialog and the response callback hides it, while the grid's layout
 * manager and spacing are attached only on the first bound response, tracked by loadedListSticker.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.StickerListAdapter;
import com.rallefen.app.english.kid.entity.ArraySticker;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.rallefen.app.english.kid.view.SpacesItemDecoration;
import com.rallefen.app.english.kid.view.WrapContentGridLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FragmenSticker extends BaseMainFragment {

    RecyclerView rvSticker;
    RelativeLayout rvBg;
    /**
     * Static, so every instance shares it and it holds the activity assigned last. It is cleared
     * when the fragment that assigned it is destroyed.
     */
    static MainActivity mainActivity;
    /**
     * Replaced by a freshly parsed list on every response; null until the first one arrives.
     */
    ArrayList<ArraySticker> listSticker;
    /**
     * Guards one-time setup of the layout manager and item decoration; RecyclerView keeps every
     * decoration added, so repeating the call on each resume would stack the spacing.
     */
    boolean loadedListSticker = false;


    @Override
    public int getResourceId() {
        return R.layout.fragment_sticker;
    }

    @Override
    public void initView() {
        getMainActivity().showLoadingDialog();
        System.out.println("vao itnit view");
        rvBg = (RelativeLayout) findView(R.id.view_root);
        rvSticker = (RecyclerView) findView(R.id.rv_sticker);
    }

    @Override
    public void loadData() {
        System.out.println("vao load data");
        // Stores the activity in the shared static field that onDestroy later clears.
        mainActivity = getMainActivity();
        trackEvent(ConstantEvents.STICKER_LIST, "true");
        logScreenName("FragmentSticker", "man_hinh_danhSachSticker");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the list again on every resume, so coming back to this screen refreshes the
        // completion ordering.
        getListSticker();
        getMainActivity().showBackBtn();
        System.out.println("vao resume frag sticker");
    }

    @Override
    public void init() {

        // Locks this screen to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getMainActivity().showActionBar();
        getMainActivity().showStatusBar();
        getMainActivity().hideSearchBtn();
        getMainActivity().hideIconSticker();
        getMainActivity().showSystemUI();


    }

    private void getListSticker(){
        // In both branches a new request is sent; when a list already exists, it is emptied first.
        if (listSticker == null) {
            requestSticker();
        } else {
            listSticker.clear();
            requestSticker();
        }
    }
    private void requestSticker() {
        // No request parameters are sent, and the whole body is parsed as a JSON array of topics.
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.learnapp.example/service/getStickerTopicsData",
                null,
                null, null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("ket qua request: "+response);
                        Gson gson = new Gson();
                        listSticker = gson.fromJson(response, new TypeToken<List<ArraySticker>>(){}.getType());

                        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
                        // Everything below, including binding the list and hiding the loading
                        // dialog, runs only when a profile exists.
                        if (userProfile != null) {
                            try {

                                ArrayList<ArraySticker> half = new ArrayList<>();
                                ArrayList<ArraySticker> full = new ArrayList<>();
                                ArrayList<ArraySticker> none = new ArrayList<>();

                                for (int i = 0; i < listSticker.size(); i++) {

                                    ArraySticker one = listSticker.get(i);
                                    if (one.getStickers() != null) {
                                        int value = 0;
                                        for (int j = 0; j < one.getStickers().size(); j++) {
                                            Sticker sticker = one.getStickers().get(j);
                                            // A sticker counts as completed only when its lesson's
                                            // rate is exactly 100.
                                            if (userProfile.getLessonRate(sticker.getLessonSource()) == 100) { //hoan thanh 100%
                                                value++;
                                            }
                                        }

                                        // With 4 stickers, 2 completed goes to half, 4 to full and
                                        // 0 to none; an empty sticker list gives 0 == 0 and lands
                                        // in full. Topics whose sticker list is null are dropped
                                        // from the result.
                                        if (value > 0 && value < one.getStickers().size()) {
                                            half.add(one);
                                        } else if (value == one.getStickers().size()) {
                                            full.add(one);
                                        } else {
                                            none.add(one);
                                        }
                                    }
                                }


                                // Rebuilds the list in half, full, none order and keeps server
                                // order within each group; a NullPointerException thrown during
                                // classification leaves the parsed order in place.
                                listSticker.clear();
                                for (int i = 0; i < half.size(); i++) {
                                    listSticker.add(half.get(i));
                                }
                                for (int i = 0; i < full.size(); i++) {
                                    listSticker.add(full.get(i));
                                }
                                for (int i = 0; i < none.size(); i++) {
                                    listSticker.add(none.get(i));
                                }
                            } catch (NullPointerException e) {
                                System.out.println("lỗi log: " + e.getMessage());
                            }

                            // A new adapter is built for each response, bound to the reordered
                            // list and the current profile.
                            StickerListAdapter adapter = new StickerListAdapter(getMainActivity(), listSticker, userProfile);
                            rvSticker.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            if (!loadedListSticker) {
                                rvSticker.setLayoutManager(new WrapContentGridLayoutManager(getMainActivity(), 2));
                               rvSticker.addItemDecoration(new SpacesItemDecoration(35));
                            }

                            loadedListSticker = true;
                            getMainActivity().hideLoadingDialog();
                        }
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainActivity == getActivity()) {
            mainActivity = null;
        }
    }

    @Override
    protected String getTitle() {
        return "Sticker";
    }
}
