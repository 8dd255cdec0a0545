/*
 * RecyclerView adapter that lists the game and video exercises of a lesson. Each row shows a score
 * bar taken from the cached user profile and a title highlighted when its exercise is selected.
 * The constructor filters the mixed input list down to Game and Video objects. Binding reads the
 * score by game URL or by video id, sets the title and the progress drawable, and routes row taps
 * to the activity's change-exercise listener.
 */
package com.rallefen.app.english.kid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.utils.DataSingleton;

import java.util.ArrayList;
import java.util.List;

public class ExerciseRateAdapter extends RecyclerView.Adapter<ExerciseRateAdapter.ViewHolder> {

    private MainActivity mainActivity;
    /**
     * Holds only Game and Video objects, in input order; row positions index this filtered list,
     * not the caller's list.
     */
    private ArrayList<Object> exercises;
    private boolean hasVideo = false;

    public ExerciseRateAdapter(MainActivity activity, List<Object> listObject) {
        mainActivity = activity;
        exercises = new ArrayList<>();
        for (Object obj : listObject) {
            // Objects of any other type are dropped here. For example, an input of [text, game,
            // video] gives two rows.
            if (obj instanceof Game || obj instanceof Video) {
                exercises.add(obj);
            }
        }

    }

    @Override
    public ExerciseRateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.item_exercise_rate, parent, false);
        return new ExerciseRateAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object exercise = exercises.get(position);
        holder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the activity has no listener, the tap does nothing. The listener receives
                // position - 1: the first row sends -1, the second sends 0.
                if (mainActivity.getChangeExerciseListener() != null) {
                    mainActivity.getChangeExerciseListener().onChange(position - 1);
                }
            }
        });
        int point = 0;
        if (exercise instanceof Game) {
            // A cached user profile is required here, because it is dereferenced directly.
            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
            Game game = (Game) exercise;
            // The score is looked up by the game's URL string.
            point = userProfile.getExerciseRate(game.getGame_url());
            // The title fills the exe_format string with the row position, so the second row is
            // formatted with 1.
            holder.txtTitle.setText(String.format(mainActivity.getResources().getString(R.string.exe_format), position));
            holder.txtRate.setText("" + point);
            holder.progressRate.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress6));
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(game.isSelected() ? R.color.yellow : R.color.white));
        } else if (exercise instanceof Video) {
            // Once any video row is bound, this flag becomes true and is never reset.
            hasVideo = true;
            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
            Video video = (Video) exercise;
            // The video score is keyed by the id converted to a string.
            point = userProfile.getVideoRate(video.getId() + "");
            holder.txtTitle.setText("Video");
            holder.txtRate.setText("" + point);
            holder.progressRate.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress5));
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(video.isSelected() ? R.color.yellow : R.color.white));
        }
        holder.progressRate.setProgress(1);
        // The maximum is set before the real score because ProgressBar clamps progress to its
        // range; with max at 100, a score of 75 shows as three quarters.
        holder.progressRate.setMax(100);
        holder.progressRate.setProgress(point);
    }

    @Override
    public int getItemCount() {
        if (exercises != null) {
            return exercises.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the row's title, rate text and progress bar; viewItem is the whole row that receives
     * the tap.
     */
    public static class ViewHolder extends BaseRecycleViewHolder {
        TextView txtTitle;
        TextView txtRate;
        ProgressBar progressRate;
        View viewItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.viewItem = itemView;
            progressRate = itemView.findViewById(R.id.progress_rate);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtRate = itemView.findViewById(R.id.txt_rate);
        }
    }
}
