/*
 * Binds suggestion cards on the main screen to a RecyclerView and shows at most the first four.
 * Each card's text, visibility and click action are chosen from its type. A click logs Firebase
 * Analytics events through the three track helpers, then asks MainActivity to open a screen:
 * product choice, a lesson, live class, a web page whose URL carries the stored token and
 * username, or the video call activity. For lesson cards the week, day and lesson type are derived
 * at bind time from the split characters of the lesson code. One type never shows a card; instead
 * it opens a contest dialog gated by Preferences flags.
 */
package com.rallefen.app.english.kid.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.activity.player.VideoCallAc;
import com.rallefen.app.english.kid.entity.ActivitySuggest;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ActivitySuggestAdapter extends RecyclerView.Adapter<ActivitySuggestAdapter.ViewHolder> {
    private MainActivity mainActivity;
    ArrayList<ActivitySuggest> activitySuggestArrayList;
    /**
     * Replaced with a fresh fade animation by animationClickButton each time the contest dialog's
     * accept button is pressed, then started on that button.
     */
    public AlphaAnimation backClick;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Keeps the caller's list reference rather than a copy, so getItemCount and binding see later
     * changes to that list. The list must not be null.
     */
    public ActivitySuggestAdapter(MainActivity mainActivity, ArrayList<ActivitySuggest> activitySuggestArrayList) {
        this.activitySuggestArrayList = activitySuggestArrayList;
        this.mainActivity = mainActivity;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
    }


    @Override
    public ActivitySuggestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mainActivity).inflate(R.layout.item_activity_suggest, parent, false);
        // Both dimensions are set to WRAP_CONTENT here. onBindViewHolder later replaces this with
        // a MATCH_PARENT width for cards it shows.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ActivitySuggestAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ActivitySuggestAdapter.ViewHolder holder, final int position) {
        // Only positions 0 to 3 are bound. Any later item is hidden and collapsed to 0x0, so at
        // most four cards appear even though getItemCount reports the whole list.
        if (position <= 3) {
            final ActivitySuggest activitySuggest = activitySuggestArrayList.get(position);
            // A recycled holder may have been hidden or collapsed by an earlier bind, so
            // visibility and layout size are restored before the type decides again.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The image path has every "/uploads" removed and is appended to the static image
            // host. For example, "/uploads/a.png" becomes the host followed by "/a.png".
            if (activitySuggest.getImage() != null) {
                Picasso.with(mainActivity).load("https://static.kidsapp.example" + activitySuggest.getImage().replace("/uploads", "")).into(holder.imIcon);
            } else {
                // Cancelling any pending Picasso load keeps an image requested for this recycled
                // view's previous item from replacing the placeholder later.
                Picasso.with(mainActivity).cancelRequest(holder.imIcon);
                holder.imIcon.setImageResource(R.drawable.ic_loading);
            }

            System.out.println("tai activity suggesst: " + activitySuggest.getType());
            switch (activitySuggest.getType()) {
                // đăng ký gói học
                case 1:
                    holder.tvTitle.setText(activitySuggest.getTitle());
                    holder.tvDes.setText(activitySuggest.getDescription());

                    // Logs the custom event, then opens the product choice screen.
                    holder.itemView.setOnClickListener(view -> {
                        // custom event
                        trackCustomEvent(ConstantEvents.TYPE_HDDX, "oder", ConstantEvents.CLICK_HDDX);
                        mainActivity.goToChooseProductFragment();
                    });
                    break;
                // week and day are read from the characters of the lesson code
                case 2:
                   try {

                       holder.tvTitle.setText(activitySuggest.getTitle());
                       holder.tvDes.setText(activitySuggest.getDescription());
                       String mLessonCode = activitySuggest.getLessonCode();
                       System.out.println("current lesson: " + mLessonCode);
                       if (mLessonCode != null) {
                           // The empty pattern matches between every pair of characters, so
                           // splitting yields one-character entries. The branches below pick week
                           // and day digits by their index in this array, and the array length
                           // selects which index layout applies.
                           Pattern p = Pattern.compile("");
                           String[] arrCurnrent = p.split(mLessonCode);
                           int mlessonType = 1;
                           String mWeek = "";
                           String mDay = "";
                           System.out.println("current lesson leng: " + arrCurnrent.length);
                           System.out.println("arrcurnrent leng: " + arrCurnrent.length);

                           // Codes containing "CH" always get day 5 and lesson type 1. Only the
                           // week is read: from entries 4 and 5 when there are 12 entries,
                           // otherwise from entries 3 and 4.
                           if (activitySuggest.getLessonCode().contains("CH")) {
                               mDay = "5";
                               if (arrCurnrent.length == 12) {
                                   // A "0" in the tens entry is dropped and only the units entry
                                   // is kept. Entries "0","7" give week "7", while "1","2" give
                                   // "12".
                                   if (arrCurnrent[4].equals("0")) {
                                       mWeek = arrCurnrent[5];
                                   } else
                                       mWeek = arrCurnrent[4] + arrCurnrent[5];
                               } else {
                                   if (arrCurnrent[3].equals("0")) {
                                       mWeek = arrCurnrent[4];
                                   } else
                                       mWeek = arrCurnrent[3] + arrCurnrent[4];
                               }


                           } else {
                               // With 9 entries, codes containing "RV" or "PR" take the week from
                               // entries 2 and 3. Other codes take the week from 4 and 5 and the
                               // day from 7 and 8. For example, entries 4,5 = "1","2" and 7,8 =
                               // "0","3" give week 12 and day 3.
                               if (arrCurnrent.length == 9) {
                                   if (activitySuggest.getLessonCode().contains("RV") || activitySuggest.getLessonCode().contains("PR")) {

                                       if (arrCurnrent[2].equals("0")) {
                                           mWeek = arrCurnrent[3];
                                       } else
                                           mWeek = arrCurnrent[2] + arrCurnrent[3];
                                       // Review and practice codes always open day 1. The type
                                       // becomes 6 when the code contains "RV" and stays 1 for
                                       // "PR", and "RV" wins if both appear.
                                       mDay = "1";
                                       mlessonType = 1;
                                       if (activitySuggest.getLessonCode().contains("RV"))
                                           mlessonType = 6;
                                   } else {
                                       try {
                                           if (arrCurnrent[4].equals("0")) {
                                               mWeek = arrCurnrent[5];
                                           } else
                                               mWeek = arrCurnrent[4] + arrCurnrent[5];
                                           if (arrCurnrent[7].equals("0")) {
                                               mDay = arrCurnrent[8];
                                           } else
                                               mDay = arrCurnrent[7] + arrCurnrent[8];
                                       } catch (ArrayIndexOutOfBoundsException ae) {

                                           // Out-of-range indexes replace the title with the
                                           // lesson code plus a fixed suffix. Week or day is then
                                           // left empty, so the parse below fails and the card
                                           // gets no click action.
                                           holder.tvTitle.setText(activitySuggest.getLessonCode() + "bị null");
                                       }
                                   }
                               } else if (arrCurnrent.length == 8) {
                                   if (activitySuggest.getLessonCode().contains("RV") || activitySuggest.getLessonCode().contains("PR")) {

                                       if (arrCurnrent[2].equals("0")) {
                                           mWeek = arrCurnrent[3];
                                       } else
                                           mWeek = arrCurnrent[2] + arrCurnrent[3];
                                       mDay = "1";
                                       mlessonType = 1;
                                       if (activitySuggest.getLessonCode().contains("RV"))
                                           mlessonType = 6;
                                   } else {
                                       try {
                                           if (arrCurnrent[3].equals("0")) {
                                               mWeek = arrCurnrent[4];
                                           } else
                                               mWeek = arrCurnrent[3] + arrCurnrent[4];
                                           if (arrCurnrent[6].equals("0")) {
                                               mDay = arrCurnrent[7];
                                           } else
                                               mDay = arrCurnrent[6] + arrCurnrent[7];
                                       } catch (ArrayIndexOutOfBoundsException ae) {

                                           holder.tvTitle.setText(activitySuggest.getLessonCode() + "bị null");
                                       }


                                   }
                               } else if (arrCurnrent.length == 7) {
                                   System.out.println("vao eoooooo");
                                   if (activitySuggest.getLessonCode().contains("RV") || activitySuggest.getLessonCode().contains("PR")) {
                                       System.out.println("arrr thu 3: " + arrCurnrent[3]);
                                       System.out.println("arrr thu 4: " + arrCurnrent[4]);
                                       if (arrCurnrent[3].equals("0")) {
                                           mWeek = arrCurnrent[4];
                                       } else
                                           mWeek = arrCurnrent[3] + arrCurnrent[4];
                                       mDay = "1";
                                       mlessonType = 1;
                                       if (activitySuggest.getLessonCode().contains("RV"))
                                           mlessonType = 6;
                                   } else {
                                       System.out.println("vào eo tiep");
                                       try {
                                           holder.tvTitle.setText(activitySuggest.getTitle());

                                           if (arrCurnrent[4].equals("0")) {
                                               mWeek = arrCurnrent[5];
                                           } else
                                               mWeek = arrCurnrent[4] + arrCurnrent[5];


                                           if (arrCurnrent[5].equals("0")) {
                                               mDay = arrCurnrent[6];
                                           } else
                                               mDay = arrCurnrent[5] + arrCurnrent[6];

                                       } catch (ArrayIndexOutOfBoundsException ae) {

                                           holder.tvTitle.setText(activitySuggest.getLessonCode() + "bị null");
                                       }
                                   }
                               } else {
                                   if (activitySuggest.getLessonCode().contains("RV") || activitySuggest.getLessonCode().contains("PR")) {
                                       System.out.println("arrr thu 3: " + arrCurnrent[2]);
                                       System.out.println("arrr thu 4: " + arrCurnrent[3]);
                                       if (arrCurnrent[2].equals("0")) {
                                           mWeek = arrCurnrent[3];
                                       } else
                                           mWeek = arrCurnrent[2] + arrCurnrent[3];
                                       mDay = "1";
                                       mlessonType = 1;
                                       if (activitySuggest.getLessonCode().contains("RV"))
                                           mlessonType = 6;

                                   } else {
                                       System.out.println("vào eo tiep");
                                       try {
                                           holder.tvTitle.setText(activitySuggest.getTitle());

                                           if (arrCurnrent[3].equals("0")) {
                                               mWeek = arrCurnrent[4];
                                           } else
                                               mWeek = arrCurnrent[3] + arrCurnrent[4];


                                           if (arrCurnrent[5].equals("0")) {
                                               mDay = arrCurnrent[6];
                                           } else
                                               mDay = arrCurnrent[5] + arrCurnrent[6];

                                       } catch (ArrayIndexOutOfBoundsException ae) {

                                           holder.tvTitle.setText(activitySuggest.getLessonCode() + "bị null");
                                       }
                                   }
                               }

                           }
                           try {

                               // Both values are parsed once at bind time. An empty or non-numeric
                               // week or day throws NumberFormatException here, which removes the
                               // click listener instead of opening a lesson.
                               int mParseWeek = Integer.parseInt(mWeek);
                               int mParseDay = Integer.parseInt(mDay);
                               // mlessonType is reassigned above, so the lambda needs this
                               // effectively final copy to capture the value.
                               int finalMlessonType = mlessonType;

                               holder.itemView.setOnClickListener(view -> {

                                   trackEvent(ConstantEvents.home_bhdx, ConstantEvents.home_bhdx);
                                   trackCustomEvent(ConstantEvents.TYPE_HDDX, "open_lesson", ConstantEvents.CLICK_HDDX);
                                   // Opens the lesson with the derived type, the raw lesson code,
                                   // the parsed day and week, and the card type (always 2 here).
                                   mainActivity.gotoLessonFragment(finalMlessonType, mLessonCode, mParseDay, mParseWeek, activitySuggest.getType());
                               });

                           } catch (NumberFormatException e) {
                               holder.itemView.setOnClickListener(null);
                               e.printStackTrace();
                           }
                       } else {
                           // A card with no lesson code is hidden and collapsed to 0x0 so it
                           // leaves no gap in the list.
                           holder.itemView.setVisibility(View.GONE);
                           holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                       }
                   }catch (NumberFormatException e){
                       e.getStackTrace();
                   }
                    break;
                // giao lưu trực tuyến
                case 3:
                    // The live class card is visible only while the current time lies within its
                    // start and end times, both ends inclusive. Otherwise it is hidden, but its
                    // click listener is still attached.
                    holder.itemView.setOnClickListener(v -> {

                        trackEventParam(ConstantEvents.home_hddx, ConstantEvents.hddx_type_param, "liveclass");
                        trackCustomEvent(ConstantEvents.TYPE_HDDX, "open_live_class", ConstantEvents.CLICK_HDDX);
                        mainActivity.goToLiveClassFragment();
                    });
                        holder.tvTitle.setText(activitySuggest.getTitle());
                        holder.tvDes.setText(activitySuggest.getDescription());
                        long mCurrent = System.currentTimeMillis();
                        if (mCurrent >= activitySuggest.getStartTime() && mCurrent <= activitySuggest.getEndTime()) {
                            holder.itemView.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemView.setVisibility(View.GONE);

                        }
                    break;
                case 4:
                    holder.itemView.setOnClickListener(v -> {
                        trackEventParam(ConstantEvents.home_hddx, ConstantEvents.hddx_type_param, "c1");
                        trackCustomEvent(ConstantEvents.TYPE_HDDX, "open_champion", ConstantEvents.CLICK_HDDX);
                        // The web page URL is the card's mobile URL followed by token, username
                        // and source=app query parameters. The token and username are read from
                        // Preferences at click time, not at bind time.
                        mainActivity.goToChampionLeagueFragment(activitySuggest.getUrlMobile()
                                + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username="
                                + Preferences.getIntance(mainActivity).getString("username") + "&source=app", "Champion Language", true);
                    });
                        holder.tvTitle.setText(activitySuggest.getTitle());
                        holder.tvDes.setText(activitySuggest.getDescription());
                        long mCurrentTime = System.currentTimeMillis();
                        // Same inclusive time window as the live class card: visible only between
                        // the start and end times.
                        if (mCurrentTime >= activitySuggest.getStartTime() && mCurrentTime <= activitySuggest.getEndTime()) {
                            holder.itemView.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemView.setVisibility(View.GONE);

                        }
                    break;
                case 5:
                    holder.tvTitle.setText(activitySuggest.getTitle());
                    holder.tvDes.setText(activitySuggest.getDescription());
                    holder.itemView.setOnClickListener(v -> {
                        trackEventParam(ConstantEvents.home_hddx, ConstantEvents.hddx_type_param, "videoCall");

                        // Resets the completion flag and stores the lesson code and video id in
                        // Preferences before the video call activity starts. The lesson code is
                        // also passed as an intent extra.
                        Preferences.getIntance(mainActivity).addBoolean("state_complete", false);
                        System.out.println("lssson code trong suggest: " + activitySuggest.getLessonCode());
                        Preferences.getIntance(mainActivity).addString("video_call_source", activitySuggest.getLessonCode());
                        Preferences.getIntance(mainActivity).addString("video_call_id", activitySuggest.getVideoId());

                        // custom event
                        trackCustomEvent(ConstantEvents.OPEN_VIDEO_CALL, "true", ConstantEvents.OPEN_VIDEO_CALL);
                        Intent intent = new Intent(mainActivity, VideoCallAc.class);
                        intent.putExtra(ConstantEvents.LESSON_SOURCE, activitySuggest.getLessonCode());
                        mainActivity.startActivity(intent);
                    });
                    break;
                case 6:
                    // This type never shows a card. Binding it only decides whether to open the
                    // contest dialog.
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    // hiển thị pop up
                    if (Preferences.getIntance(mainActivity).getBoolean("showcontest")
                            && Preferences.getIntance(mainActivity).getLong("end_time_today",
                                0) < Util.getEndOfDay(new Date())) {
                            final AlertDialog dialog = new AlertDialog.Builder(
                                    mainActivity, R.style.Theme_Dialog).create();
                            View view1 = mainActivity.getLayoutInflater().inflate(R.layout.dialog_tdbb, null);
                            dialog.setView(view1);
                            TextView tvName = (TextView) view1.findViewById(R.id.tv_name);
                            TextView tvTheme = (TextView) view1.findViewById(R.id.tv_theme);
                            ImageView imExit = (ImageView) view1.findViewById(R.id.im_exit);
                            ImageView imBanner = (ImageView) view1.findViewById(R.id.im_banner);
                            ImageView imAccept = (ImageView) view1.findViewById(R.id.im_accept);
                            // The banner uses the mobile image path, with the same "/uploads"
                            // removal and host prefix as the card icons.
                            Picasso.with(mainActivity).load("https://static.kidsapp.example" + activitySuggest.getImageMobile().replace("/uploads", ""))
                                    .into(imBanner);
                            imExit.setOnClickListener(v -> {
                                dialog.dismiss();
                            });
                            // Builds a fresh fade and starts it on the button. Navigation and
                            // dismissal are delayed 500 ms after the press. This link uses getUrl
                            // rather than getUrlMobile, with the same token, username and source
                            // parameters, and the card title as the page title.
                            imAccept.setOnClickListener((View v) -> {
                                animationClickButton();
                                v.startAnimation(backClick);
                                new Handler().postDelayed(() -> {
                                    mainActivity.goToChampionLeagueFragment(activitySuggest.getUrl()
                                            + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username="
                                            + Preferences.getIntance(mainActivity).getString("username") + "&source=app", activitySuggest.getTitle(), true);
                                    dialog.dismiss();
                                }, 500);

                            });
                            dialog.show();
                            // Widened after show(), once the dialog's window has been set up, so
                            // it spans the full screen width.
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            // Clearing the flag and storing today's end-of-day value together keep
                            // this dialog from reopening on rebinds later the same day.
                            Preferences.getIntance(mainActivity).addBoolean("showcontest", false);
                            Preferences.getIntance(mainActivity).addLong("end_time_today", Util.getEndOfDay(new Date()));

                    } else
                        Preferences.getIntance(mainActivity).addBoolean("showcontest", true);

                    break;
                // Types 7, 9 and 10 open the same kind of web page from the mobile URL with token,
                // username and source=app, titled with the card title.
                case 7:
                    holder.tvTitle.setText(activitySuggest.getTitle());
                    holder.tvDes.setText(activitySuggest.getDescription());
                    holder.itemView.setOnClickListener(v -> {
                        mainActivity.goToChampionLeagueFragment(activitySuggest.getUrlMobile()
                                + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username="
                                + Preferences.getIntance(mainActivity).getString("username") + "&source=app", activitySuggest.getTitle(), true);
                    });

                    break;
                case 9:
                    holder.itemView.setOnClickListener(v -> mainActivity.goToChampionLeagueFragment(activitySuggest.getUrlMobile()
                            + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username="
                            + Preferences.getIntance(mainActivity).getString("username") + "&source=app", activitySuggest.getTitle().toString(), true));
                    holder.tvTitle.setText(activitySuggest.getTitle());
                    holder.tvDes.setText(activitySuggest.getDescription());
                    break;
                case 10:
                    holder.itemView.setOnClickListener(v -> {
                        mainActivity.goToChampionLeagueFragment(activitySuggest.getUrlMobile()
                                + "?token=" + Preferences.getIntance(mainActivity).getString("com.rallefen.app.english.kid.token") + "&username="
                                + Preferences.getIntance(mainActivity).getString("username") + "&source=app", activitySuggest.getTitle().toString(), true);
                    });
                    holder.tvTitle.setText(activitySuggest.getTitle());
                    holder.tvDes.setText(activitySuggest.getDescription());
                    break;
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }


    }


    /**
     * Reports every item, including those past the fourth. Those items are bound hidden and
     * zero-sized.
     */
    @Override
    public int getItemCount() {
        return activitySuggestArrayList.size();
    }

    /**
     * Caches the title, description and icon views of one card. Its itemView field holds the same
     * view passed to the base holder.
     */
    public class ViewHolder extends BaseRecycleViewHolder {
        View itemView;
        TextView tvTitle;
        TextView tvDes;
        ImageView imIcon;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            tvTitle = view.findViewById(R.id.tv_title_1);
            tvDes = view.findViewById(R.id.tv_content_1);
            imIcon = view.findViewById(R.id.iv_ava_1);
        }
    }

    /**
     * Each call creates a new animation from full opacity to 30 percent and overwrites backClick.
     */
    public void animationClickButton() {
        backClick = new AlphaAnimation(1F, 0.3F);
    }

    /**
     * Formats epoch milliseconds as HH:mm:ss in UTC
     */
    public String convertEpocToTime(long epochTime) {
        // Only the time of day is kept. For example, 90,000,000 ms (25 hours after the epoch)
        // formats as 01:00:00.
        Date date = new Date(epochTime);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return formatter.format(date);
    }


    /**
     * Logs eventName with a single string parameter. For example, the order card logs CLICK_HDDX
     * with TYPE_HDDX set to "oder".
     */
    public void trackCustomEvent(String key, String para, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(key, para);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Logs eventName with one caller-given parameter plus a fixed content type of "string".
     */
    public void trackEventParam(String eventName, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Logs eventName with the given value as the item id and a fixed content type of "string".
     */
    public void trackEvent(String eventName, String idContentType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, idContentType);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
