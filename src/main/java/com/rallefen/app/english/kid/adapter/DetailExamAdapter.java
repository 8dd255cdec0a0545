/*
 * RecyclerView adapter that lists exam lessons with a status icon, a score and an action button.
 * All three are derived from the cached user profile's point and completion rate for each lesson.
 * onBindViewHolder looks up both values by the lesson's source and folds them into one of four
 * display states. It then wires the button to open the lesson fragment with the lesson's source,
 * number and type, plus the unit number given to the constructor. getUrlGame fetches lesson info
 * over HTTP and hands the first game's path and URL, with the stored token and username, to
 * Util.getGameUrl.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailExamAdapter extends RecyclerView.Adapter<DetailExamAdapter.ViewHolder> {

    private MainActivity mainActivity;
    /**
     * Copy of the lesson list, taken at construction; binding reads only from this copy.
     */
    private ArrayList<Lession> exams;
    private int unitNum = 1;
    private boolean isOrigin = false;
    JSONObject joPointDefault;

    public DetailExamAdapter(MainActivity activity, List<Lession> listLession, int num, boolean isOrigin,JSONObject joPointDefault) {
        mainActivity = activity;
        exams = new ArrayList<>(listLession);
        unitNum = num;
        this.isOrigin = isOrigin;
        this.joPointDefault = joPointDefault;
        System.out.println("mang truyen sang exam: "+listLession.size());
    }

    @Override
    public DetailExamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.item_detail_exam, parent, false);
        return new DetailExamAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding needs a user profile cached in DataSingleton, because getUserProfile() is
        // dereferenced directly for the point and the rate.
        Lession exam = exams.get(position);
        System.out.println("exam id: "+exam.getSource());
        System.out.println("iu sow profile: "+DataSingleton.getInstance().getUserProfile());
        int point = DataSingleton.getInstance().getUserProfile().getLessonPoint(exam.getSource());
        System.out.println("diem bai exam: "+point);
        int rate = DataSingleton.getInstance().getUserProfile().getLessonRate(exam.getSource());
        // map completion rate and score to a display status
        if( rate==100){
            // A full rate of 100 splits on the score: point 60 gives state 4, point 90 gives state
            // 2. The cut is at 85.
            if(point<85){
                rate = 4;
            }
            else {
                rate =2;
            }
        }
        else if(rate==0){
            // A rate of 0 becomes state 1.
            rate =1;
        }
        else {
            // Any other rate, such as 40, becomes state 3. Because every branch reassigns rate, a
            // raw rate that happens to equal 2 or 4 still ends up as state 3 and cannot reach the
            // wrong case.
            rate=3;
        }
        // Each state picks an icon, a score colour (blue for states 1 to 3, red for state 4) and a
        // button label.
        switch (rate) {
            case 1: {
                holder.imgStatus.setImageResource(R.drawable.rec_add);
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearn.setText("Bắt đầu kiểm tra");
                break;
            }
            case 2: {
                holder.imgStatus.setImageResource(R.drawable.rec_check);
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearn.setText("Xem lại bài làm");
                break;
            }
            case 3: {
                holder.imgStatus.setImageResource(R.drawable.rec_refresh);
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearn.setText("Hoàn thành ngay");
                break;
            }
            case 4:{
                holder.imgStatus.setImageResource(R.drawable.rec_x);
                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearn.setText("Cải thiện điểm số");
                break;
            }
        }
        holder.txtScore.setText("" + point);

            // Visibility is only ever set to VISIBLE, for point below 70. At 70 or above, the
            // button keeps whatever visibility the layout or an earlier bind of this recycled
            // holder left.
            if(point<70){
                holder.btnLearn.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so it always opens the lesson bound most
            // recently; the leading 5 is passed through unchanged.
            holder.btnLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.gotoLessonFragment(5,exam.getSource(),exam.getNum(),unitNum,exam.getType());
                }
            });
    }

    @Override
    public int getItemCount() {
        if (exams != null) {
            return exams.size();
        } else {
            return 0;
        }
    }

    public static class ViewHolder extends BaseRecycleViewHolder {
        TextView txtDescription;
        TextView txtScore;
        TextView txtScoreDefault;
        Button btnLearn;
        ImageView imgStatus;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imgStatus = itemView.findViewById(R.id.img_status);
            txtDescription = itemView.findViewById(R.id.txt_description);
            txtScore = itemView.findViewById(R.id.txt_score_exam);
            txtScoreDefault = itemView.findViewById(R.id.txt_score_full_exam);
            btnLearn = itemView.findViewById(R.id.btn_learn_exam);
        }
    }
    /**
     * Posts the lesson id to the lesson-info service. The response must hold data.game as an array
     * whose first entry has pathFile and game_url. An empty array or a missing key raises
     * JSONException, which is only printed.
     */
    private void getUrlGame(String lesson){
        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.learnapp.example/service/lessoninfo", new ApiParamsBuilder().add("id",lesson).build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject data = new JSONObject(response);
                   JSONObject dataGame = data.getJSONObject("data");
                   JSONArray arrData = dataGame.getJSONArray("game");

                   String pathFile = arrData.getJSONObject(0).getString("pathFile");
                    String game_urlApi = arrData.getJSONObject(0).getString("game_url");
                    // The token and username are read from preferences at response time, not when
                    // the request is made.
                    String token = Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token");
                    String user = Preferences.getIntance(mainActivity).getString("username");
                    Util.getGameUrl(pathFile,game_urlApi,user,token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
