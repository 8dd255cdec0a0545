/*
 * Binds course items into card rows for a list inside the main activity, and turns taps on a card
 * or its learn button into analytics events and navigation. getView reuses each row through a
 * holder kept in the view tag. It fills in the text and vote count, and picks a card colour and
 * avatar from the position modulo three. Both click handlers run the same steps: log analytics
 * through onClickLearn, store the course name in preferences, then either show a loading dialog
 * for one second when no user profile is cached, or open the course's unit list. onClickLearn and
 * trackEvent both log through the single FirebaseAnalytics instance created in the constructor.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.CourseItem;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends ArrayAdapter<CourseItem>{
    MainActivity mainActivity;
    /**
     * Private copy of the items, taken at construction; getView reads rows from this copy rather
     * than from the ArrayAdapter's own list.
     */
    private ArrayList<CourseItem> courses;
    FirebaseAnalytics mFirebaseAnalytics;

    public CourseListAdapter(MainActivity activity, int resource, List<CourseItem> items) {
        super(activity, resource, items);
        this.mainActivity = activity;
        courses = new ArrayList<>(items);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // A new row is inflated when there is no recycled view or the recycled view carries no
        // holder tag; otherwise the cached holder is reused and findViewById is skipped.
        if(view == null || view.getTag() == null){
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(mainActivity);
            view = vi.inflate(R.layout.item_course,parent,false);
            holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
            holder.rlMain = view.findViewById(R.id.item_course_normal);
            holder.txtDes = (TextView) view.findViewById(R.id.txt_des);
            holder.txtRating = view.findViewById(R.id.txt_rating);
            holder.txtUsers = view.findViewById(R.id.txt_users);
            holder.ratingBar = view.findViewById(R.id.ratingbar);
            holder.imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            holder.imgThemeTop = view.findViewById(R.id.im_theme_top);
            holder.imThemeBkg = view.findViewById(R.id.im_theme_bkg);
            holder.btnLearn = view.findViewById(R.id.btn_learn);
            // Storing the holder in the tag is what lets the else branch recover it when this view
            // is recycled.
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        final CourseItem course = courses.get(position);
        // Rounded corners of 10dp, not oval; only the avatar image below uses this transformation.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        holder.txtTitle.setText(course.getName());

        holder.txtDes.setText(course.getIntro());

        // Set on every bind, so a recycled row always gets the white text colour whatever it
        // showed before.
        holder.btnLearn.setTextColor(mainActivity.getResources().getColor(R.color.white));
        if(course.getTotalUserVote() != null ){
            NumberFormat formatter = NumberFormat.getInstance();
            // The vote total arrives as a string, is parsed as a float and formatted in the
            // default locale, and then commas become dots. For example, "1234" formats as "1,234"
            // in a locale that groups with commas and is shown as "1.234".
            String vote = formatter.format(Float.parseFloat(course.getTotalUserVote())).replace(",",".");
            holder.txtRating.setText(String.format(mainActivity.getResources().getString(R.string.vote_string_format),vote));
        }
        else{
            // With no vote total, a fixed count is put into the same format string.
            holder.txtRating.setText(String.format(mainActivity.getResources().getString(R.string.vote_string_format),"349"));
        }
        holder.txtUsers.setText(course.getTotalUserLearning());
        // A new listener is set on every bind. It captures the final position and course of this
        // bind, so a recycled row acts on the item it currently shows.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Analytics is logged first and depends only on the position, not on the
                    // course.
                    onClickLearn(position);
                    // The course name is saved under "name_class_temp" before any navigation is
                    // attempted.
                    Preferences.getIntance(mainActivity).addString("name_class_temp",course.getName());
                    // With no cached profile, the only effect is a loading dialog that a Handler
                    // hides after 1000 ms; the unit list is not opened.
                    if (DataSingleton.getInstance().getUserProfile() == null) {
                        mainActivity.showLoadingDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.hideLoadingDialog();
                            }
                        }, 1000);
                    } else if (DataSingleton.getInstance().getUserProfile() != null) {
                        System.out.println("course ID: "+course.getId());
                        // Opens the unit list with the course id converted to a string, the flag
                        // false, the course name and 0.
                        mainActivity.showUnitList(String.valueOf(course.getId()),false,course.getName(),0);
                    } else {
                        mainActivity.showMessageDialog(mainActivity.getResources().getString(R.string.login_required),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mainActivity.goToLoginScreen();
                                    }
                                });
                    }
                }
                catch (Exception e){
                    // Any exception thrown in these steps is shown as a dialog holding its
                    // message, with no button listener.
                    mainActivity.showMessageDialog(e.getMessage(),null);
                }

            }
        });
        // The learn button runs the same steps as the card click above.
        holder.btnLearn.setOnClickListener(v -> {

            try{
                onClickLearn(position);
                Preferences.getIntance(mainActivity).addString("name_class_temp",course.getName());
                if (DataSingleton.getInstance().getUserProfile() == null) {
                    mainActivity.showLoadingDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.hideLoadingDialog();
                        }
                    }, 1000);
                } else if (DataSingleton.getInstance().getUserProfile() != null) {
                    System.out.println("course ID: "+course.getId());
                    mainActivity.showUnitList(String.valueOf(course.getId()),false,course.getName(),0);
                } else {
                    mainActivity.showMessageDialog(mainActivity.getResources().getString(R.string.login_required),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mainActivity.goToLoginScreen();
                                }
                            });
                }
            }
            catch (Exception e){
                mainActivity.showMessageDialog(e.getMessage(),null);
            }

        });
        // Colours and avatars repeat every three rows: positions 0, 3 and 6 get color_item1 and
        // the first avatar, positions 1 and 4 the second, and positions 2 and 5 the third.
        switch (position % 3){
            case 0:
                holder.rlMain.setCardBackgroundColor(ContextCompat.getColor(mainActivity, R.color.color_item1));
                Picasso.with(mainActivity).load("https://static.learnapp.example/images/user/2018/03/17/-1.png").fit().transform(transformation).into(holder.imgAvatar);
                break;
            case 1:
                holder.rlMain.setCardBackgroundColor(ContextCompat.getColor(mainActivity, R.color.color_item2));
                Picasso.with(mainActivity).load("https://static.learnapp.example/images/user/2018/03/17/-2.png").fit().transform(transformation).into(holder.imgAvatar);
                break;
            case 2:
                holder.rlMain.setCardBackgroundColor(ContextCompat.getColor(mainActivity, R.color.color_item3));
                Picasso.with(mainActivity).load("https://static.learnapp.example/images/user/2018/03/17/-3.png").fit().transform(transformation).into(holder.imgAvatar);
                break;
        }
        // The theme border and background come from per-course URLs and are loaded without the
        // rounded transformation.
        Picasso.with(mainActivity).load(course.getImgBorder()).into(holder.imgThemeTop);
        Picasso.with(mainActivity).load(course.getImgBg()).into(holder.imThemeBkg);
        return view;
    }

    /**
     * Child views looked up once per inflated row and reused through the view tag.
     */
    private class ViewHolder {
        TextView txtTitle;
        MaterialCardView rlMain;
        TextView txtDes;
        TextView txtRating;
        TextView txtUsers;
        ScaleRatingBar ratingBar;
        ImageView imgAvatar;
        ImageView imgThemeTop;
        ImageView imThemeBkg;
        Button btnLearn;
    }
    /**
     * Only positions 0 to 3 map to a per-course tracked event and an item name; any other position
     * logs no per-course event and sends "no_event". For example, position 3 sends
     * CLICK_PRE_CONFIDENT, and position 5 sends "no_event". The HOME_SCREEN_CLICK event is logged
     * in every case.
     */
    private void onClickLearn(int position) {
        String name = "no_event";
        switch (position) {
            case 0:
                trackEvent(ConstantEvents.home_course_3, ConstantEvents.home_course_3);
                name = ConstantEvents.CLICK_LEARN_3CLASS;
                break;
            case 1:
                trackEvent(ConstantEvents.home_course_4, ConstantEvents.home_course_4);
                name = ConstantEvents.CLICK_LEARN_4CLASS;
                break;
            case 2:
                trackEvent(ConstantEvents.home_course_5, ConstantEvents.home_course_5);
                name = ConstantEvents.CLICK_LEARN_5CLASS;
                break;
            case 3:
                name = ConstantEvents.CLICK_PRE_CONFIDENT;
                trackEvent(ConstantEvents.home_course_thuyettrinh, ConstantEvents.home_course_thuyettrinh);
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(ConstantEvents.HOME_SCREEN_CLICK, bundle);
    }
    /**
     * Logs an event called Name, with value as the item id and the content type "string".
     */
    public void trackEvent(String Name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(Name, bundle);
    }

}
