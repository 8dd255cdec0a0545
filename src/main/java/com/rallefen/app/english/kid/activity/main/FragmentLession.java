/*
 * Shows one lesson. It reads the lesson source, number and unit from the arguments and records the
 * source as the profile's current lesson. It then posts the source to the lesson info service and,
 * on success, turns the reply into a LessionDetail. From that detail it sets the title, fills the
 * exercise rate list with the video first and the games after it, and opens FragmentVideo in the
 * child content frame. FragmentVideo gets a back-reference to this fragment so it can call
 * notifyAdapter, and the activity's video mode listener shows or hides the score view.
 */
package com.rallefen.app.english.kid.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.ExerciseRateAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionDetail;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLession extends BaseMainFragment {

    /**
     * Argument keys for this screen; FragmentLessonExtend also reads its source from LESSION_ID.
     */
    public static final String LESSION_ID = "lession id";
    public static final String LESSION_NUM = "lession num";
    public static final String UNIT_NUM = "unit num";

    /**
     * Stays -1 until a successful lesson info response sets it from the server's lesson id.
     */
    private int lession_id = -1;

    private int lession_num = 0;

    private int unit_num = 0;

    private View viewScore;

    private RecyclerView listExerciseRate;
    private ExerciseRateAdapter adapter;

    private ArrayList<Object> exercises;

    private LessionDetail lessionDetail;

    @Override
    protected String getTitle() {

        // Before the arguments or the response supply a lesson number, the title is empty.
        if (lession_num <= 0) return "";

        return "Buổi " + lession_num + " - Unit " + unit_num;
    }

    private String lessionSource;

    @Override
    public int getResourceId() {
        return R.layout.fragment_lession;
    }

    @Override
    public void initView() {
        viewScore = findView(R.id.view_exercise_rate);

        listExerciseRate = (RecyclerView) findView(R.id.list_exercise_rate);
    }

    @Override
    public void loadData() {

        // This dereferences getArguments() directly, so the fragment must be created with
        // arguments; a missing key yields an empty source string.
        lessionSource = getArguments().getString(LESSION_ID,"");

        lession_num = getArguments().getInt(LESSION_NUM);

        unit_num = getArguments().getInt(UNIT_NUM);

        //lưu lại sõurce lession mới mở
        UserProfile profile = DataSingleton.getInstance().getUserProfile();

        if (profile != null && lessionSource != null){
            profile.setCurrentLesson(lessionSource);
        }

        // Posts {"id": source}; only the callback below fills the list and opens the video, so
        // until the reply arrives the list has no adapter from this path.
        MyHttpClient.getInstance().
                makePostRequest(getMainActivity(), "https://api.kidlearning.example/service/lessoninfo",
                        new ApiParamsBuilder()
                                .add("id",lessionSource)
                                .build(),
                        null, null, true, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String result) {

                                try {
                                    JSONObject responseJson = new JSONObject(result);
                                    int errorCode = responseJson.getInt("errorCode");

                                    // Only errorCode 1 is treated as success; any other code shows
                                    // the server's "message" in an error dialog.
                                    if (errorCode == 1) {

                                        LessionDetail lessionDetail = new Gson().fromJson(responseJson.getJSONObject("data").toString(), LessionDetail.class);
                                        Lession lession = lessionDetail.getLesson();
                                        ArrayList<Game> games = lessionDetail.getGames();
                                        StringBuilder builder = new StringBuilder();
                                        // Joins game ids with commas and no trailing comma: games
                                        // with ids 3, 7 and 9 give "3,7,9", and an empty game list
                                        // gives "".
                                        for(int i =0 ; i < games.size(); i++){
                                            builder.append(games.get(i).getId() + (i==games.size()-1? "":","));
                                        }

                                        lession.setGameId(builder.toString());
                                        lessionDetail.setLesson(lession);

                                        // The server's lesson number and unit number replace the
                                        // values read from the arguments, so the title and
                                        // getTitle follow the server from here on.
                                        lession_id = lessionDetail.getLesson().getId();
                                        lession_num = lessionDetail.getLesson().getNum();
                                        unit_num = lessionDetail.getUnit().getInfo().getNum();

                                        getMainActivity().setTitle("Buổi " + lession_num + " - Unit " + unit_num);

                                        lessionDetail.setId(lession_id);

                                        // The list is ArrayList<Object> because it mixes one video
                                        // entry at index 0 with Game entries from index 1 onward.
                                        exercises = new ArrayList<>();
                                        //má mày lại thêm dô list
                                        exercises.add(lessionDetail.getVideo());

                                        exercises.addAll(lessionDetail.getGames());

                                        // Each successful response builds a fresh adapter over the
                                        // new list, replacing any earlier one.
                                        adapter = new ExerciseRateAdapter(getMainActivity(),exercises);

                                        listExerciseRate.setAdapter(adapter);

                                        //mở fragment video trước
                                        showVideoLession(lessionDetail);
                                    }
                                    else {
                                        String errorMessage = responseJson.getString("message");
                                        getMainActivity().showErrorDialog(errorMessage, null);
                                    }


                                } catch (JSONException e) {
                                    // Malformed JSON or a missing key lands here, so the list and
                                    // title stay as they were and no message is shown.
                                    e.printStackTrace();
                                }
                            }
                        });



        //muốn biết chế độ nào dc open lên
        getMainActivity().setVideoModeChangeListener(position -> {

            // Mode position 0 hides the score view; any other position shows it.
            if (position ==0){
                viewScore.setVisibility(View.GONE);
            }
            else {
                viewScore.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void init() {
        getMainActivity().showBackBtn();
    }

    /**
     * Uses replace on the child fragment manager, so frame_lession_content holds one content
     * fragment at a time; commit() schedules the change rather than running it immediately.
     */
    private void changeContentFragment(BaseMainFragment fragment) {
        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.frame_lession_content, fragment);
        transaction.commit();

    }

    /**
     * Passes the parsed detail under the "lession" key, which requires LessionDetail to be
     * Parcelable. It also sets the back-reference that FragmentVideo uses to reach notifyAdapter.
     */
    private void showVideoLession(LessionDetail lession){

        FragmentVideo fragmentVideo = new FragmentVideo();

        fragmentVideo.lessionFragment = FragmentLession.this;

        Bundle bundle = new Bundle();
        bundle.putParcelable("lession",lession);
        fragmentVideo.setArguments(bundle);

        changeContentFragment(fragmentVideo);
    }

    /**
     * Refreshes the existing adapter. If none exists yet, one is built over exercises, which is
     * still null when no lesson response has been handled.
     */
    public void notifyAdapter(){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new ExerciseRateAdapter(getMainActivity(),exercises);
            listExerciseRate.setAdapter(adapter);
        }
    }
}
