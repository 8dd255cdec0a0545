/*
 * Backs an expandable list in MainActivity: each group is a ChapterGroup (a unit, a review, a "PR"
 * entry or a "UT" test, told apart by substrings of its id), and each child is a Lession inside
 * it. getGroupView styles the header and sets its progress bar from the UserProfile in
 * DataSingleton. getChildView picks one of three child layouts and hands the binding to getData,
 * getDataReview or getDataExam. Each of these turns the lesson's rate and point into a status;
 * getData and getDataReview also compare against a full score looked up in joPointDefault. Click
 * listeners, set again on every bind, write progress flags and video call details into
 * Preferences, then start VideoCallAc, show a suggestion dialog, or call gotoLessonFragment with
 * mode 1, 5 or 6; expanding a group logs a Firebase Analytics event.
 */
package com.rallefen.app.english.kid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.activity.player.VideoCallAc;
import com.rallefen.app.english.kid.entity.ChapterGroup;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.Presentation;
import com.rallefen.app.english.kid.entity.Unit;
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
 * Progress comes from two places. getGroupView and some click handlers read the profile from
 * DataSingleton at the moment they run, while the child binders use the userProfile snapshot taken
 * in the constructor. A profile change after construction therefore shows in headers before it
 * shows in lesson rows.
 */
public class UnitListAdapterExpand extends BaseExpandableListAdapter {
    /**
     * Held as MainActivity rather than a plain Context because the click handlers call
     * gotoLessonFragment on it and dialogVideoCall uses its getLayoutInflater.
     */
    private MainActivity context;
    /**
     * A new ArrayList built from the caller's list, so adding or removing entries in the caller's
     * list does not shift positions here. The ChapterGroup objects themselves are still shared
     * with the caller.
     */
    private ArrayList<Object> groups;
    /**
     * Maps lesson source strings to the full score of that lesson. getData and getDataReview call
     * keys() on it without a null check, so the constructor must receive a non-null object.
     */
    JSONObject joPointDefault;
    /**
     * Snapshot taken once in the constructor. A null value is treated as zero rate and zero point
     * by getData, getDataReview and getDataExam, and as the nguyen case in getChildView.
     */
    UserProfile userProfile;
    /**
     * Four colour pairs for group headers. showOtherExam picks the pair at groupPosition % 4 and
     * applies its first entry, so the colours repeat every four groups; group 6, for example, uses
     * pair 2.
     */
    private final int[][] BACKGROUND_COLOR = {
            {Color.parseColor("#153f75"), Color.parseColor("#123869")},
            {Color.parseColor("#0a5c8f"), Color.parseColor("#095381")},
            {Color.parseColor("#11555a"), Color.parseColor("#0e474b")},
            {Color.parseColor("#245c2b"), Color.parseColor("#1e4d24")}};
    String courseId = "";

    /**
     * Copies the group list and keeps the score map, course id and current profile. Every element
     * of groups must be a ChapterGroup, because getChildrenCount and getChild cast without
     * checking.
     */
    public UnitListAdapterExpand(MainActivity context, int poisition, List<Object> groups, JSONObject jsonObject, String courseId) {
        this.context = context;
        this.groups = new ArrayList<Object>(groups);
        this.joPointDefault = jsonObject;
        this.courseId = courseId;
        userProfile = DataSingleton.getInstance().getUserProfile();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The cast throws ClassCastException if a group is not a ChapterGroup. The list widget
        // calls this for each group, so the constructor's list must contain ChapterGroup objects
        // throughout.
        return ((ChapterGroup) groups.get(groupPosition)).getListChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ChapterGroup) groups.get(groupPosition)).getListChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so an id moves with the group whenever the list order
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the first child of every group reports id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses convertView through the ViewHolder stored in its tag. The branches test the unit id
     * for "PR", then "RV", then "UT", and fall back to a normal unit. Because of that order, an id
     * containing both "PR" and "UT" is styled as PSTT. A group that is not a ChapterGroup is
     * returned as the given convertView, which may be null.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //kiểm tra group có phải là unit hay ko
        Object item = groups.get(groupPosition);

        if (item instanceof ChapterGroup) {
            ChapterGroup unit = (ChapterGroup) item;
            if (unit != null) {
                // Inflates item_unit only for a fresh row and caches its child views in the
                // holder. A recycled row skips the findViewById calls and just re-reads the tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_unit, parent, false);
                    holder.tvUnit = (TextView) convertView.findViewById(R.id.txt_unit);
                    holder.tvEng = (TextView) convertView.findViewById(R.id.txt_title_en);
                    holder.tvVn = (TextView) convertView.findViewById(R.id.txt_title_vn);
                    holder.tvExam = (TextView) convertView.findViewById(R.id.textExam);
                    holder.viewUnit = (RelativeLayout) convertView.findViewById(R.id.view_unit);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.imgArrow = (ImageView) convertView.findViewById(R.id.btn_next);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ChapterGroup myUnit = unit;
                // Read from DataSingleton at bind time instead of the constructor snapshot, so
                // header progress follows the current profile. The null check guards the later
                // calls, which fetch the profile again from the singleton.
                UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
                System.out.println("unit IDDDDDDDDS: " + myUnit.getUnitId());
                //chick kiểm tra đang hiện thị lession hay unit
                if (myUnit.getUnitId().contains("PR")) {
                    // showOtherExam must run in every non-"UT" branch. A recycled row may last
                    // have been a "UT" header, which hid the label, both titles and the progress
                    // bar and painted a fixed green background.
                    showOtherExam(holder, groupPosition);
                    holder.tvUnit.setText("PSTT");
                    if (userProfile != null) {
                        // PSTT and REVIEW headers take their percentage from getLessonRate keyed
                        // by the unit id. Normal units use getUnitRate instead.
                        holder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(myUnit.getUnitId()));
                    } else {
                        holder.progress.setProgress(0);
                    }
                } else if (myUnit.getUnitId().contains("RV")) {
                    System.out.println("vào review");
                    holder.tvUnit.setText("REVIEW");
                    System.out.println("suộc gờ rúp: " + myUnit.getSource());
                    if (userProfile != null) {
                        holder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(myUnit.getUnitId()));
                    } else {
                        holder.progress.setProgress(0);
                    }
                    showOtherExam(holder, groupPosition);
                } else if (myUnit.getUnitId().contains("UT")) {//nếu là kiểm tra của những cục còn lại

                    // A "UT" header shows only the English name in tvExam on a fixed green
                    // background. This overrides the palette colour that showOtherExam would have
                    // set.
                    holder.tvExam.setVisibility(View.VISIBLE);
                    holder.tvExam.setText(myUnit.getNameEngUnit());

                    holder.tvUnit.setVisibility(View.GONE);
                    holder.viewUnit.setBackgroundColor(Color.parseColor("#78b91d"));
                    holder.tvVn.setVisibility(View.GONE);
                    holder.tvEng.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                } else {
                    //nếu là unit bình thường
                    showOtherExam(holder, groupPosition);
                    holder.tvUnit.setText("UNIT " + myUnit.getUnitNum());
                    if (userProfile != null) {
                        holder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getUnitRate(myUnit.getUnitId()));
                    } else {
                        holder.progress.setProgress(0);
                    }
                }

                // Titles are set in every branch, including "UT" where both text views stay
                // hidden, so they are already correct if the row is later recycled into another
                // style.
                holder.tvEng.setText(myUnit.getNameEngUnit());
                holder.tvVn.setText(myUnit.getNameUnit());
                // The arrow drawable is set in both states because a recycled header may carry the
                // other state's icon.
                if (isExpanded) {
                    holder.imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_down));
                } else {
                    holder.imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_next));
                }
            }
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The superclass call runs first. The same constant is then passed as both the event name
        // and the item id of the logged event.
        super.onGroupExpanded(groupPosition);
        trackEvent(ConstantEvents.unit_expand, ConstantEvents.unit_expand);
    }

    /**
     * Fetches the FirebaseAnalytics instance on each call and logs eventName with a bundle whose
     * ITEM_ID is eventId and whose CONTENT_TYPE is the literal "string".
     */
    public void trackEvent(String eventName, String eventId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
    /**
     * Restores the visibility of every header widget and paints the palette colour. For example,
     * groupPosition 5 gives 5 % 4 = 1, so the header gets the first colour of the second pair.
     */
    private void showOtherExam(ViewHolder holder, int groupPosition) {
        holder.tvExam.setVisibility(View.GONE);
        holder.tvUnit.setVisibility(View.VISIBLE);
        holder.tvVn.setVisibility(View.VISIBLE);
        holder.tvEng.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        int[] arr = BACKGROUND_COLOR[groupPosition % 4];
        holder.viewUnit.setBackgroundColor(arr[0]);
    }

    /**
     * Picks a layout by lesson source. "RV" and "PR" use the normal layout; "UT" uses the exam
     * layout. Any other source uses the origin layout while the unit has not been started (nguyen)
     * and the normal layout once it has; video call lessons (type 11) in the normal layout get
     * their own button logic. Each branch makes exactly one of itemNormal, itemOrigin and itemExam
     * visible, which a recycled row relies on.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The group's unit number is passed down to the binders, which forward it to
        // gotoLessonFragment under the parameter name unitId.
        final int unitNum = ((ChapterGroup) groups.get(groupPosition)).getUnitNum();
        final Lession lession = (Lession) getChild(groupPosition, childPosition);
        final ChildViewHolder holder;
        // A single item_lesson_general layout holds all three sub-layouts. Any recycled child row
        // can therefore serve any branch once the visibilities are reset.
        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_lesson_general, parent, false);
            holder.itemNormal = convertView.findViewById(R.id.view_lesson_normal);
            holder.itemOrigin = convertView.findViewById(R.id.view_lesson_origin);
            holder.itemExam = convertView.findViewById(R.id.view_exam);
            holder.tv_title = (TextView) convertView.findViewById(R.id.txt_name);
            holder.tvDes = (TextView) convertView.findViewById(R.id.txt_description);
            holder.tvType = (TextView) convertView.findViewById(R.id.txt_type);
            holder.tvUnit2 = (TextView) convertView.findViewById(R.id.txt_lession_num);
            holder.txtUnit = (TextView) convertView.findViewById(R.id.txt_lession);
            holder.txtTextScore = (TextView) convertView.findViewById(R.id.tv_text_score);
            holder.txtScoreDefault = (TextView) convertView.findViewById(R.id.txt_score_full);
            holder.txtScoreDefaultExam = (TextView) convertView.findViewById(R.id.txt_score_full_exam);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
            holder.imgStatusExam = (ImageView) convertView.findViewById(R.id.img_status);
            holder.txtProgress = (TextView) convertView.findViewById(R.id.txt_progress);
            holder.txtScore = (TextView) convertView.findViewById(R.id.txt_score);
            holder.txtScoreExam = (TextView) convertView.findViewById(R.id.txt_score_exam);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.btnLearn = (Button) convertView.findViewById(R.id.btn_learn);
            holder.btnLearnExam = (Button) convertView.findViewById(R.id.btn_learn_exam);
            holder.imCall = (ImageView) convertView.findViewById(R.id.im_ic_call_origin);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        System.out.println("sọt lessson: " + lession.getSource());

        // Titles, description and type are hidden for both. getData, used for "PR", turns them
        // visible again, so only "RV" rows keep them hidden.
        if (lession.getSource().contains("RV") || lession.getSource().contains("PR")) {
            holder.tv_title.setVisibility(View.GONE);
            holder.tvDes.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);
            holder.itemNormal.setVisibility(View.VISIBLE);
            holder.itemOrigin.setVisibility(View.GONE);
            holder.itemExam.setVisibility(View.GONE);
            if (lession.getSource().contains("RV")) {
                getDataReview(lession, holder, childPosition, lession.getGameId(), unitNum);
            } else {
                getData(lession,holder,groupPosition,childPosition,unitNum);
            }

        } else if (lession.getSource().contains("UT")) {
            // Test lessons show only the exam sub-layout, bound by getDataExam.
            holder.tv_title.setVisibility(View.GONE);
            holder.tvDes.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);
            holder.itemNormal.setVisibility(View.GONE);
            holder.itemOrigin.setVisibility(View.GONE);
            holder.itemExam.setVisibility(View.VISIBLE);
            // Xử lý cho phần dạng exam
            getDataExam(holder, lession, unitNum);
        } else {
            //xuwr lys cho lession bình thường
            boolean nguyen;
            // nguyen is true when there is no profile or the lesson's unit still has a unit rate
            // of 0. A unit at 0% shows the origin layout, while one at 40% shows the normal
            // layout. The + "" turns the unit id into the String key that getUnitRate takes.
            if (userProfile == null) nguyen = true;
            else {
                nguyen = false;
                if (userProfile.getUnitRate(lession.getUnitId() + "") == 0) {
                    nguyen = true;
                }
            }

            System.out.println("nguyên: " + nguyen);
            if (nguyen) {//kiểm tra cục nguy/ chưa đủ cục nguy í (cần 2 cục)
                holder.itemExam.setVisibility(View.GONE);
                holder.itemNormal.setVisibility(View.GONE);
                holder.itemOrigin.setVisibility(View.VISIBLE);

                // Types 11, 12 and 13 get a fixed label and icon in imCall and hide the lesson
                // number. Every other type shows the number and lesson_type_1 as a provisional
                // label, which getData replaces for types 1 to 6.
                if (lession.getType() == 11) {
                    System.out.println("vào tai bằng 11");
                    // Shows the text after the first colon. A name such as "Call: Hello" displays
                    // " Hello", keeping the leading space.
                    if (lession.getName().contains(":")) {
                        holder.tv_title.setText(lession.getName().split(":")[1]);
                    } else holder.tv_title.setText(lession.getName());
                    holder.tvUnit2.setVisibility(View.GONE);
                    holder.tvType.setText("Videocall");
                    holder.tvDes.setText(lession.getDescription());
                    holder.imCall.setVisibility(View.VISIBLE);
                    holder.imCall.setImageResource(R.drawable.call_unlock);

                } else if (lession.getType() == 13) {
                    holder.tvUnit2.setVisibility(View.GONE);
                    holder.tv_title.setText(lession.getName());
                    holder.tvType.setText("Luyện nói");
                    holder.tvDes.setText(lession.getDescription());
                    holder.imCall.setVisibility(View.VISIBLE);
                    holder.imCall.setImageResource(R.drawable.ic_luyennoi);

                } else if (lession.getType() == 12) {
                    holder.tvUnit2.setVisibility(View.GONE);
                    holder.tv_title.setText(lession.getName());
                    holder.tvType.setText("Game");
                    holder.tvDes.setText(lession.getDescription());
                    holder.imCall.setVisibility(View.VISIBLE);
                    holder.imCall.setImageResource(R.drawable.ic_tdbb);

                } else {
                    holder.tvUnit2.setVisibility(View.VISIBLE);
                    holder.imCall.setVisibility(View.GONE);
                    holder.tv_title.setText(lession.getName());
                    holder.tvDes.setText(lession.getDescription());
                    holder.tvType.setText(context.getResources().getString(R.string.lesson_type_1));
                }
                // getData sets tv_title to the full name, so for type 11 the part after the colon
                // is applied again right after it. getData leaves tvType alone for types outside 1
                // to 6, so the Videocall, speaking and Game labels set above survive.
                getData(lession,holder,groupPosition,childPosition,unitNum);
                if (lession.getType() == 11 && lession.getName().contains(":")) {
                    holder.tv_title.setText(lession.getName().split(":")[1]);
                }
            } else {//nếu khác nguy onclick vào thì nhảy sang trang khác (khác cái set on click)
                // The unit has progress, so the row uses the normal layout. Video call lessons
                // keep their own button, and all other lessons are bound by getData.
                holder.itemExam.setVisibility(View.GONE);
                holder.itemNormal.setVisibility(View.VISIBLE);
                holder.itemOrigin.setVisibility(View.GONE);

                System.out.println("lét sòn gét tai:" + lession.getType());
                if (lession.getType() == 11) {
                    //xử lý nếu 1 table cục này có videocall
                    String states = "";

                    // Scans every lesson of the group. Video call lessons set the done or not done
                    // text on txtScore. Every other lesson appends "true" or "false" to states by
                    // whether its rate is 100; for example, rates 100, 40 and 100 give
                    // "truefalsetrue".
                    if (DataSingleton.getInstance().getUserProfile() != null) {
                        ChapterGroup unit = (ChapterGroup) groups.get(groupPosition);

                        for (int i = 0; i < unit.getListChild().size(); i++) {
                            Lession lessionVideoCall = unit.getListChild().get(i);
                            int rate = DataSingleton.getInstance().getUserProfile().getLessonRate(lessionVideoCall.getSource());
                            System.out.println("mời rết: " + rate);
                            System.out.println("mời tai: " + lessionVideoCall.getType());
                            if (lessionVideoCall.getType() == 11) {
                                if (rate == 100) {
                                    holder.txtScore.setText("Đã hoàn thành");
                                    holder.txtScore.setTextColor(context.getResources().getColor(R.color.done_video));
                                } else {
                                    holder.txtScore.setText("Chưa hoàn thành");
                                    holder.txtScore.setTextColor(context.getResources().getColor(R.color.un_done_video));
                                }
                            } else {
                                System.out.println("mời rết: " + rate);
                                if (rate == 100) {
                                    states += "true";
                                } else states += "false";
                            }
                        }
                    }


                    holder.btnLearn.setText("Gọi ngay");
                    System.out.println("ét tê rờ phun unit: " + states);
                    System.out.println("ét tê rờ phun unit không chứa false: " + !states.contains("false"));
                    // If any non-video lesson is unfinished, video_call_active is stored true and
                    // the button is shown. Otherwise, including the empty states left when there
                    // is no profile, the flag is stored false.
                    if (states.contains("false")) {
                        Preferences.getIntance(context).addBoolean("video_call_active", true);
                        holder.btnLearn.setVisibility(View.VISIBLE);
                    } else {
                        Preferences.getIntance(context).addBoolean("video_call_active", false);
                    }

                    // Video call rows carry no percentage. The bar is cleared and hidden, and the
                    // lesson name goes into txtUnit instead of the numbered label.
                    holder.txtProgress.setText("");
                    holder.progress.setProgress(0);
                    holder.progress.setMax(100);
                    holder.progress.setVisibility(View.GONE);
                    if (lession.getName().contains(":")) {
                        holder.txtUnit.setText(lession.getName().split(":")[1]);
                    } else {
                        holder.txtUnit.setText(lession.getName());
                    }

                    holder.btnLearn.setText("Gọi ngay");
                    holder.txtScoreDefault.setVisibility(View.GONE);
                    holder.txtTextScore.setVisibility(View.GONE);


                    // states is rebuilt when the button is clicked, so lessons finished after the
                    // row was bound are counted. Each child overwrites video_call_have in turn, so
                    // the stored value reflects the last lesson in the group: true only when that
                    // lesson is type 11.
                    holder.btnLearn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChapterGroup unit = (ChapterGroup) groups.get(groupPosition);
                            String states = "";

                            for (int i = 0; i < unit.getListChild().size(); i++) {
                                Lession lessionVideoCall = unit.getListChild().get(i);
                                int rate = DataSingleton.getInstance().getUserProfile().getLessonRate(lessionVideoCall.getSource());
                                if (lessionVideoCall.getType() == 11) {
                                    Preferences.getIntance(context).addBoolean("video_call_have", true);
                                    Preferences.getIntance(context).addString("video_call_source", lessionVideoCall.getSource());
                                    Preferences.getIntance(context).addString("video_call_id", lessionVideoCall.getVideoId() + "");
                                } else {
                                    Preferences.getIntance(context).addBoolean("video_call_have", false);
                                    if (rate == 100) {
                                        states += "true";
                                    } else states += "false";

                                }
                            }
                            // The clicked lesson's own rate comes from the constructor snapshot of
                            // the profile, not from DataSingleton.
                            int rate = userProfile.getLessonRate(lession.getSource());
                            // An unfinished call clears state_complete. The call screen opens only
                            // when states has no "false", meaning every other lesson in the group
                            // is at 100 or there are none; otherwise dialogVideoCall suggests
                            // finishing them first.
                            if (lession.getType() == 11) {
                                if (rate < 100) {
                                    Preferences.getIntance(context).addBoolean("state_complete", false);
                                }
                                if (!states.contains("false"))
                                {
                                    Intent videoCallIntet = new Intent(context, VideoCallAc.class);
                                    videoCallIntet.putExtra(ConstantEvents.LESSON_SOURCE, lession.getSource());
                                    System.out.println("leossson sot: " + lession.getSource());
                                    context.startActivity(videoCallIntet);
                                }
                                else dialogVideoCall();
                            } else {
                                if (rate == 100) {
                                    Preferences.getIntance(context).addBoolean("state_complete", true);
                                } else {
                                    Preferences.getIntance(context).addBoolean("state_complete", false);
                                }
                                // Records whether the group holds several lessons ("unit") or a
                                // single one ("lession"), together with the unit id, before mode 1
                                // is opened.
                                if (unit.getListChild().size() > 1) {
                                    Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "unit");
                                } else {
                                    Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "lession");
                                }
                                Preferences.getIntance(context).addString(ConstantEvents.UNIT_ID, unit.getUnitId());

                                context.gotoLessonFragment(1, lession.getSource(), lession.getNum(), unitNum, lession.getType());
                            }
                        }
                    });
                } else {
                    // For types 12 and 13, the English name replaces the numbered lesson label
                    // that getData wrote into txtUnit. The order matters: swapping the two calls
                    // would lose the English name.
                    getData(lession,holder,groupPosition,childPosition,unitNum);
                    if (lession.getType() == 12) {
                        holder.txtUnit.setText(lession.getNameEn());
                    } else if (lession.getType() == 13) {
                        holder.txtUnit.setText(lession.getNameEn());
                    }
                }
            }
        }

        return convertView;

    }

    //lấy dữ liệu đối với bài thi
    private void getDataExam(ChildViewHolder holder, Lession lession, final int unitId) {
        int rate = 0;
        int point = 0;
        int status;
        if (userProfile != null) {
            rate = userProfile.getLessonRate(lession.getSource());
            point = userProfile.getLessonPoint(lession.getSource());
        }
        if (rate == 100) {
            if (point < 85) {
                status = 4;
            } else {
                status = 2;
            }
        } else if (rate == 0) {
            status = 1;
        } else status = 3;

        switch (status) {
            case 1:
                //bắt đầu kiểm tra
                holder.imgStatusExam.setImageResource(R.drawable.rec_add);
                holder.txtScoreExam.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearnExam.setText("Bắt đầu kiểm tra");
                break;
            case 2:
                //xem lại bài làm
                holder.imgStatusExam.setImageResource(R.drawable.rec_check);
                holder.txtScoreExam.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearnExam.setText("Xem lại bài làm");
                break;
            case 3:
                //làm tiếp
                holder.imgStatusExam.setImageResource(R.drawable.rec_refresh);
                holder.txtScoreExam.setTextColor(Color.parseColor("#1786cb"));
                holder.btnLearnExam.setText("Hoàn thành ngay");
                break;
            case 4:
                //cải thiện điểm số
                holder.imgStatusExam.setImageResource(R.drawable.rec_x);
                holder.txtScoreExam.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearnExam.setText("Cải thiện điểm số");
                break;
        }
        holder.txtScoreExam.setText(point + "");
        System.out.println("sờ co exam: " + point);
        // A point below 70 forces the exam button visible; a test not yet taken has point 0 and
        // always qualifies. Higher points leave the visibility as the row already had it.
        if (point < 70) {
            holder.btnLearnExam.setVisibility(View.VISIBLE);
        }

        holder.btnLearnExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("click bai kieemr tra");
                // Mode 5 opens the test, passing the lesson's source, number and type and the
                // group's unit number.
                context.gotoLessonFragment(5, lession.getSource(), lession.getNum(), unitId, lession.getType());
            }
        });
    }

    //lấy dữ liệu đối với đang ôn tập
    private void getDataReview(final Lession lession, ChildViewHolder holder, final int posChild, String gameId, final int unitId) {
        int status;
        // Labels the row with the 1-based exercise number, so child 0 shows as exercise 1.
        holder.txtUnit.setText(String.format(context.getResources().getString(R.string.exe_format), posChild + 1));
        String[] str = lession.getGameId().split(",");
        System.out.println("game ai đi: " + gameId);
        int rate = 0;
        int point = 0;
        if (userProfile != null) {
            // The value from getExerciseRate is used as the score, and rate is derived from it as
            // 100 for any positive score and 0 otherwise. Rate is therefore only 0 or 100 here,
            // and the status below comes out as 1, 2 or 4.
            point = userProfile.getExerciseRate(str[posChild]);
            rate = point > 0 ? 100 : 0;
        }

        double realPoint = 0;
        // Linear scan for the key equal to the lesson source. If the matching value is not a
        // number, getDouble throws and the catch swallows it, the scan finds no other match, and
        // realPoint stays 0.
        Iterator iter = joPointDefault.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                if (lession.getSource().equals(key)) {
                    realPoint = joPointDefault.getDouble(key);
                    break;
                }
            } catch (JSONException e) {
            }
        }
        System.out.println("Điểm mặc định: " + realPoint);
        System.out.println("Số lượng game: " + str.length);
        // Shows the full score split evenly across the games, with ".0" removed. For example, 30
        // over 3 games gives "10.0 ", shown as "/10 ", and 25 over 2 gives "/12.5 ".
        holder.txtScoreDefault.setText("/" + (realPoint / str.length + " ").replace(".0", ""));
        // The score is compared with the whole realPoint, not the per-game share shown beside it.
        // With realPoint 30 and point 10, the result is status 4.
        if (rate == 100) {
            if (point < realPoint) {
                status = 4;
            } else {
                status = 2;
            }
        } else if (rate == 0) {
            status = 1;
        } else status = 3;

        switch (status) {
            case 1:
                //bắt đầu kiểm tra
                holder.itemNormal.setBackgroundResource(R.drawable.bg_3);
                holder.imgStatus.setImageResource(R.drawable.rec_add);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress4));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#0a5c8f"));
                holder.btnLearn.setText("Làm bài mới");
                break;
            case 2:
                //xem lại bài làm
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_check);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress2));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#3fc2ca"));
                holder.btnLearn.setText("Xem lại bài làm");
                break;
            case 3:
                //làm tiếp
                holder.itemNormal.setBackgroundResource(R.drawable.bg_2);
                holder.imgStatus.setImageResource(R.drawable.rec_refresh);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress3));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#ffa900"));
                holder.btnLearn.setText("Hoàn thành ngay");
                break;
            case 4:
                //cải thiện điểm số
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_x);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress1));
                holder.txtProgress.setTextColor(Color.parseColor("#b83922"));
                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearn.setText("Cải thiện điểm số");
                break;
        }
        holder.txtProgress.setText(rate + "%");
        holder.txtScore.setText(String.valueOf(point));
        holder.txtScoreDefault.setVisibility(View.VISIBLE);
        holder.txtTextScore.setVisibility(View.VISIBLE);
        holder.tvUnit2.setText(String.valueOf(lession.getNum()));
        holder.progress.setProgress(1);
        // The maximum is set before the final setProgress, so the bar reads rate on a 0 to 100
        // scale regardless of what the recycled bar held before.
        holder.progress.setMax(100);
        holder.progress.setProgress(rate);

        // Both the button and the origin area open mode 6 with the exercise position, so the
        // lesson screen knows which game in the list was chosen.
        holder.btnLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.gotoLessonFragment(6, lession.getSource(), lession.getNum(), unitId, lession.getType(), posChild);
            }
        });
        holder.itemOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.gotoLessonFragment(6, lession.getSource(), lession.getNum(), unitId, lession.getType(), posChild);
            }
        });

    }

    /**
     * Caches the header views of item_unit. It is stored in the row's tag so a recycled header
     * avoids repeated findViewById lookups.
     */
    public class ViewHolder {
        TextView tvUnit;
        TextView tvEng;
        TextView tvVn;
        TextView tvExam;
        ImageView imgArrow;
        ProgressBar progress;
        View viewUnit;
    }

    /**
     * One holder spans the normal, origin and exam sub-layouts, so every branch of getChildView
     * can work on any recycled child row.
     */
    public class ChildViewHolder {
        View itemNormal;
        View itemOrigin;
        View itemExam;

        TextView tv_title;
        TextView tvUnit2;
        TextView txtTextScore;
        TextView txtUnit;
        TextView tvDes;
        TextView tvType;
        TextView tvVn;
        TextView txtScoreDefault;
        TextView txtScoreDefaultExam;

        ImageView imgStatus;
        ImageView imgStatusExam;
        ImageView imCall;

        TextView txtProgress;
        TextView txtScore;
        TextView txtScoreExam;
        ProgressBar progress;
        Button btnLearn;
        Button btnLearnExam;
    }

    /**
     * Returns the first lesson of a Unit's combined vocas, lectures, phonics, speaks and extend
     * lists, in that order. A Presentation or Lession is returned as itself, and anything else
     * yields null. A Unit whose lists are all empty makes list.get(0) throw
     * IndexOutOfBoundsException.
     */
    private Lession getLessionFuture(Object object) {

        List<Lession> list = new ArrayList<>();
        Lession son;
        if (object instanceof Unit) {
            Unit unit = (Unit) object;
            list.addAll(unit.getVocas());
            list.addAll(unit.getLectures());

            list.addAll(unit.getPhonics());
            list.addAll(unit.getSpeaks());
            list.addAll(unit.getExtend());
            System.out.println("vao unit");
            son = list.get(0);
        } else if (object instanceof Presentation) {
            System.out.println("vao Presentation");
            list.add((Lession) object);
            son = list.get(0);
        } else if (object instanceof Lession) {
            son = (Lession) object;
        } else son = null;

        return son;
    }

    /**
     * Inflates the suggestion layout with no parent, since the dialog supplies its own window. The
     * OK text only dismisses the dialog and starts nothing.
     */
    private void dialogVideoCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_video_call_suggest, null);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Binds a normal or origin row for a lesson. It reads rate and point from the snapshot profile
     * and the full score from joPointDefault, sets status colours, texts and the type badge, and
     * installs matching click handlers on btnLearn and itemOrigin. groupPosition is kept for those
     * handlers, which look the group up again when clicked.
     */
    private void getData(Lession lession,ChildViewHolder holder,int groupPosition,int childPosition,int unitId){
        // Writes the numbered lesson label. Callers that want a different label, such as the
        // English name for types 12 and 13, must set it after this call.
        holder.txtUnit.setText(String.format(context.getResources().getString(R.string.lesson_format), lession.getNum()));


        int rate = 0;
        int point = 0;
        if (userProfile != null) {
            rate = userProfile.getLessonRate(lession.getSource());
            point = userProfile.getLessonPoint(lession.getSource());
        }
        // Same scan as in getDataReview. A missing key or a non-numeric value leaves realPoint at
        // 0, so any finished lesson then counts as status 2.
        double realPoint = 0;
        Iterator iter = joPointDefault.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                if (lession.getSource().equals(key)) {
                    realPoint = joPointDefault.getDouble(key);
                    break;
                }
            } catch (JSONException e) {
            }
        }
        // The full score is shown with its ".0" removed. For example, a default of 100.0 displays
        // as "/100 ", and a lesson with no entry shows "/0 ".
        holder.txtScoreDefault.setText("/" + (realPoint + " ").replace(".0", ""));

        int status;
        // Rate 100 with a point below the full score gives 4, for example point 80 against 100.
        // Rate 100 with a point at or above it gives 2, rate 0 gives 1, and any rate in between,
        // such as 50, gives 3.
        if (rate == 100) {
            if (point < realPoint) {
                status = 4;
            } else {
                status = 2;
            }
        } else if (rate == 0) {
            status = 1;
        } else status = 3;

        switch (status) {
            case 1:
                //bắt đầu kiểm tra
                holder.itemNormal.setBackgroundResource(R.drawable.bg_3);
                holder.imgStatus.setImageResource(R.drawable.rec_add);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress4));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#0a5c8f"));
                holder.btnLearn.setText("Làm bài mới");
                break;
            case 2:
                //xem lại bài làm
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_check);

                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress2));

                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#3fc2ca"));
                holder.btnLearn.setText("Xem lại bài làm");
                break;
            case 3:
                //làm tiếp
                holder.itemNormal.setBackgroundResource(R.drawable.bg_2);
                holder.imgStatus.setImageResource(R.drawable.rec_refresh);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress3));
                holder.txtScore.setTextColor(Color.parseColor("#1786cb"));
                holder.txtProgress.setTextColor(Color.parseColor("#ffa900"));
                holder.btnLearn.setText("Hoàn thành ngay");
                break;
            case 4:
                //cải thiện điểm số
                holder.itemNormal.setBackgroundResource(R.drawable.bg_1);
                holder.imgStatus.setImageResource(R.drawable.rec_x);
                holder.progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress1));
                holder.txtProgress.setTextColor(Color.parseColor("#b83922"));
                holder.txtScore.setTextColor(Color.parseColor("#e74a2e"));
                holder.btnLearn.setText("Cải thiện điểm số");
                break;
        }

        holder.txtProgress.setText(rate + "%");
        holder.txtScore.setText(point + "");
        holder.progress.setMax(100);
        holder.progress.setProgress(rate);

        // Undoes the hiding done for "RV"/"PR" rows and for recycled rows from other branches, so
        // every row bound here shows its title, description and type.
        holder.tv_title.setVisibility(View.VISIBLE);
        holder.txtScoreDefault.setVisibility(View.VISIBLE);
        holder.txtTextScore.setVisibility(View.VISIBLE);
        holder.tvDes.setVisibility(View.VISIBLE);
        holder.tvType.setVisibility(View.VISIBLE);

        holder.tv_title.setText(lession.getName());
        holder.tvDes.setText(lession.getDescription());
        holder.tvUnit2.setText(String.valueOf(lession.getNum()));

        // Only types 1 to 6 set a badge background and label. Other types keep whatever the caller
        // wrote into tvType.
        switch (lession.getType()) {
            case 1:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_violet_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_1));
                break;
            case 2:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_red_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_2));
                break;
            case 3:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_blue_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_3));
                break;
            case 4:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_orange_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_4));
                break;
            case 5:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_orange_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_5));
                break;
            case 6:
                holder.tvType.setBackgroundResource(R.drawable.bg_text_green_round);
                holder.tvType.setText(context.getResources().getString(R.string.lesson_type_6));
                break;
        }

        // Copied into a final local so the anonymous listeners can read it. It holds the rate at
        // bind time, not at click time.
        final int finalRate = rate;
        // Unlike the video call button in getChildView, this handler reads the profile null-safely
        // and treats a missing profile as rate 0. As there, video_call_have ends up holding the
        // value for the last lesson in the group.
        holder.btnLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterGroup unit = (ChapterGroup) groups.get(groupPosition);
                String states = "";

                for (int i = 0; i < unit.getListChild().size(); i++) {
                    Lession lessionVideoCall = unit.getListChild().get(i);
                    UserProfile profile = DataSingleton.getInstance().getUserProfile();
                    int rate = profile != null ? profile.getLessonRate(lessionVideoCall.getSource()) : 0;
                    if (lessionVideoCall.getType() == 11) {
                        Preferences.getIntance(context).addBoolean("video_call_have", true);
                        Preferences.getIntance(context).addString("video_call_source", lessionVideoCall.getSource());
                        Preferences.getIntance(context).addString("video_call_id", lessionVideoCall.getVideoId() + "");
                    } else {
                        Preferences.getIntance(context).addBoolean("video_call_have", false);
                        if (rate == 100) {
                            states += "true";
                        } else states += "false";

                    }
                }
                System.out.println("lesson tai trong origin: "+lession.getType());
                // A type 11 lesson opens VideoCallAc only when no other lesson in the group is
                // below 100; otherwise dialogVideoCall suggests finishing them first. Any other
                // type records state_complete and the unit details, then opens mode 1.
                if (lession.getType() == 11) {
                    if (finalRate < 100) {
                        Preferences.getIntance(context).addBoolean("state_complete", false);
                    }
                    if (!states.contains("false"))
                    {
                        Intent videoCallIntet = new Intent(context, VideoCallAc.class);
                        videoCallIntet.putExtra(ConstantEvents.LESSON_SOURCE, lession.getSource());
                        System.out.println("leossson sot: " + lession.getSource());
                        context.startActivity(videoCallIntet);
                    }
                    else dialogVideoCall();
                } else {
                    if (finalRate == 100) {
                        Preferences.getIntance(context).addBoolean("state_complete", true);
                    } else {
                        Preferences.getIntance(context).addBoolean("state_complete", false);
                    }
                    // A group with two or more lessons is stored as "unit", and a group with a
                    // single lesson as "lession".
                    if (unit.getListChild().size() > 1) {
                        Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "unit");
                    } else {
                        Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "lession");
                    }
                    Preferences.getIntance(context).addString(ConstantEvents.UNIT_ID, unit.getUnitId());

                    context.gotoLessonFragment(1, lession.getSource(), lession.getNum(), unitId, lession.getType());
                }
            }
        });

        // Tapping the origin area behaves exactly like the button above. Changing one of them
        // without the other would make the two entry points diverge.
        holder.itemOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterGroup unit = (ChapterGroup) groups.get(groupPosition);
                String states = "";

                for (int i = 0; i < unit.getListChild().size(); i++) {
                    Lession lessionVideoCall = unit.getListChild().get(i);
                    UserProfile profile = DataSingleton.getInstance().getUserProfile();
                    int rate = profile != null ? profile.getLessonRate(lessionVideoCall.getSource()) : 0;
                    if (lessionVideoCall.getType() == 11) {
                        Preferences.getIntance(context).addBoolean("video_call_have", true);
                        Preferences.getIntance(context).addString("video_call_source", lessionVideoCall.getSource());
                        Preferences.getIntance(context).addString("video_call_id", lessionVideoCall.getVideoId() + "");
                    } else {
                        Preferences.getIntance(context).addBoolean("video_call_have", false);
                        if (rate == 100) {
                            states += "true";
                        } else states += "false";

                    }
                }
                System.out.println("lesson tai trong origin: "+lession.getType());
                if (lession.getType() == 11) {
                    if (finalRate < 100) {
                        Preferences.getIntance(context).addBoolean("state_complete", false);
                    }
                    if (!states.contains("false"))
                    {
                        Intent videoCallIntet = new Intent(context, VideoCallAc.class);
                        videoCallIntet.putExtra(ConstantEvents.LESSON_SOURCE, lession.getSource());
                        System.out.println("leossson sot: " + lession.getSource());
                        context.startActivity(videoCallIntet);
                    }
                    else dialogVideoCall();
                } else {
                    if (finalRate == 100) {
                        Preferences.getIntance(context).addBoolean("state_complete", true);
                    } else {
                        Preferences.getIntance(context).addBoolean("state_complete", false);
                    }
                    if (unit.getListChild().size() > 1) {
                        Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "unit");
                    } else {
                        Preferences.getIntance(context).addString(ConstantEvents.UNIT_TYPE, "lession");
                    }
                    Preferences.getIntance(context).addString(ConstantEvents.UNIT_ID, unit.getUnitId());

                    context.gotoLessonFragment(1, lession.getSource(), lession.getNum(), unitId, lession.getType());
                }
            }
        });
    }
}
