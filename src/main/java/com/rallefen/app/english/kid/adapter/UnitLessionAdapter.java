/*
 * Binds one unit's lessons into a RecyclerView list in one of two layouts chosen by isOrigin: a
 * score card with a progress bar and a learn button, or a simpler card that opens the lesson on
 * tap. For the score card, each lesson's completion rate and points come from the user profile in
 * DataSingleton, and the full score comes from joPointDefault, keyed by the lesson's source. Taps
 * write video-call and completion flags to Preferences, then either start VideoCallAc, show the
 * video-call suggestion dialog, or record the current and next lesson through MainActivity before
 * opening the lesson screen. Clicks are logged to Firebase Analytics.
 */
package com.rallefen.app.english.kid.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.rallefen.app.english.kid.activity.player.VideoCallAc;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.UserProfile;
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
 * Lessons of type 11 are treated separately from all other types. They open VideoCallAc or the
 * suggestion dialog, and the other lessons' completion rates decide which one happens.
 */
public class UnitLessionAdapter extends RecyclerView.Adapter<UnitLessionAdapter.ViewHolder> {
    private MainActivity mainActivity;
    /**
     * Holds a private copy made in the constructor, so later changes to the caller's list do not
     * change the item count or positions.
     */
    private ArrayList<Lession> lessions;
    /**
     * unitNum and unitNumFuture are never read here; they are passed unchanged to
     * MainActivity.saveLessionUnitClass and gotoLessonFragment.
     */
    private int unitNum;
    private int unitNumFuture;
    /**
     * When true, every row uses the origin layout, and row sizing on tablets changes in
     * onCreateViewHolder.
     */
    private boolean isOrigin = false;
    /**
     * Used as the "next" lesson when the last row is tapped, since no lesson follows it in the
     * list; if null, nothing is saved for that row.
     */
    private Lession lessionFuture;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Maps lesson source to that lesson's full score, read as a double in onBindViewHolder;
     * sources missing from it get 0.
     */
    JSONObject joPointDefault;
    /**
     * Stored under ConstantEvents.UNIT_ID each time a non-type-11 lesson is opened from the score
     * card.
     */
    String unitId;

    /**
     * Creating the analytics instance here means mFirebaseAnalytics is ready before any click
     * handler calls trackEvent or trackCustomEvent.
     */
    public UnitLessionAdapter(MainActivity mainActivity, List<Lession> lessions, Lession lession_future, int unitNum, int unitNumFuture, boolean isOrigin, JSONObject joPointDefault, String unitId) {
        this.mainActivity = mainActivity;
        this.lessions = new ArrayList<>(lessions);
        this.lessionFuture = lession_future;
        this.unitNum = unitNum;
        this.unitId = unitId;
        this.unitNumFuture = unitNumFuture;
        this.isOrigin = isOrigin;
        this.joPointDefault = joPointDefault;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mainActivity);
    }

    @Override
    public UnitLessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching; the layout params are replaced just below.
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_lesson_general, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // On tablets the score-card rows wrap their width and fill the height. Origin rows, and
        // all rows on phones, fill the width and wrap the height.
        if (mainActivity.isTablet()) {
            if (isOrigin) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    /**
     * Fills the row at position, shows only one of itemNormal or itemOrigin, and sets fresh click
     * listeners on each bind. Each listener captures this position and lesson l.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Lession l = lessions.get(position);
        if (!isOrigin) {
            holder.itemNormal.setVisibility(View.VISIBLE);
            holder.itemOrigin.setVisibility(View.GONE);
            // Both stay 0 when no profile is loaded, so the row is shown as new (state 1) with 0
            // points.
            int rate = 0;
            int point = 0;
            if (DataSingleton.getInstance().getUserProfile() != null) {
                System.out.println("lesson suộc: " + l.getSource());
                rate = DataSingleton.getInstance().getUserProfile().getLessonRate(l.getSource());
                System.out.println("rết: " + rate);
                point = DataSingleton.getInstance().getUserProfile().getLessonPoint(l.getSource());
            }
            double x = 0.0;
            // Scans every key for an exact match with the lesson source and stops at the first
            // hit. A value that cannot be read as a double is logged, and the scan goes on with x
            // left unchanged.
            Iterator<String> keys = joPointDefault.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    if (l.getSource().equals(key)) {
                        x = joPointDefault.getDouble(key);
                        break;
                    }
                } catch (JSONException e) {
                    System.out.println("Lỗi gì đó: " + e.getMessage());
                }
            }
            System.out.println("đề fao điểm: " + x);
            // Copied into a final local so the click listener can read the rate from bind time.
            final int finalRate = rate;
            holder.btnLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("tai lêssos: " + l.getType());
                    // Records in Preferences whether the unit has a type 11 lesson. The first type
                    // 11 lesson found stores its source and video id and ends the loop; each
                    // earlier lesson writes false first. An empty list writes nothing.
                    for (int i = 0; i < lessions.size(); i++) {
                        System.out.println("tai trong for: " + lessions.get(i).getType());
                        if (lessions.get(i).getType() == 11) {
                            Preferences.getIntance(mainActivity).addBoolean("video_call_have", true);
                            Preferences.getIntance(mainActivity).addString("video_call_source", lessions.get(i).getSource());
                            Preferences.getIntance(mainActivity).addString("video_call_id", lessions.get(i).getVideoId() + "");
                            break;
                        } else {
                            Preferences.getIntance(mainActivity).addBoolean("video_call_have", false);
                        }
                    }
                    if (l.getType() == 11) {
                        // Only a rate under 100 clears state_complete here; at 100 the stored
                        // value is left as it was.
                        if (finalRate < 100) {
                            Preferences.getIntance(mainActivity).addBoolean("state_complete", false);
                        }
                        String unitFTA = "";
                        // Builds a string of "true"/"false" tokens, one for each non-type-11
                        // lesson, from its rate. For example, rates 100 and 40 give "truefalse",
                        // which blocks the call.
                        if (DataSingleton.getInstance().getUserProfile() != null) {
                            for (int i = 0; i < lessions.size(); i++) {
                                int rate = DataSingleton.getInstance().getUserProfile().getLessonRate(lessions.get(i).getSource());
                                System.out.println("rết: " + rate);
                                System.out.println("tai: " + lessions.get(i).getType());
                                if (lessions.get(i).getType() != 11) {
                                    if (rate == 100) {
                                        unitFTA += "true";
                                    } else {
                                        unitFTA += "false";
                                    }
                                }

                            }
                        }
                        // The call opens only if no other lesson is below 100%. If the profile is
                        // null, the string stays empty and the call also opens.
                        if (!unitFTA.contains("false")) {
                            trackCustomEvent(ConstantEvents.OPEN_VIDEO_CALL, "true", ConstantEvents.OPEN_VIDEO_CALL);
                            Intent intent = new Intent(mainActivity, VideoCallAc.class);
                            intent.putExtra(ConstantEvents.LESSON_SOURCE, l.getSource());
                            System.out.println("leossson sot: " + l.getSource());
                            mainActivity.startActivity(intent);
                        } else {
                            dialogVideoCall();
                        }

                    } else {
                        // state_complete mirrors whether this lesson was fully completed at bind
                        // time.
                        if (finalRate == 100) {
                            Preferences.getIntance(mainActivity).addBoolean("state_complete", true);
                        } else {
                            Preferences.getIntance(mainActivity).addBoolean("state_complete", false);
                        }
                        Lession lession = null;
                        // The next lesson is the following row, or lessionFuture for the last row.
                        // Tapping row 2 of 3 saves row 3 with index 3 (position + 1).
                        if (position == lessions.size() - 1) {
                            lession = lessionFuture;
                        } else {
                            lession = lessions.get(position + 1);
                        }
                        if (lession != null) {
                            mainActivity.saveLessionUnitClass(l, lession, position + 1, "1", lession.getType() + "", unitNum, unitNumFuture);
                        }
                        // A single-lesson list is recorded as "lession"; anything larger is
                        // recorded as "unit".
                        if (lessions.size() > 1) {
                            Preferences.getIntance(mainActivity).addString(ConstantEvents.UNIT_TYPE, "unit");
                        } else {
                            Preferences.getIntance(mainActivity).addString(ConstantEvents.UNIT_TYPE, "lession");
                        }
                        Preferences.getIntance(mainActivity).addString(ConstantEvents.UNIT_ID, unitId);
                        mainActivity.gotoLessonFragment(1, l.getSource(), l.getNum(), unitNum, l.getType());
                        // Picks the analytics event from the button label that setData wrote for
                        // this row. The state 2 label has no case, so reviewing a finished lesson
                        // logs nothing.
                        String text = holder.btnLearn.getText().toString();
                        switch (text) {
                            case "Làm bài mới":
                                trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.NEW_LESSON);
                                break;
                            case "Cải thiện điểm số":
                                trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.IMPROVE_LESSON);
                                break;
                            case "Hoàn thành ngay":
                                trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.DONE_NOW_LESSON);
                                break;
                        }
                    }

                }
            });
            // The lock icon only offers the video-call suggestion; it never opens a lesson.
            holder.imLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogVideoCall();
                }
            });
            // Shows the full score without a trailing ".0". For example, x = 10.0 becomes "10.0 ",
            // then "10 ", and the row shows "/10 ".
            holder.txtScoreDefault.setText("/" + (x + " ").replace(".0", ""));
            // 1: new, 2: done, 3: in progress, 4: done below the default score
            int trangThai = 0;
            // Derives the state from rate and points. Rate 100 with point 7 and x 10 gives 4; rate
            // 100 with point 10 gives 2; rate 0 gives 1; rate 40 gives 3.
            if (rate == 100) {
                if (point < x) {
                    trangThai = 4;
                } else {
                    trangThai = 2;//hoàn thành
                }
            } else if (rate == 0) {
                trangThai = 1;//làm bài mới
            } else {
                trangThai = 3;
            }
            System.out.println("tai của unit đã làm: " + l.getType());
            // Type 11 rows skip setData: the score label shows call completion, and the progress
            // bar, score title and full score are hidden.
            if (l.getType() == 11) {
                UserProfile profile = DataSingleton.getInstance().getUserProfile();
                String unitF = "";
                if (profile != null) {
                    // Each type 11 lesson in the list sets the label from its own rate, so the
                    // last one in the list wins. The other lessons add to unitF in the same way as
                    // in the click handler.
                    for (int i = 0; i < lessions.size(); i++) {
                        Lession lession = lessions.get(i);
                        int lessonRate = DataSingleton.getInstance().getUserProfile().getLessonRate(lession.getSource());
                        System.out.println("mờ rết: " + lessonRate);
                        System.out.println("mờ tai: " + lession.getType());
                        if (lession.getType() == 11) {
                            if (lessonRate == 100) {
                                holder.txtScore.setText("Đã hoàn thành");
                                holder.txtScore.setTextColor(mainActivity.getResources().getColor(R.color.done_video));
                            } else {
                                holder.txtScore.setText("Chưa hoàn thành");
                                holder.txtScore.setTextColor(mainActivity.getResources().getColor(R.color.un_done_video));
                            }
                        } else {
                            System.out.println("mờ rết: " + lessonRate);
                            if (lessonRate == 100) {
                                unitF += "true";
                            } else {
                                unitF += "false";
                            }
                        }
                    }
                }
                holder.btnLearn.setText("Gọi ngay");
                System.out.println("ét tê rờ phun unit: " + unitF);
                System.out.println("ét tê rờ phun unit không chứa false: " + !unitF.contains("false"));
                // video_call_active is written on every bind of a type 11 row, from the completion
                // of the unit's other lessons at that moment.
                if (unitF.contains("false")) {
                    Preferences.getIntance(mainActivity).addBoolean("video_call_active",true);
                    holder.btnLearn.setVisibility(View.VISIBLE);
                    holder.imLock.setVisibility(View.GONE);
                    holder.imLock.setVisibility(View.GONE);
                } else {
                    Preferences.getIntance(mainActivity).addBoolean("video_call_active",false);
                }
                holder.tvTitleScore.setVisibility(View.GONE);
                holder.txtProgress.setText("");
                holder.progress.setProgress(0);
                holder.progress.setMax(100);
                holder.progress.setVisibility(View.GONE);

                // Shows the text after the first colon, so "Call: Hi" becomes " Hi", with the
                // leading space kept; names without a colon are shown whole.
                if (l.getName().contains(":")) {
                    holder.txtUnit.setText(l.getName().split(":")[1]);
                } else {
                    holder.txtUnit.setText(l.getName());
                }
                holder.btnLearn.setText("Gọi ngay");
                holder.txtScoreDefault.setVisibility(View.GONE);

            }  else if (l.getType() == 12) {
                holder.txtUnit.setText(l.getNameEn());
                setData(holder, rate, point, trangThai);
            } else if (l.getType() == 13) {
                holder.txtUnit.setText(l.getNameEn());
                setData(holder, rate, point, trangThai);
            } else {
                holder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.lesson_format), l.getNum()));
                setData(holder, rate, point, trangThai);
            }
        } else {
            // The lock icon is hidden for every origin row, so locking only appears in the
            // score-card layout.
            holder.itemNormal.setVisibility(View.GONE);
            holder.imLock.setVisibility(View.GONE);
            holder.itemOrigin.setVisibility(View.VISIBLE);

            holder.itemOrigin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same video-call preference scan as in the score-card listener, run before
                    // each origin tap is handled.
                    for (int i = 0; i < lessions.size(); i++) {
                        System.out.println("tai trong for oringin: " + lessions.get(i).getType());
                        if (lessions.get(i).getType() == 11) {
                            Preferences.getIntance(mainActivity).addBoolean("video_call_have", true);
                            Preferences.getIntance(mainActivity).addString("video_call_source", lessions.get(i).getSource());
                            Preferences.getIntance(mainActivity).addString("video_call_id", lessions.get(i).getVideoId() + "");
                            break;
                        } else {
                            Preferences.getIntance(mainActivity).addBoolean("video_call_have", false);
                        }
                    }
                    // In origin mode a type 11 row only shows the suggestion dialog and never
                    // starts VideoCallAc directly.
                    if (l.getType() == 11) {
                        dialogVideoCall();
                    } else {
                        // Same next-lesson rule as in the score-card listener, but every open is
                        // logged as NEW_LESSON, whatever the lesson's progress.
                        Lession lession = null;
                        if (position == lessions.size() - 1) {
                            lession = lessionFuture;
                        } else {
                            lession = lessions.get(position + 1);
                        }
                        if (lession != null) {
                            mainActivity.saveLessionUnitClass(l, lession, position + 1, "1", lession.getType() + "", unitNum, unitNumFuture);
                        }
                        trackEvent(ConstantEvents.CLICK_LESSON, ConstantEvents.NEW_LESSON);
                        mainActivity.gotoLessonFragment(1, l.getSource(), l.getNum(), unitNum, l.getType());
                    }
                }
            });
            System.out.println("tai của unit: "+l.getType());
            // Only type 11 rows show the free label; types 11, 12 and 13 show a type icon in
            // imCall. The default branch shows the lesson number instead.
            if (l.getType() == 11) {
                System.out.println("vào tai bằng 11");
                holder.imgFreeLabelOrigin.setVisibility(View.VISIBLE);
                holder.txtUnit2.setVisibility(View.GONE);
                if (l.getName().contains(":")) {
                    holder.txtName.setText(l.getName().split(":")[1]);
                } else {
                    holder.txtName.setText(l.getName());
                }

                holder.txtType.setText("Videocall");
                holder.txtDescription.setText(l.getDescription());

                holder.imCall.setVisibility(View.VISIBLE);
                holder.imCall.setImageResource(R.drawable.call_unlock);
            }  else if (l.getType() == 13) {
                holder.imgFreeLabelOrigin.setVisibility(View.GONE);
                holder.txtUnit2.setVisibility(View.GONE);
                holder.txtName.setText(l.getName());
                holder.txtType.setText("Luyện nói");
                holder.txtDescription.setText(l.getDescription());
                holder.imCall.setVisibility(View.VISIBLE);
                holder.imCall.setImageResource(R.drawable.ic_luyennoi);
            } else if (l.getType() == 12) {
                holder.imgFreeLabelOrigin.setVisibility(View.GONE);
                holder.txtUnit2.setVisibility(View.GONE);
                holder.txtName.setText(l.getName());
                holder.txtType.setText("Game");
                holder.txtDescription.setText(l.getDescription());
                holder.imCall.setVisibility(View.VISIBLE);
                holder.imCall.setImageResource(R.drawable.ic_tdbb);
                // For type 12, setViewType changes only the background and keeps the "Game" text
                // set just above.
                setViewType(holder, l.getType());
            } else {
                holder.imgFreeLabelOrigin.setVisibility(View.GONE);
                holder.imCall.setVisibility(View.GONE);
                holder.txtUnit2.setVisibility(View.VISIBLE);
                holder.txtUnit2.setText(String.valueOf(l.getNum()));
                holder.txtName.setText(l.getName());
                holder.txtDescription.setText(l.getDescription());
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_1));
                // Types 1 to 6 replace the lesson_type_1 text set above with their own label and
                // color; other types keep it and the current background.
                setViewType(holder, l.getType());
            }
        }
    }

    /**
     * Colors the type tag by lesson type. Type 12 gets a background only, and unlisted types leave
     * the tag unchanged, which can keep the styling of a recycled row.
     */
    private void setViewType(ViewHolder holder, int type) {
        switch (type) {
            case 1:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_violet_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_1));
                break;
            case 2:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_red_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_2));
                break;
            case 3:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_blue_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_3));
                break;
            case 4:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_orange_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_4));
                break;
            case 5:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_orange_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_5));
                break;
            case 12:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_red_round));
                break;
            case 6:
                holder.txtType.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.bg_text_green_round));
                holder.txtType.setText(mainActivity.getResources().getString(R.string.lesson_type_6));
                break;

        }
    }

    /**
     * Every non-11 score card comes through here. It makes the score views visible again, because
     * a recycled type 11 row may have hidden them, then styles the row and the button label for
     * trangThai 1 to 4.
     */
    private void setData(UnitLessionAdapter.ViewHolder holder, int rate, int point, int trangThai) {
        holder.txtScore.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.txtScoreDefault.setVisibility(View.VISIBLE);
        holder.tvTitleScore.setVisibility(View.VISIBLE);
        holder.txtProgress.setText(rate + "%");
        holder.txtScore.setText(point + "");
        holder.txtScore.setTextColor(mainActivity.getResources().getColor(R.color.rich_electric_blue));
        // Progress and max are set again after the earlier value, and the final rate is applied
        // last against a max of 100.
        holder.progress.setProgress(1);
        holder.progress.setMax(100);
        holder.progress.setProgress(rate);
        // The button labels written here are the texts that the click handler's analytics switch
        // matches, so both places must change together.
        switch (trangThai) {
            case 1:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_3);
                holder.imgStatus.setImageResource(R.drawable.rec_add);
                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress4));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#0a5c8f"));
                holder.btnLearn.setText("Làm bài mới");
                break;
            case 2:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_check);
                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress2));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#3fc2ca"));
                holder.btnLearn.setText("Xem lại bài làm");
                break;
            case 3:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_2);
                holder.imgStatus.setImageResource(R.drawable.rec_refresh);
                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress3));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#ffa900"));
                holder.btnLearn.setText("Hoàn thành ngay");
                break;
            // State 4 keeps the completed background but uses the cross icon and red colors, to
            // mark a finished lesson scored under its full score.
            case 4:
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_x);
                holder.progress.setProgressDrawable(mainActivity.getResources().getDrawable(R.drawable.progress1));
                holder.txtProgress.setTextColor(Color.parseColor("#b83922"));
                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearn.setText("Cải thiện điểm số");
                break;
        }
    }


    @Override
    public int getItemCount() {
        if (lessions != null) {
            return lessions.size();
        }
        return 0;
    }

    /**
     * One layout holds both row variants, view_lesson_normal and view_lesson_origin. All views are
     * found once here so binding does not search again.
     */
    public static class ViewHolder extends BaseRecycleViewHolder {
        View itemView, itemOrigin, itemNormal;
        TextView txtUnit, txtName, txtScore, txtScoreDefault, txtType, txtProgress, txtDescription, txtUnit2, tvTitleScore;
        ProgressBar progress;
        ImageView imgStatus, imgFreeLabel, imgFreeLabelOrigin, imCall, imLock;
        Button btnLearn;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemNormal = itemView.findViewById(R.id.view_lesson_normal);
            itemOrigin = itemView.findViewById(R.id.view_lesson_origin);
            imgStatus = (ImageView) itemView.findViewById(R.id.img_status);
            txtUnit = (TextView) itemView.findViewById(R.id.txt_lession);
            tvTitleScore = (TextView) itemView.findViewById(R.id.tv_text_score);
            txtUnit2 = (TextView) itemView.findViewById(R.id.txt_lession_num);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            txtDescription = (TextView) itemView.findViewById(R.id.txt_description);
            txtProgress = (TextView) itemView.findViewById(R.id.txt_progress);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtScore = (TextView) itemView.findViewById(R.id.txt_score);
            txtScoreDefault = (TextView) itemView.findViewById(R.id.txt_score_full);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            btnLearn = (Button) itemView.findViewById(R.id.btn_learn);
            imgFreeLabel = (ImageView) itemView.findViewById(R.id.img_free_label);
            imgFreeLabelOrigin = (ImageView) itemView.findViewById(R.id.img_free_label_origin);
            imCall = (ImageView) itemView.findViewById(R.id.im_ic_call_origin);
            imLock = (ImageView) itemView.findViewById(R.id.im_ic_lock);
        }
    }

    /**
     * Logs an event called name with one string parameter whose key and value are the first two
     * arguments.
     */
    public void trackCustomEvent(String key, String value, String name) {
        Bundle params = new Bundle();
        params.putString(key, value);
        mFirebaseAnalytics.logEvent(name, params);
    }

    /**
     * The first argument becomes the event name and the second is stored under ITEM_ID, with
     * CONTENT_TYPE fixed to "string".
     */
    public void trackEvent(String itemId, String item_name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(itemId, bundle);
    }

    /**
     * Builds a new dialog from dialog_video_call_suggest on each call; its OK text only dismisses
     * the dialog.
     */
    private void dialogVideoCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_video_call_suggest, null);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
