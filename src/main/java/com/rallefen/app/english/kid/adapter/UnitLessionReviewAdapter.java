/*
 * Shows a unit's review exercises as a RecyclerView list of cards, one card per lesson source
 * string. Each card's status, colours and button label come from the score that the shared user
 * profile holds for that source, compared against a default point total taken from a JSON map. A
 * tap on a card's button stores the chosen lesson and unit in Preferences, asks MainActivity to
 * record and open the lesson screen, and logs an analytics event chosen by the button's label. The
 * activity, lessons and point map are fixed when the adapter is built.
 */
package com.rallefen.app.english.kid.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose items are lesson source strings; lessonOrigin, lessionPlus and lessionFuture are
 * shared by all rows rather than held per row.
 */
public class UnitLessionReviewAdapter extends RecyclerView.Adapter<UnitLessionReviewAdapter.ViewHolder> {

    private MainActivity mainActivity;
    private int unitNum, unitNumFuture;
    private boolean isOrigin = false;
    private ArrayList<String> lessions;
    private Lession lessonOrigin, lessionPlus, lessionFuture;
    /**
     * Maps lesson source keys to total default points; only the entry whose key equals
     * lessonOrigin's source is read.
     */
    JSONObject joPointDefault;
    FirebaseAnalytics mFirebaseAnalytics;

    public UnitLessionReviewAdapter( MainActivity mainActivity, List<String> lessions, Lession lessionplus, Lession lessionFuture, Lession lessonOrigin, int unitNum, int unitNumFuture, boolean isOrigin, JSONObject joPointDefault) {
        this.mainActivity = mainActivity;
        // Copies the given list, so later changes to the caller's list do not reach this adapter
        // without a new instance.
        this.lessions = new ArrayList<>(lessions);
        this.unitNum = unitNum;
        this.unitNumFuture = unitNumFuture;
        this.lessonOrigin = lessonOrigin;
        this.lessionFuture = lessionFuture;
        this.lessionPlus = lessionplus;
        this.isOrigin = isOrigin;
        this.joPointDefault = joPointDefault;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_lesson_general, parent, false);
        // On tablets a row that is not an origin row wraps its width and fills the height, which
        // suits a horizontal list; every other case fills the width and wraps the height.
        if(mainActivity.isTablet()) {
            if(isOrigin)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            else view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String source = lessions.get(position);
        int state, completePoint = 0;
        int exerciseRate = 0;
        boolean isCompleted = false;
        // Holders are recycled, so both panels are reset on every bind.
        holder.itemNormal.setVisibility(View.VISIBLE);
        holder.itemOrigin.setVisibility(View.GONE);
        holder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.exe_format), (position + 1)));

        // With no user profile the score stays 0 and the card shows as new. Any positive rate
        // counts as complete, so completePoint is only ever 0 or 100.
        if (DataSingleton.getInstance().getUserProfile() != null) {
            exerciseRate = DataSingleton.getInstance().getUserProfile().getExerciseRate(source);
            isCompleted = exerciseRate > 0;
            if (isCompleted) {
                completePoint = 100;
            }
        }

        // Stays 0.0 when no key matches lessonOrigin's source; a value that cannot be read as a
        // double is skipped and the search goes on.
        double max = 0.0;
        Iterator<String> iter = joPointDefault.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                if (lessonOrigin.getSource().equals(key)) {
                    max = joPointDefault.getDouble(key);
                    break;
                }
            } catch (JSONException e) {
                // skip keys that can't be read
            }
        }
        // Copied into a final local so the lambda below can capture it.
        final int finalCompletePoint = completePoint;
        holder.btnLearn.setOnClickListener(view -> {
            if(finalCompletePoint == 100) {
                Preferences.getIntance(mainActivity).addBoolean("state_complete", true);
            }else Preferences.getIntance(mainActivity).addBoolean("state_complete", false);
            // The last row passes lessionFuture as the next lesson and every other row passes
            // lessionPlus; if the chosen one is null, saving is skipped but navigation still runs.
            Lession lessionTmp = (position == lessions.size() - 1) ? lessionFuture : lessionPlus;
            if(lessionTmp != null)
            mainActivity.saveLessionUnitClass(lessonOrigin, lessionTmp, position + 1, "6", lessionTmp.getType() + "", unitNum, unitNumFuture);
            System.out.println("Tai là lession rì viu");
            Preferences.getIntance(mainActivity).addString(ConstantEvents.UNIT_ID, lessonOrigin.getSource());
            Preferences.getIntance(mainActivity).addString(ConstantEvents.UNIT_TYPE, "lession");
            // Uses the holder's current adapter position, while the save call above uses the
            // position captured at bind time.
            mainActivity.gotoLessonFragment(6, lessonOrigin.getSource(), lessonOrigin.getNum(), unitNum, lessonOrigin.getType(), holder.getAdapterPosition());
            // Picks the analytics event by the label set in the state switch below, so those
            // labels and these cases must stay identical. The review label has no case and logs
            // nothing.
            switch (holder.btnLearn.getText().toString()) {
                case "Làm bài mới":
                    trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.NEW_LESSON);
                    break;
                case "Hoàn thành ngay":
                    trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.DONE_NOW_LESSON);
                    break;
                case "Cải thiện điểm số":
                    trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.IMPROVE_LESSON);
                    break;
            }
        });
        // Shows each lesson's share of the total. For example max 30.0 over 3 lessons gives "10.0
        // ", and removing ".0" leaves "/10 ". max 30.0 over 4 lessons shows "/7.5 ".
        holder.txtScoreDefault.setText("/" + (max / lessions.size() + " ").replace(".0", ""));
        if (completePoint == 100) {
            // Compares the rate with the whole max, not the per-lesson share shown on the card.
            // For example, rate 8 with max 30.0 gives state 4, the improve-score style.
            if (exerciseRate < max) {
                state = 4;
            } else {
                state = 2;
            }
        } else if (completePoint == 0)
            state = 1;
        else {
            state = 3;
        }

        // Each state sets background, status icon, progress drawable, text colours and button
        // label together, so a recycled card keeps nothing from its last bind.
        switch (state){
            case 1:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_3);
                holder.imgStatus.setImageResource(R.drawable.rec_add);
                holder.progress.setProgressDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.progress4));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#0a5c8f"));
                holder.btnLearn.setText("Làm bài mới");
                break;
            case 2:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_check);
                holder.progress.setProgressDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.progress2));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#3fc2ca"));
                holder.btnLearn.setText("Xem lại bài làm");
                break;
            case 3:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_2);
                holder.imgStatus.setImageResource(R.drawable.rec_refresh);
                holder.progress.setProgressDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.progress3));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#ffa900"));
                holder.btnLearn.setText("Hoàn thành ngay");
                break;
            case 4:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_x);
                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress1));
                holder.txtProgress.setTextColor(Color.parseColor("#b83922"));
                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearn.setText("Cải thiện điểm số");
                break;
        }

        holder.txtProgress.setText(completePoint + "%");
        holder.txtScore.setText(String.valueOf(exerciseRate));
        holder.progress.setProgress(1);
        // The max is set before the final progress value, so the value is clamped against 100.
        holder.progress.setMax(100);
        holder.progress.setProgress(completePoint);
    }

    @Override
    public int getItemCount() {
        return lessions != null ? lessions.size() : 0;
    }

    /**
     * Finds every child view once when the holder is made, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends BaseRecycleViewHolder {
        View itemView, itemNormal, itemOrigin;
        ImageView imgStatus;
        TextView txtUnit, txtUnit2, txtType, txtDescription, txtProgress, txtName, txtScore, txtScoreDefault, txtScoreFull;
        ProgressBar progress;
        Button btnLearn;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemNormal = itemView.findViewById(R.id.view_lesson_normal);
            itemOrigin = itemView.findViewById(R.id.view_lesson_origin);
            imgStatus = itemView.findViewById(R.id.img_status);
            txtUnit = itemView.findViewById(R.id.txt_lession);
            txtUnit2 = itemView.findViewById(R.id.txt_lession_num);
            txtType = itemView.findViewById(R.id.txt_type);
            txtDescription = itemView.findViewById(R.id.txt_description);
            txtProgress = itemView.findViewById(R.id.txt_progress);
            txtName = itemView.findViewById(R.id.txt_name);
            txtScore = itemView.findViewById(R.id.txt_score);
            // txtScoreDefault is bound to the txt_score_full view, and that view shows the
            // per-lesson default score.
            txtScoreDefault = itemView.findViewById(R.id.txt_score_full);
            progress = itemView.findViewById(R.id.progress);
            btnLearn = itemView.findViewById(R.id.btn_learn);
        }
    }
    /**
     * Logs nameEvent to Firebase Analytics, with id as the item id parameter and a fixed content
     * type.
     */
    public void trackEvent(String nameEvent, String id){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(nameEvent, bundle);
    }

}
