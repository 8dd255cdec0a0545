/*
 * Binds a mixed list of course items to expandable rows, each with a coloured header and a detail
 * panel that holds a nested vertical RecyclerView of lessons. getView chooses the row content by
 * the item's runtime type (Unit, Lession or CourseSmartPhonic) and restores the expanded state
 * from the item's own open flag. It then calls showUnitDetail to fill the nested list. The detail
 * panel is inflated lazily on the first header tap, or at bind time for CourseSmartPhonic, and
 * showUnitDetail does nothing until that has happened. Progress comes from the user profile held
 * in DataSingleton, and header colours cycle through four pairs by position.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.CourseSmartPhonic;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.Presentation;
import com.rallefen.app.english.kid.entity.Unit;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled through convertView, so every visibility, text, progress value and listener is
 * set again on each bind rather than only when the row is first inflated.
 */
public class UnitListCommentAdapter extends BaseAdapter {
    /**
     * Copy of the items passed to the constructor; getView and showUnitDetail look items up here
     * by position, so later changes to the caller's list are not seen.
     */
    private ArrayList<Object> units;

    private MainActivity mainActivity;
    /**
     * Four colour pairs, picked by position % 4: index 0 colours the header (viewUnit) and index 1
     * the detail background (linearUnitDes). For example, position 6 gives 6 % 4 = 2, so that row
     * uses the third pair.
     */
    private final int[][] BACKGROUND_COLOR = {
            { Color.parseColor("#153f75"), Color.parseColor("#123869")},
            { Color.parseColor("#0a5c8f"), Color.parseColor("#095381") },
            { Color.parseColor("#11555a"), Color.parseColor("#0e474b") },
            { Color.parseColor("#245c2b"), Color.parseColor("#1e4d24") }
    };

    /**
     * mainActivity serves as the inflation context, the source of resources, the tablet check and
     * the navigation target for teacher profiles.
     */
    public UnitListCommentAdapter(MainActivity mainActivity, int resource, List<Object> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        units = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row looks up each view once and stores the holder as the view's tag; a recycled
        // row gets the same holder back from the tag, with any detail-panel fields it already had.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_unit, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.imgArrow = convertView.findViewById(R.id.btn_next);
            viewHolder.txtUnit = convertView.findViewById(R.id.txt_unit);
            viewHolder.txtTeacherDes = convertView.findViewById(R.id.txt_teacher_des);
            viewHolder.txtTeacherName = convertView.findViewById(R.id.txt_username);
            viewHolder.txtTitleEn = convertView.findViewById(R.id.txt_title_en);
            viewHolder.txtTitleVn = convertView.findViewById(R.id.txt_title_vn);
            viewHolder.imgFreeLabel = convertView.findViewById(R.id.img_free_label);
            viewHolder.imgTeacherAvatar = convertView.findViewById(R.id.img_teacher_avatar);
            viewHolder.progress = convertView.findViewById(R.id.progress);
            viewHolder.viewUnit = convertView.findViewById(R.id.view_unit);
            viewHolder.linearUnitDetail = convertView.findViewById(R.id.linear_unit_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a CourseSmartPhonic row hides the header, and this view may
        // be a recycled one of those.
        viewHolder.viewUnit.setVisibility(View.VISIBLE);
        Object obj = units.get(position);
        if(obj instanceof Unit) {
            Unit unit = (Unit) obj;

            // Teacher name, job and avatar appear only on tablets.
            viewHolder.txtTeacherName.setVisibility(mainActivity.isTablet() ? View.VISIBLE : View.GONE);
            viewHolder.txtTeacherDes.setVisibility(mainActivity.isTablet() ? View.VISIBLE : View.GONE);
            viewHolder.imgFreeLabel.setVisibility(View.VISIBLE);
            viewHolder.imgTeacherAvatar.setVisibility(mainActivity.isTablet() ? View.VISIBLE : View.GONE);

            viewHolder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.unit_format), unit.getInfo().getNum()));
            viewHolder.txtTitleEn.setText(unit.getInfo().getNameEn());
            viewHolder.txtTitleVn.setText(unit.getInfo().getName());
            // A unit without teacher info shows empty teacher text instead of failing.
            viewHolder.txtTeacherName.setText(unit.getTeacherInfo() != null ? unit.getTeacherInfo().getName() : "");
            viewHolder.txtTeacherDes.setText(unit.getTeacherInfo() != null ? unit.getTeacherInfo().getJob() : "");
            Log.d("UNIT-ADAPTER", "unit = "+position + " with rate = "+unit.getRate());
            // The open flag lives on the Unit, not on the view, so a recycled row shows the state
            // of the item it now holds.
            if(unit.isOpen()) {
                viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
            }else {
                viewHolder.linearUnitDetail.setVisibility(View.GONE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
            }
            // Without a user profile the bar is reset to 0 explicitly; otherwise a recycled row
            // would keep the previous item's progress. The unit rate is looked up by the unit id
            // turned into a string.
            if(DataSingleton.getInstance().getUserProfile() != null) {
                viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getUnitRate(unit.getInfo().getId() + ""));
            }else {
                viewHolder.progress.setProgress(0);
            }
            if(unit.getInfo().isFree()){
                viewHolder.imgFreeLabel.setVisibility(View.GONE);
            }else {
                viewHolder.imgFreeLabel.setVisibility(View.GONE);
            }

            Picasso.with(mainActivity).load(unit.getTeacherInfo() != null ? Util.getImageUrl(unit.getTeacherInfo().getImage()) : null).fit().centerInside().into(viewHolder.imgTeacherAvatar);

            int[] colors = BACKGROUND_COLOR[position % 4];
            viewHolder.viewUnit.setBackgroundColor(colors[0]);
            // show unit detail with recycler
            viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first tap on a fresh holder inflates view_unit_detail into
                    // linearUnitDetail, hides the description views and fills the nested list.
                    // Later taps, and recycled holders that already have a panel, skip this
                    // because linearUnitDes is already set.
                    if(viewHolder.linearUnitDes == null){
                        View childView = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                        viewHolder.txtUnitDescription = childView.findViewById(R.id.unit_description);
                        viewHolder.linearUnitDes = childView.findViewById(R.id.view_unit_des);
                        viewHolder.recyclerLession = childView.findViewById(R.id.recycler_lession);

                        viewHolder.txtUnitDescription.setVisibility(View.GONE);
                        viewHolder.linearUnitDes.setVisibility(View.GONE);
                        showUnitDetail(viewHolder, position);
                    }
                    // The check reads the state before the toggle: an open unit closes and gets
                    // btn_next, a closed one opens and gets btn_down. The flag is flipped only
                    // afterwards.
                    if(unit.isOpen()) {
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                        viewHolder.linearUnitDetail.setVisibility(View.GONE);
                    }else {
                        viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                    }
                    unit.setOpen(!unit.isOpen());
                }
            });
            // Avatar taps open the teacher profile only when the unit has teacher info.
            viewHolder.imgTeacherAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (unit.getTeacherInfo() != null) {
                        mainActivity.goToTeacherProfileFragment(unit.getTeacherInfo().getId());
                    }
                }
            });
        }else if(obj instanceof Lession){
            Lession lession = (Lession) obj;
            // A lesson whose source contains L15B is shown like a unit, with a numbered label. It
            // fills its own one-item nested list and returns early, so the shared showUnitDetail
            // call at the end is not reached.
            if(lession.getSource().contains("L15B")){
                viewHolder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.unit_format), lession.getNum()));
                viewHolder.txtTitleEn.setText(lession.getNameEn());
                viewHolder.txtTitleVn.setText(lession.getName());
                viewHolder.txtTeacherName.setVisibility(View.GONE);
                viewHolder.txtTeacherDes.setVisibility(View.GONE);
                viewHolder.imgFreeLabel.setVisibility(View.GONE);
                viewHolder.imgTeacherAvatar.setVisibility(View.GONE);
                // Panel visibility and arrow are restored from the lesson's open flag.
                viewHolder.linearUnitDetail.setVisibility(lession.isOpen() ? View.VISIBLE : View.GONE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(lession.isOpen() ? R.drawable.btn_down : R.drawable.btn_next));

                if(DataSingleton.getInstance().getUserProfile() != null) {
                    // Lesson rows read progress by the lesson source, not by an id.
                    viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(lession.getSource()));
                }else {
                    viewHolder.progress.setProgress(0);
                }

                int[] colors = BACKGROUND_COLOR[position % 4];
                viewHolder.viewUnit.setBackgroundColor(colors[0]);
                // show unit detail with recycler
                viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same lazy inflate-then-toggle as the unit header, but the open flag is
                        // kept on the Lession.
                        if(viewHolder.linearUnitDes == null){
                            View childView = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                            viewHolder.txtUnitDescription = childView.findViewById(R.id.unit_description);
                            viewHolder.linearUnitDes = childView.findViewById(R.id.view_unit_des);
                            viewHolder.recyclerLession = childView.findViewById(R.id.recycler_lession);

                            viewHolder.txtUnitDescription.setVisibility(View.GONE);
                            viewHolder.linearUnitDes.setVisibility(View.GONE);
                            showUnitDetail(viewHolder, position);
                        }
                        if(lession.isOpen()) {
                            viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                            viewHolder.linearUnitDetail.setVisibility(View.GONE);
                        }else {
                            viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                            viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                        }
                        lession.setOpen(!lession.isOpen());
                    }
                });

                showUnitDetail(viewHolder, position);
                return convertView;
            }

            // Other lessons get a type label instead of a number: an item that is also a
            // Presentation of type 4 reads EXAM, any other Presentation uses presentation_format,
            // and every non-Presentation lesson uses review_format.
            if(obj instanceof Presentation){
                Presentation presentation = (Presentation) obj;
                if(presentation.getType() == 4){
                    viewHolder.txtUnit.setText("EXAM");
                }else {
                    viewHolder.txtUnit.setText(mainActivity.getResources().getString(R.string.presentation_format));
                }
            }else {
                viewHolder.txtUnit.setText(mainActivity.getResources().getString(R.string.review_format));
            }
            // Titles come from the lesson whichever label was chosen above.
            viewHolder.txtTitleEn.setText(lession.getNameEn());
            viewHolder.txtTitleVn.setText(lession.getName());
            viewHolder.txtTeacherName.setVisibility(View.GONE);
            viewHolder.txtTeacherDes.setVisibility(View.GONE);
            viewHolder.imgFreeLabel.setVisibility(View.GONE);
            viewHolder.imgTeacherAvatar.setVisibility(View.GONE);
            if(lession.isOpen()) {
                viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
            }else {
                viewHolder.linearUnitDetail.setVisibility(View.GONE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
            }
            if(DataSingleton.getInstance().getUserProfile() != null) {
                viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(lession.getSource()));
            }else {
                viewHolder.progress.setProgress(0);
            }


            int[] colors = BACKGROUND_COLOR[position % 4];
            viewHolder.viewUnit.setBackgroundColor(colors[0]);
            // show unit detail with recycler
            viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same lazy inflate-then-toggle as above, with the state kept on the Lession.
                    if(viewHolder.linearUnitDes == null){
                        View childView = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                        viewHolder.txtUnitDescription = childView.findViewById(R.id.unit_description);
                        viewHolder.linearUnitDes = childView.findViewById(R.id.view_unit_des);
                        viewHolder.recyclerLession = childView.findViewById(R.id.recycler_lession);

                        viewHolder.txtUnitDescription.setVisibility(View.GONE);
                        viewHolder.linearUnitDes.setVisibility(View.GONE);
                        showUnitDetail(viewHolder, position);
                    }
                    if(lession.isOpen()) {
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                        viewHolder.linearUnitDetail.setVisibility(View.GONE);
                    }else {
                        viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                    }
                    lession.setOpen(!lession.isOpen());
                }
            });

        }else if(obj instanceof CourseSmartPhonic) {
            // A smart-phonics course has no header; its detail panel is forced visible, so the
            // lesson list shows without a tap.
            viewHolder.viewUnit.setVisibility(View.GONE);
            // A recycled holder that already has the detail panel skips the inflation step.
            if(viewHolder.linearUnitDes == null){
                View childView = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                viewHolder.txtUnitDescription = childView.findViewById(R.id.unit_description);
                viewHolder.linearUnitDes = childView.findViewById(R.id.view_unit_des);
                viewHolder.recyclerLession = childView.findViewById(R.id.recycler_lession);

                viewHolder.txtUnitDescription.setVisibility(View.GONE);
                viewHolder.linearUnitDes.setVisibility(View.GONE);
            }
            viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);

        }
        // Refills the nested list for this position. On a fresh holder whose panel is not yet
        // inflated this does nothing, which is why the first tap calls showUnitDetail itself.
        showUnitDetail(viewHolder, position);
        return convertView;
    }

    /**
     * Does nothing until recyclerLession has been found in an inflated detail panel. Each call
     * builds a new UnitLessionCommentAdapter and LinearLayoutManager, so a recycled holder is
     * rebound to the item now at this position.
     */
    private void showUnitDetail(ViewHolder viewHolder, int position){
        if(viewHolder.recyclerLession != null) {
            Object obj = units.get(position);
            if (obj instanceof Unit) {
                Unit unit = (Unit) obj;
                int[] colors = BACKGROUND_COLOR[position % 4];
                // A unit's nested list runs vocas, lectures, phonics, speaks and then extend, in
                // that order; for example, 3 vocas and 2 lectures put the lectures at rows 3 and
                // 4.
                ArrayList<Lession> list = new ArrayList<>();
                list.addAll(unit.getVocas());
                list.addAll(unit.getLectures());
                list.addAll(unit.getPhonics());
                list.addAll(unit.getSpeaks());
                list.addAll(unit.getExtend());

                // The unit number goes to the nested adapter; single lessons and smart-phonics
                // courses pass 1 in that slot.
                viewHolder.recyclerLession.setAdapter(new UnitLessionCommentAdapter(mainActivity, list, unit.getInfo().getNum()));
                viewHolder.linearUnitDes.setBackgroundColor(colors[1]);
            }else if(obj instanceof Lession){
                // A single Lession becomes a one-item nested list.
                Lession lession = (Lession) obj;
                int[] colors = BACKGROUND_COLOR[position % 4];
                ArrayList<Lession> list = new ArrayList<>();
                list.add(lession);

                viewHolder.recyclerLession.setAdapter(new UnitLessionCommentAdapter(mainActivity, list, 1));
                viewHolder.linearUnitDes.setBackgroundColor(colors[1]);
            }else if(obj instanceof CourseSmartPhonic){
                // A smart-phonics course lists its own lessons, with 1 in the unit-number slot.
                viewHolder.recyclerLession.setAdapter(new UnitLessionCommentAdapter(mainActivity, ((CourseSmartPhonic) obj).getLessons(), 1));
            }
            LinearLayoutManager llm = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
            viewHolder.recyclerLession.setLayoutManager(llm);
        }
    }

    /**
     * Holds the row's views. txtUnitDescription, recyclerLession and linearUnitDes stay null until
     * view_unit_detail is inflated, and a null linearUnitDes is the marker getView checks before
     * inflating.
     */
    private class ViewHolder{
        ProgressBar progress;
        TextView txtUnit;
        ImageView imgArrow;
        ImageView imgFreeLabel;
        ImageView imgTeacherAvatar;
        TextView txtTitleEn;
        TextView txtTitleVn;
        TextView txtTeacherName;
        TextView txtTeacherDes;

        TextView txtUnitDescription;
        RecyclerView recyclerLession;
        View viewUnit;
        LinearLayout linearUnitDes;
        LinearLayout linearUnitDetail;
    }
}
