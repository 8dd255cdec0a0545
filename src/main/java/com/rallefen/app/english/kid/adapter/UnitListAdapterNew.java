/*
 * Feeds a RecyclerView with one mixed list in which header rows (UnitInfo objects or
 * underscore-separated strings) sit between lesson rows (Unit or Lession objects). getItemViewType
 * picks the row type from each element's runtime class, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it. For a lesson it combines the user's progress
 * from the DataSingleton profile with the lesson's full score, looked up in joPointDefault by
 * source, to choose one of four status looks and to set the progress and score texts. The adapter
 * copies the list it is given and caches the profile when it is built, while the unit-rate check
 * reads the profile from the singleton again on each bind.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.Unit;
import com.rallefen.app.english.kid.entity.UnitInfo;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row types are decided only by the class of each list element, so the list order alone sets where
 * headers fall.
 */
public class UnitListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts and to read strings and drawables from resources during binding.
     */
    private MainActivity context;
    /**
     * Holds UnitInfo or String for headers and Unit or Lession for normal rows; other classes are
     * still treated as normal rows and get no text.
     */
    private ArrayList<Object> data;
    /**
     * Maps a lesson source key to that lesson's full score, read with getDouble during binding.
     */
    JSONObject joPointDefault;
    /**
     * Taken from DataSingleton once in the constructor; when it is null, every lesson's rate and
     * point stay 0.
     */
    UserProfile userProfile;
    boolean netWork;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_EXAM = 2;
    String courseId = "";

    public UnitListAdapterNew(MainActivity context, int courseType, List<Object> data, JSONObject joPointDefault, String courseId) {
        this.context = context;
        // The ArrayList copy constructor gives the adapter its own list, so later adds or removes
        // on the caller's list do not change the row count seen here.
        this.data = new ArrayList<>(data);
        this.joPointDefault = joPointDefault;
        this.courseId = courseId;
        userProfile = DataSingleton.getInstance().getUserProfile();
    }

    /**
     * Chooses the layout from the viewType returned by getItemViewType: 1 inflates
     * item_lesson_general, 0 inflates item_unit, and any other value inflates item_exam; each
     * holder looks up its child views once here.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPE_NORMAL) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lesson_general, parent, false);
            viewHolder = new NomalViewHolder(view);
        } else if (viewType == ITEM_TYPE_HEADER)
        {
            // Gets the inflater from the system service instead of LayoutInflater.from, but both
            // inflate into parent with attachToRoot false, as RecyclerView requires.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_unit, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.item_exam, parent, false);
            viewHolder = new ExamViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Only forwards to the superclass, which by RecyclerView's default calls the two-argument
     * onBindViewHolder, so payload updates rebind the whole row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row type is worked out again from the same element, so the casts below match the
        // holder built in onCreateViewHolder for that type.
        Object o = data.get(position);
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_NORMAL) {
            // A Unit row only sets the title to the unit's English name; it changes no visibility,
            // so it shows whatever the recycled holder last had.
            if (o instanceof Unit) {
                System.out.println("vao unitttttttt");
                Unit unit = (Unit) o;
                ((NomalViewHolder) holder).tv_title.setText(unit.getInfo().getNameEn());
            }
            else if (o instanceof Lession) {
                System.out.println("vao lesissoonnnnnnnnn");
                Lession lession = (Lession) o;
                // Review (RV), PR and UT sources are matched by substring, not equality, so any
                // source containing those letters takes this path; the view only swaps layouts and
                // sets no texts.
                if (lession.getSource().contains("RV") || lession.getSource().contains("PR")) {
                    ((NomalViewHolder) holder).tv_title.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).tvDes.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).tvType.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).itemNormal.setVisibility(View.VISIBLE);
                    ((NomalViewHolder) holder).itemOrigin.setVisibility(View.GONE);
                }
                else if (lession.getSource().contains("UT")) {
                    ((NomalViewHolder) holder).tv_title.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).tvDes.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).tvType.setVisibility(View.GONE);
                    ((NomalViewHolder) holder).itemNormal.setVisibility(View.VISIBLE);
                    ((NomalViewHolder) holder).itemOrigin.setVisibility(View.GONE);
                }
                else {
                    // Decides between the untouched-unit layout (itemOrigin) and the progress
                    // layout (itemNormal); with no profile the lesson is always shown as origin.
                    boolean origin = false;
                    if (userProfile != null) {
                        System.out.println("unit rết: " + DataSingleton.getInstance().getUserProfile().getUnitRate("" + lession.getUnitId()));
                        // A unit rate of exactly 0 counts as not started; any other value,
                        // including negative ones, shows the progress layout.
                        origin = DataSingleton.getInstance().getUserProfile().getUnitRate("" + lession.getUnitId()) == 0;
                    } else {
                        origin = true;
                    }
                    System.out.println("nguyên: " + origin);
                    if (origin) {
                        ((NomalViewHolder) holder).itemNormal.setVisibility(View.GONE);
                        ((NomalViewHolder) holder).itemOrigin.setVisibility(View.VISIBLE);
                    } else {
                        ((NomalViewHolder) holder).itemNormal.setVisibility(View.VISIBLE);
                        ((NomalViewHolder) holder).itemOrigin.setVisibility(View.GONE);
                        ((NomalViewHolder) holder).txtUnit.setText(String.format(context.getResources().getString(R.string.lesson_format), lession.getNum()));
                        // Both default to 0 so a missing profile renders as 0% and score 0.
                        int rate =0;
                        int point = 0;
                        if (userProfile != null) {
                            rate = userProfile.getLessonRate(lession.getSource());
                            point = userProfile.getLessonPoint(lession.getSource());
                        }
                        // full score of this lesson, looked up by its source
                        double fullPoint = 0;
                        // Scans every key for an exact match with the source; if none matches,
                        // fullPoint stays 0, and the label below then reads "/0 ".
                        for (Iterator<String> iter = joPointDefault.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            try {
                                // A JSONException from getDouble, such as a non-numeric value, is
                                // swallowed and the scan goes on with the next key.
                                if (lession.getSource().equals(key)) {
                                    fullPoint = joPointDefault.getDouble(key);
                                    break;
                                }
                            } catch (JSONException e) {

                            }
                        }
                        ((NomalViewHolder) holder).txtScoreDefault.setText("/" + (fullPoint + " ").replace(".0",""));
                        // Status from rate and points: rate 100 with point below fullPoint gives 4
                        // (for example point 8 of 10), rate 100 with point at or above fullPoint
                        // gives 2, rate 0 gives 1, and any other rate, such as 45, gives 3. The
                        // score label appends a space and drops ".0", so fullPoint 10.0 shows "/10
                        // " and 7.5 shows "/7.5 ".
                        int status = 0;
                        if (rate == 100)
                            if (point < fullPoint)
                                status = 4; //x
                            else
                                status = 2; //ok
                        else if (rate == 0)
                            status = 1; //làm mới
                        else
                            status = 3; //đang làm
                        // Each case sets background, icon, progress drawable, both text colours
                        // and the button label together, because holders are recycled and any
                        // field left unset would keep the previous row's look.
                        switch (status) {
                            case 1:
                                ((NomalViewHolder)holder).itemNormal.setBackgroundResource(R.drawable.bg_3);
                                ((NomalViewHolder)holder).imgStatus.setImageResource(R.drawable.rec_add);
                                ((NomalViewHolder)holder).progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress4));
                                ((NomalViewHolder)holder).txtScore.setTextColor(Color.parseColor("#1786cb"));
                                ((NomalViewHolder)holder).txtProgress.setTextColor(Color.parseColor("#0a5c8f"));
                                ((NomalViewHolder)holder).btnLearn.setText("Làm bài mới");
                                break;
                            case 2:
                                ((NomalViewHolder)holder).itemNormal.setBackgroundResource(R.drawable.bg_1);
                                ((NomalViewHolder)holder).imgStatus.setImageResource(R.drawable.rec_check);
                                ((NomalViewHolder)holder).progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress2));
                                ((NomalViewHolder)holder).txtScore.setTextColor(Color.parseColor("#1786cb"));
                                ((NomalViewHolder)holder).txtProgress.setTextColor(Color.parseColor("#3fc2ca"));
                                ((NomalViewHolder)holder).btnLearn.setText("Xem lại bài làm");
                                break;
                            case 3:
                                ((NomalViewHolder)holder).itemNormal.setBackgroundResource(R.drawable.bg_2);
                                ((NomalViewHolder)holder).imgStatus.setImageResource(R.drawable.rec_refresh);
                                ((NomalViewHolder)holder).progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress3));
                                ((NomalViewHolder)holder).txtScore.setTextColor(Color.parseColor("#1786cb"));
                                ((NomalViewHolder)holder).txtProgress.setTextColor(Color.parseColor("#ffa900"));
                                ((NomalViewHolder)holder).btnLearn.setText("Hoàn thành ngay");
                                break;
                            case 4:
                                ((NomalViewHolder)holder).itemNormal.setBackgroundResource(R.drawable.bg_1);
                                ((NomalViewHolder)holder).imgStatus.setImageResource(R.drawable.rec_x);
                                ((NomalViewHolder)holder).progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress1));
                                ((NomalViewHolder)holder).txtProgress.setTextColor(Color.parseColor("#b83922"));
                                ((NomalViewHolder)holder).txtScore.setTextColor(Color.parseColor("#e74a2e"));
                                ((NomalViewHolder)holder).btnLearn.setText("Cải thiện điểm số");
                                break;
                        }
                        ((NomalViewHolder) holder).txtProgress.setText(rate + "%");
                        ((NomalViewHolder) holder).txtScore.setText(point + "");
                        ((NomalViewHolder) holder).progress.setMax(100);
                        ((NomalViewHolder) holder).progress.setProgress(rate);
                    }

                    ((NomalViewHolder) holder).tv_title.setVisibility(View.VISIBLE);
                    ((NomalViewHolder) holder).tvDes.setVisibility(View.VISIBLE);
                    ((NomalViewHolder) holder).tvType.setVisibility(View.VISIBLE);
                    ((NomalViewHolder) holder).tv_title.setText(lession.getName());
                    ((NomalViewHolder) holder).tvDes.setText(lession.getDescription());
                    ((NomalViewHolder) holder).tvUnit2.setText(String.valueOf(lession.getNum()));

                    // Types 1 to 6 set the tag text and background, with types 4 and 5 sharing the
                    // orange background; any other type leaves tvType's text and background as the
                    // recycled holder had them.
                    switch (lession.getType()) {
                        case 1:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_violet_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_1));
                            break;
                        case 2:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_red_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_2));
                            break;
                        case 3:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_blue_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_3));
                            break;
                        case 4:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_orange_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_4));
                            break;
                        case 5:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_orange_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_5));
                            break;
                        case 6:
                            ((NomalViewHolder) holder).tvType.setBackgroundResource(R.drawable.bg_text_green_round);
                            ((NomalViewHolder) holder).tvType.setText(context.getResources().getString(R.string.lesson_type_6));
                            break;
                    }
                }
            }

        }
        else if (viewType == ITEM_TYPE_HEADER)
        {
            System.out.println("vào header");
            // A UnitInfo header shows the English and local names plus "UNIT " and its number, for
            // example "UNIT 3".
            if (o instanceof UnitInfo){
                UnitInfo info = (UnitInfo) o;
                System.out.println("name thuong: " + info.getName());
                ((HeaderViewHolder)holder).tvEng.setText(info.getNameEn());
                ((HeaderViewHolder)holder).tvVn.setText(info.getName());
                ((HeaderViewHolder) holder).tvUnit.setText("UNIT "+info.getNum());
            }
            else {
                // A String header is read as "english_local_code": a code of "2" shows REVIEW and
                // "3" shows PSTT, while any other code leaves tvUnit's text unchanged. The string
                // is split again for each of the three parts.
                try {
                    ((HeaderViewHolder)holder).tvEng.setText(o.toString().split("_")[0]);
                    ((HeaderViewHolder)holder).tvVn.setText(o.toString().split("_")[1]);
                    switch (o.toString().split("_")[2]){
                        case "2":
                            ((HeaderViewHolder) holder).tvUnit.setText("REVIEW");
                            break;
                        case "3":
                            ((HeaderViewHolder) holder).tvUnit.setText("PSTT");
                            break;
                    }
                } catch (NullPointerException e) {

                }
            }

        }
    }

    /**
     * Returns ITEM_TYPE_HEADER for UnitInfo or String elements and ITEM_TYPE_NORMAL for everything
     * else, which onBindViewHolder then checks as Unit or Lession.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof UnitInfo || data.get(position) instanceof String) {
            System.out.println("dạng đầu");
            return ITEM_TYPE_HEADER;
        } else {
            System.out.println("dạng thường");
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Holds both layouts of a lesson row, itemNormal with progress, score and button, and
     * itemOrigin for a lesson not yet started, plus the shared name, description and type views
     * that binding toggles.
     */
    public class NomalViewHolder extends RecyclerView.ViewHolder {
        View itemNormal;
        View itemOrigin;
        TextView tv_title;
        TextView tvDes;
        TextView txtUnit;
        TextView tvType;
        TextView tvUnit2;
        ProgressBar progress;
        TextView txtProgress;
        TextView txtScore;
        TextView txtScoreDefault;
        Button btnLearn;
        ImageView imgStatus;
        TextView tvVn;

        /**
         * Each lookup assumes item_lesson_general has a view with that id; binding calls methods
         * on these views without null checks.
         */
        public NomalViewHolder(@NonNull View itemView) {
            super(itemView);
            itemNormal = itemView.findViewById(R.id.view_lesson_normal);
            itemOrigin = itemView.findViewById(R.id.view_lesson_origin);
            tv_title = itemView.findViewById(R.id.txt_name);
            tvDes = itemView.findViewById(R.id.txt_description);
            tvType = itemView.findViewById(R.id.txt_type);
            tvUnit2 = itemView.findViewById(R.id.txt_lession_num);
            txtUnit = itemView.findViewById(R.id.txt_lession);
            txtScoreDefault = itemView.findViewById(R.id.txt_score_full);

            imgStatus = itemView.findViewById(R.id.img_status);
            txtProgress = itemView.findViewById(R.id.txt_progress);
            txtScore = itemView.findViewById(R.id.txt_score);
            progress = itemView.findViewById(R.id.progress);
            btnLearn = itemView.findViewById(R.id.btn_learn);
        }
    }

    /**
     * Shows the unit label and the English and local titles of a header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvUnit;
        private TextView tvEng;
        private TextView tvVn;


        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUnit = itemView.findViewById(R.id.txt_unit);
            tvEng = itemView.findViewById(R.id.txt_title_en);
            tvVn = itemView.findViewById(R.id.txt_title_vn);
        }
    }


    /**
     * Built for any view type other than 0 or 1; onBindViewHolder has no branch for that type, so
     * its title is never set there.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public ExamViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.txt_title_en);
        }
    }

    /**
     * Counts every element, headers included, since headers occupy their own positions in data.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }
}
