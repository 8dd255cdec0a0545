/*
 * Lists the exercises of a lesson, which are games, videos and sentences. Each row shows a title,
 * the score as text and a progress bar, with the score read from the UserProfile cached in
 * DataSingleton. If no profile is cached when a row binds, one POST request fetches it, stores it
 * in the singleton and then fills that row. Later binds that still find no profile show a toast. A
 * tap logs a Firebase event and, when a network is connected, passes an index to the activity's
 * change-exercise listener, shifted down by one when hasVideo is set.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Sentences;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.entity.Video;
import com.rallefen.app.english.kid.services.BadIntDeserializer;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class PlayerRateAdapter extends RecyclerView.Adapter<PlayerRateAdapter.ViewHolder> {
    private RallefenPlayerActivity mainActivity;
    private ArrayList<Object> exercises;
    /**
     * When true, the first row is treated as a leading video. This changes both the exercise
     * numbering and the index sent on tap.
     */
    private boolean hasVideo = false;
    /**
     * Set true once the first profile request has been made, and never reset. So each adapter
     * instance makes at most one request.
     */
    boolean retryUserinfo = false;

    public PlayerRateAdapter(RallefenPlayerActivity mainActivity, List<Object> exercises, boolean hasVideo) {
        this.mainActivity = mainActivity;
        this.exercises = new ArrayList<>();
        this.hasVideo = hasVideo;
        for (Object object : exercises) {
            // Objects of other types are dropped, so positions refer to this filtered list. For
            // example, [Video, String, Game] becomes [Video, Game], and the Game is at position 1.
            if (object instanceof Game || object instanceof Video || object instanceof Sentences) {
                this.exercises.add(object);
            }
        }
    }

    @Override
    public PlayerRateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_exercise_rate, parent, false);
        return new PlayerRateAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerRateAdapter.ViewHolder holder, int position) {
        Object object = exercises.get(position);
        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (userProfile != null) {
            // The rate argument of 0 is only a starting value. setDataToList replaces it with the
            // stored score for each of the three types.
            setDataToList(object, position, 0, holder, userProfile);
        } else {
            if (!retryUserinfo) {
                // The flag is set right after the request call. Any later bind that still finds no
                // profile shows the toast instead of sending another request.
                reGetUserInfo(object, position, 0, holder, userProfile);
                retryUserinfo = true;
            } else {
                Toast.makeText(mainActivity, "Không lấy được userinfo, vui lòng quay lại sau!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the username saved in Preferences to the user-info endpoint. On a parsed reply it
     * caches the profile and then fills the row it was started for, using the position and holder
     * captured at that time.
     */
    private void reGetUserInfo(Object object, int position, int rate, ViewHolder holder, UserProfile userProfile) {
        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.learning.example/service/userinfonew", new ApiParamsBuilder()
                .add("username", Preferences.getIntance(mainActivity).getString("username"))
                .build(), null, null, true, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String data) {
                // A reply that cannot be parsed, raising IllegalStateException or
                // JsonSyntaxException, is caught and ignored. Nothing is cached and the row stays
                // as it was.
                try {
                    // A new Gson is built for each reply, with BadIntDeserializer registered for
                    // boxed Integer values.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Integer.class, new BadIntDeserializer())
                            .create();
                    UserProfile profile = gson.fromJson(data, UserProfile.class);

                    // Gson returns null for an empty reply. That case is skipped the same way as a
                    // parse error.
                    if (profile != null) {
                        DataSingleton.getInstance().setUserProfile(profile);

                        setDataToList(object, position, rate, holder, profile);
                    }
                } catch (IllegalStateException | JsonSyntaxException exception) {
                }
            }
        });
    }

    /**
     * Chooses the title, score, progress drawable and title colour by the object's type. The
     * constructor admits only these three types, so every row takes one branch.
     */
    private void setDataToList(Object object, int position, int rate, ViewHolder holder, UserProfile userProfile) {
        if (object instanceof Game) {
            // Exercise numbering starts at 1 when there is no leading video item
            int ptChange;
            // Worked example: with hasVideo false, position 0 is numbered 1. With hasVideo true,
            // position 0 is the video and position 2 is numbered 2.
            if (!hasVideo) {
                ptChange = position + 1;
            } else {
                ptChange = position;
            }
            Game game = (Game) object;
            // Games on platform 71 get a fixed title with no exercise number.
            if (game.getGamePlatform() == 71) {
                holder.txtTitle.setText("Từ vựng ");
            } else {
                holder.txtTitle.setText("Bài tập " + ptChange);
            }
            // Game scores are looked up by game URL. Video and sentence scores are looked up by
            // id, turned into a string.
            rate = userProfile.getExerciseRate(game.getGame_url());
            System.out.println("Điểm GAMEEEEEEEEE: " + rate);
            holder.txtRate.setText("" + rate);
            holder.progressRate.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress6));
            // The selected item's title is yellow and all others are white.
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(!game.isSelected() ? R.color.white : R.color.yellow));

        } else if (object instanceof Video) {
            Video video = (Video) object;
            rate = userProfile.getVideoRate(video.getId() + "");
            holder.txtTitle.setText("Video");
            holder.txtRate.setText("" + rate);
            holder.progressRate.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress5));
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(!video.isSelected() ? R.color.white : R.color.yellow));
        } else if (object instanceof Sentences) {
            System.out.println("vaof sentences");
            Sentences video = (Sentences) object;
            rate = userProfile.getParagrapsRate(video.getId() + "");
            holder.txtTitle.setText("Sentence");
            holder.txtRate.setText("" + rate);
            holder.progressRate.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress5));
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(!video.isSelected() ? R.color.white : R.color.yellow));
        }
        // The maximum is 100, so the rate is shown out of 100. ProgressBar clamps any value
        // outside 0 to max.
        holder.progressRate.setProgress(1);
        holder.progressRate.setMax(100);
        holder.progressRate.setProgress(rate);
        // The listener captures this bind's position, and the index it sends is derived from that
        // position.
        holder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged before the connectivity check, so it is recorded
                // even when offline.
                trackClickLesson(position);
                if (isNetworkConnected()) {
                    if (mainActivity.getChangeExerciseListener() != null) {
                        // With a leading video, position 1 sends 0 and the video row at position 0
                        // sends -1. Without one, the position is sent unchanged.
                        if (hasVideo) {
                            mainActivity.getChangeExerciseListener().onChange(position - 1);
                        } else {
                            mainActivity.getChangeExerciseListener().onChange(position);
                        }
                    }
                } else {
                    Toast.makeText(mainActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exercises != null ? exercises.size() : 0;
    }

    /**
     * Maps rows 0 to 3 to fixed event constants and every other row to "no_event". The value is
     * logged as ITEM_ID under the lesson screen event. Row 0 always maps to the video-click
     * constant, whether or not hasVideo is set.
     */
    private void trackClickLesson(int position) {
        String lesson;
        switch (position) {
            case 0:
                lesson = ConstantEvents.CLICK_PLAY_VIDEO;
                break;
            case 1:
                lesson = ConstantEvents.CLICK_LESSON_1;
                break;
            case 2:
                lesson = ConstantEvents.CLICK_LESSON_2;
                break;
            case 3:
                lesson = ConstantEvents.CLICK_LESSON_3;
                break;

            default:
                lesson = "no_event";
        }

        Bundle bd = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);

        bd.putString(FirebaseAnalytics.Param.ITEM_ID, lesson);
        bd.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");

        firebaseAnalytics.logEvent(ConstantEvents.LESSON_SCREEN_EVENT, bd);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and this returns false
     * in that case. Otherwise the result is that network's connected state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View viewItem;
        ProgressBar progressRate;
        TextView txtTitle, txtRate;

        public ViewHolder(View itemView) {
            super(itemView);
            viewItem = itemView;
            progressRate = itemView.findViewById(R.id.progress_rate);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtRate = itemView.findViewById(R.id.txt_rate);
        }
    }
}
