/*
 * Shows another learner's ranking profile. The caller passes a RankProfile through setProfile, and
 * loadData fills in the name, school, weekly points and per-activity counts. It also loads the
 * avatar and a medal image chosen by course and level. The coin total starts as a placeholder and
 * is replaced when the userinfonew reply for that username arrives.
 */
package com.rallefen.app.english.kid.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.RankProfile;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.services.BadIntDeserializer;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

public class FragmentFriendProfile extends BaseMainFragment {

    /**
     * Must be set through setProfile before loadData runs, since loadData reads it without a null
     * check.
     */
    private RankProfile profile;

    private ImageView imgAvatar;
    private TextView txtName;
    private TextView txtSchool;
    private TextView txtPoint;
    private TextView txtCurrentWeekPoint;
    private TextView txtLastWeekPoint;

    private TextView txtExercise;
    private TextView txtGame;
    private TextView txtVocab;
    private TextView txtSentences;
    private TextView txtLibrary;
    private TextView txtPhonics;

    private ImageView imgMedal;

    public RankProfile getProfile() {
        return profile;
    }

    public void setProfile(RankProfile profile) {
        this.profile = profile;
    }

    @Override
    public void initView() {
        txtName = findView(R.id.txt_name);
        txtSchool = findView(R.id.txt_school);
        txtPoint = findView(R.id.txt_coin_point);

        txtCurrentWeekPoint = findView(R.id.txt_current_week_point);
        txtLastWeekPoint = findView(R.id.txt_last_week_point);

        txtExercise = findView(R.id.txt_exercises);
        txtGame = findView(R.id.txt_game);
        txtVocab = findView(R.id.txt_vocab);
        txtSentences = findView(R.id.txt_sentence);
        txtLibrary = findView(R.id.txt_library);
        txtPhonics = findView(R.id.txt_phonic);

        imgAvatar = findView(R.id.img_avatar);
        imgMedal = findView(R.id.img_medal);
    }

    @Override
    public void loadData() {
        txtName.setText(profile.getName());
        txtSchool.setText(profile.getAddress());
        // This placeholder stays on screen if the coin request fails or its reply doesn't parse,
        // because those errors are swallowed below.
        txtPoint.setText("Đang cập nhật");

        txtCurrentWeekPoint.setText("Tuần hiện tại: " + profile.getCurrentWeekPoint() + " điểm");
        txtLastWeekPoint.setText("Điểm tuần trước: " + profile.getLastWeekPoint() + " điểm");

        txtExercise.setText(String.valueOf(profile.getExercise()));
        txtGame.setText(String.valueOf(profile.getGame()));
        txtVocab.setText(String.valueOf(profile.getWord()));
        txtSentences.setText(String.valueOf(profile.getSentence()));
        txtLibrary.setText(String.valueOf(profile.getVideo()));
        txtPhonics.setText(String.valueOf(profile.getPhonic()));

        Picasso.with(getMainActivity()).load(Util.getImageUrl(profile.getAvatar())).fit().centerInside().into(imgAvatar);

        // The course id is held as a string and parsed to an int here, so a non-numeric id throws
        // before the medal image and the coin request run.
        Rank rank = DataSingleton.getInstance().getListRankByLevel(Integer.parseInt(profile.getCourseId()), profile.getLevel());

        Picasso.with(getMainActivity()).load(Util.getImageUrl(rank.getImage())).fit().centerInside().into(imgMedal);

        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearning.example/service/userinfonew", new ApiParamsBuilder().add("username", profile.getUserName()).build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    // Integer fields are read through BadIntDeserializer, registered for
                    // Integer.class. This local profile shadows the field and supplies only the
                    // coin text.
                    UserProfile profile = new GsonBuilder().registerTypeAdapter(Integer.class, new BadIntDeserializer()).create().fromJson(body, UserProfile.class);

                    if (profile != null) {
                        txtPoint.setText(profile.getCoinText());
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {

                }
            }
        });
        logScreenName("FragmentFriendProfile","man_hinh_thongTinBanBe");
    }

    /**
     * Shows the status bar and hides the action bar, so this screen has no title bar; getTitle
     * returns null to match.
     */
    @Override
    public void init() {
        getMainActivity().showStatusBar();
        getMainActivity().hideActionBar();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_friend_profile;
    }

    @Override
    protected String getTitle() {
        return null;
    }


}
