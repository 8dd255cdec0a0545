/*
 * RecyclerView adapter that shows each exam in an item_exam row, with its English name and its
 * localized name. The constructor copies the list and keeps the unit number, origin flag and
 * default points; binding reads only the two names from each exam.
 */
package com.rallefen.app.english.kid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Exam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {

    private MainActivity mainActivity;
    private ArrayList<Exam> exams;
    private int unitNum = 1;
    private boolean isOrigin = false;
    JSONObject joPointDefault;

    public ExamAdapter(MainActivity activity, List<Exam> listExam, int num, boolean isOrigin,JSONObject joPointDefault) {
        mainActivity = activity;
        // Copy taken at construction, so later changes to the caller's list do not reach the
        // adapter.
        exams = new ArrayList<>(listExam);
        unitNum = num;
        this.isOrigin = isOrigin;
        this.joPointDefault = joPointDefault;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.item_exam, parent, false);
        // Replaces the layout params from inflation, so every row spans the list's width and wraps
        // its content's height.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Exam exam = exams.get(position);
        // The English name and the localized name go to separate text views.
        holder.tvNameEn.setText(exam.getNameEn());
        holder.tvNameVi.setText(exam.getName());
    }

    @Override
    public int getItemCount() {
        if (exams != null) {
            return exams.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class ViewHolder extends BaseRecycleViewHolder {
        TextView tvNameEn;
        TextView tvNameVi;
        ImageView btNext;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvNameEn = itemView.findViewById(R.id.txt_title_en);
            tvNameVi = itemView.findViewById(R.id.txt_title_vn);
            btNext = itemView.findViewById(R.id.btn_next);

        }
    }


}
