/*
 * Shows each lesson of a unit as a row with its number, completion percentage, score, comment text
 * and a learn button. Progress, score and comment come from the signed-in profile in
 * DataSingleton, keyed by the lesson's source, and select one of four row styles. When the unit
 * has only one lesson, the info panel, status icon and progress bar are hidden. Otherwise the
 * progress bar shows only on tablets.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.utils.DataSingleton;

import java.util.ArrayList;
import java.util.List;

public class UnitLessionCommentAdapter extends RecyclerView.Adapter<UnitLessionCommentAdapter.ViewHolder> {

    private ArrayList<Lession> lessions;

    private MainActivity mainActivity;

    private int unitNum;

    public UnitLessionCommentAdapter(MainActivity activity, List<Lession> notes, int unitNum) {

        mainActivity = activity;

        // Copied so later changes to the caller's list do not alter the rows.
        lessions = new ArrayList<>(notes);

        this.unitNum = unitNum;

    }

    public static class ViewHolder extends BaseRecycleViewHolder {

        /**
         * Shadows RecyclerView.ViewHolder.itemView: it points at the view_info child, not the
         * whole row, so the background and visibility calls below affect only that panel.
         */
        View itemView;

        ImageView imgStatus;

        TextView txtUnit;

        TextView txtProgress;

        TextView txtScore;

        ProgressBar progress;

        Button btnLearn;

        TextView txtComment;

        public ViewHolder(View view) {

            super(view);

            itemView = view.findViewById(R.id.view_info);

            imgStatus = view.findViewById(R.id.img_status);

            txtUnit = (TextView) view.findViewById(R.id.txt_lession);

            txtProgress = (TextView) view.findViewById(R.id.txt_progress);

            txtScore = (TextView) view.findViewById(R.id.txt_score);

            progress = (ProgressBar) view.findViewById(R.id.progress);

            btnLearn = (Button) view.findViewById(R.id.btn_learn);

            txtComment = view.findViewById(R.id.comment_txt);

        }
    }

    @Override
    public UnitLessionCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_unit_lession_review, parent, false);

        return new UnitLessionCommentAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(UnitLessionCommentAdapter.ViewHolder holder, int position) {

        final Lession lession = lessions.get(position);

        holder.txtUnit.setText("Buổi " + lession.getNum());

        int progress = 0;

        int score = 0;

        String comment = "";

        // With no signed-in profile, progress and score stay 0 and the comment stays empty, which
        // selects status 1.
        if (DataSingleton.getInstance().getUserProfile() != null) {

            progress = DataSingleton.getInstance().getUserProfile().getLessonRate(lession.getSource());

            score = DataSingleton.getInstance().getUserProfile().getLessonPoint(lession.getSource());

            // The default_lesson_comment string is passed as the second argument to
            // getLessonComment.
            comment = DataSingleton.getInstance().getUserProfile().getLessonComment(lession.getSource(), mainActivity.getResources().getString(R.string.default_lesson_comment));

        }

        // Status codes: 1 means not started (0%), 2 finished with a score of 400 or more, 3 partly
        // done, and 4 finished below 400. For example, progress 100 with score 350 gives 4, and
        // progress 60 gives 3 whatever the score.
        int status = 1;

        if (progress == 100) {

            status = 2;

            if (score < 400) {

                status = 4;

            }

        } else if (progress == 0) {

            status = 1;

        } else {

            status = 3;

        }

        // Each case sets the same six properties, so a recycled row keeps nothing from its
        // previous status; status is always 1 to 4 here.
        switch (status) {

            case 1:

                holder.itemView.setBackgroundResource(R.drawable.bg_3);

                holder.imgStatus.setImageResource(R.drawable.rec_add);

                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress4));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));

                holder.txtProgress.setTextColor(Color.parseColor("#0a5c8f"));

                holder.btnLearn.setText("Làm bài mới");

                break;

            case 2:

                holder.itemView.setBackgroundResource(R.drawable.bg_1);

                holder.imgStatus.setImageResource(R.drawable.rec_check);

                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress2));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));

                holder.txtProgress.setTextColor(Color.parseColor("#3fc2ca"));

                holder.btnLearn.setText("Xem lại bài làm");

                break;

            case 3:

                holder.itemView.setBackgroundResource(R.drawable.bg_2);

                holder.imgStatus.setImageResource(R.drawable.rec_refresh);

                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress3));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));

                holder.txtProgress.setTextColor(Color.parseColor("#ffa900"));

                holder.btnLearn.setText("Hoàn thành ngay");

                break;

            case 4:

                holder.itemView.setBackgroundResource(R.drawable.bg_1);

                holder.imgStatus.setImageResource(R.drawable.rec_x);

                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress1));

                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));

                holder.txtProgress.setTextColor(Color.parseColor("#b83922"));

                holder.btnLearn.setText("Cải thiện điểm số");

                break;

        }

        holder.txtComment.setText(comment);

        // The rate is shown as a percentage, such as "60%", and the score as plain digits.
        holder.txtProgress.setText(progress + "%");

        holder.txtScore.setText(score +"");

        holder.progress.setProgress(1);

        // The maximum is set to 100 before the final value, matching the 0 to 100 rate.
        holder.progress.setMax(100);

        holder.progress.setProgress(progress);

        // The three detail views show only when the unit has more than one lesson.
        if (lessions.size() > 1) {

            holder.itemView.setVisibility(View.VISIBLE);

            holder.imgStatus.setVisibility(View.VISIBLE);

            if (mainActivity.isTablet()) {

                holder.progress.setVisibility(View.VISIBLE);

            } else {

                holder.progress.setVisibility(View.GONE);

            }

        } else {

            holder.itemView.setVisibility(View.GONE);

            holder.imgStatus.setVisibility(View.GONE);

            holder.progress.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {

        if (lessions != null) {

            return lessions.size();

        } else {

            return 0;

        }

    }
}
