/*
 * Shows one teacher's profile and statistics. loadData reads the teacher id from the fragment
 * arguments and posts it to the teacher statistic service. The JSON reply is parsed with Gson into
 * a TeacherProfile and passed to showProfile, which fills the views bound in initView. The action
 * bar is hidden on this screen.
 */
package com.rallefen.app.english.kid.activity.main;

import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.entity.TeacherProfile;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTeacherProfile extends BaseMainFragment {
    public static final String TEACHER_ID = "teacher id";

    private TextView txtName, txtIntro, txtTask, txtVocab, txtGramma, txtSpeak, txtLibrary, txtGame;
    private ImageView imgAvatar;

    @Override
    public void initView() {
        txtName = findView(R.id.txt_name);
        txtIntro = findView(R.id.txt_intro);
        txtTask = findView(R.id.txt_task);
        txtVocab = findView(R.id.txt_vocab);
        txtGramma = findView(R.id.txt_gramma);
        txtSpeak = findView(R.id.txt_speak);
        txtLibrary = findView(R.id.txt_library);
        txtGame = findView(R.id.txt_game);
        imgAvatar = findView(R.id.img_avatar);
    }

    @Override
    public void loadData() {
        try {
            // If there is no arguments bundle, this line throws a NullPointerException, which the
            // empty catch below swallows. No request is made in that case, but the screen name is
            // still logged.
            int teacherId = getArguments().getInt(TEACHER_ID);
            MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidslearn.example/service/teacherstatistic", new ApiParamsBuilder()
                    .add("teacherid", teacherId + "")
                    .build(), null, null, true, new MyHttpClient.RequestCallback() {
                @Override
                public void onResponse(String response) {
                    // The reply is parsed into a JSONObject first, so malformed text raises a
                    // JSONException and shows a generic error dialog. Gson then maps that object's
                    // text onto TeacherProfile.
                    try {
                        JSONObject object = new JSONObject(response);
                        TeacherProfile data = new Gson().fromJson(object.toString(), TeacherProfile.class);
                        showProfile(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getMainActivity().showErrorDialog(null, null);
                    }
                }
            });
        } catch (NullPointerException e) {

        }
        logScreenName("FragmentTeacherProfile", "man_hinh_thongTinGiaoVien");
    }

    /**
     * Loads the avatar through Picasso, scaled to fit inside the image view, and renders the
     * description as HTML. The totals are written as plain numbers.
     */
    private void showProfile(TeacherProfile profile) {
        Picasso.with(getMainActivity()).load(
                Util.getImageUrl(profile.getInfo().getImage())
        ).fit().centerInside().into(imgAvatar);

        txtName.setText(profile.getInfo().getName());
        txtIntro.setText(Html.fromHtml(profile.getInfo().getDescription()));
        // The vocab, grammar, speak and game fields show the words, sentence, phonic and video
        // totals respectively.
        txtTask.setText(String.valueOf(profile.getExerciseTotal()));
        txtVocab.setText(String.valueOf(profile.getWordsTotal()));
        txtGramma.setText(String.valueOf(profile.getSentenceTotal()));
        txtSpeak.setText(String.valueOf(profile.getPhonicTotal()));
        txtLibrary.setText(String.valueOf(0));
        txtGame.setText(String.valueOf(profile.getVideoTotal()));
    }

    @Override
    public void init() {
        getMainActivity().hideActionBar();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_teacher_profile;
    }

    @Override
    protected String getTitle() {
        return null;
    }
}
