/*
 * Builds the rows of a course screen list whose items are units, lessons (including presentation
 * and exam entries) or smart-phonics courses, and expands a row into a detail panel that lists its
 * lessons through a nested adapter. getView binds each row's header from its item and from the
 * user's progress in DataSingleton, and the row tap handlers inflate the detail panel into the
 * row's holder once, then call showUnitDetail to choose and attach the nested adapter and
 * loadJoDialog to start an access check. loadJoDialog fetches banner texts and passes them to
 * checkLearn, which asks the server whether the user may learn the course. When the user may not,
 * showAlert shows a lock dialog whose button places an order through olderPackage. The
 * access-check chain shares the adapter's dialog-text string fields.
 */
package com.rallefen.app.english.kid.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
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
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.SuggestionPackageDialog;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for course items of mixed types; it keeps its own item list so positions passed by
 * the list view index straight into it and into the following item.
 */
public class UnitListAdapter extends BaseAdapter {
    private MainActivity mainActivity;
    /**
     * Own copy of the list handed to the constructor; getView, showUnitDetail and the tap handlers
     * all read items by position from here, so later edits to the caller's list are not seen.
     */
    private ArrayList<Object> units;

    /**
     * Per-row view cache stored as the row's tag. The header fields are filled when the row is
     * inflated; txtUnitDescription, linearUnitDes and recyclerLession stay null until the detail
     * panel is first inflated into linearUnitDetail, and they are always set together.
     */
    public static class ViewHolder {
        TextView txtUnit;
        TextView txtTitleEn;
        TextView txtTitleVn;
        TextView txtTeacherDes;
        TextView txtTeacherName;
        TextView tvExam;
        ImageView imgFreeLabel;
        ImageView imgTeacherAvatar;
        View viewUnit;
        ImageView imgArrow;
        LinearLayout linearUnitDetail;
        LinearLayout linearUnitDes;
        TextView txtUnitDescription;
        RecyclerView recyclerLession;
        ProgressBar progress;
        /**
         * Position whose lessons the detail panel currently shows; -1 means showUnitDetail has not
         * yet bound anything for this holder, so the first tap always rebinds.
         */
        int detailPosition = -1;
    }

    /**
     * Four colour pairs picked by position % 4: the first colour paints the row header and the
     * second the detail panel, e.g. position 6 uses the third pair.
     */
    private final int[][] BACKGROUND_COLOR = {
            {Color.parseColor("#153f75"), Color.parseColor("#123869")},
            {Color.parseColor("#0a5c8f"), Color.parseColor("#095381")},
            {Color.parseColor("#11555a"), Color.parseColor("#0e474b")},
            {Color.parseColor("#245c2b"), Color.parseColor("#1e4d24")},
    };
    /**
     * Point data passed unchanged into every nested adapter built by showUnitDetail.
     */
    JSONObject joPointDefault;

    /**
     * The resource id and list go to the superclass as given. _courseId is kept as text and parsed
     * with Integer.parseInt when a lesson, presentation or review row is tapped, so it must hold a
     * decimal integer by then or those taps throw NumberFormatException.
     */
    public UnitListAdapter(MainActivity activity, int textViewResourceId, List<Object> objects, JSONObject joPoint, String _courseId) {
        super(activity, textViewResourceId, objects);
        this.mainActivity = activity;
        this.units = new ArrayList<>(objects);
        this.joPointDefault = joPoint;
        courseId = _courseId;
    }

    /**
     * Binds one row: reuses the recycled view's holder, then styles the header according to the
     * item's type and installs a tap handler that expands the row or opens a lesson. Every
     * visibility, text and arrow is set again on each call because the recycled view may carry
     * state from an item of another type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A fresh row finds only the header views; the detail panel views are created later by a
        // tap or by the smart-phonics branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_unit, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.btn_next);
            viewHolder.txtUnit = (TextView) convertView.findViewById(R.id.txt_unit);
            viewHolder.txtTeacherDes = (TextView) convertView.findViewById(R.id.txt_teacher_des);
            viewHolder.txtTeacherName = (TextView) convertView.findViewById(R.id.txt_username);
            viewHolder.txtTitleEn = (TextView) convertView.findViewById(R.id.txt_title_en);
            viewHolder.tvExam = (TextView) convertView.findViewById(R.id.textExam);
            viewHolder.txtTitleVn = (TextView) convertView.findViewById(R.id.txt_title_vn);
            viewHolder.imgFreeLabel = (ImageView) convertView.findViewById(R.id.img_free_label);
            viewHolder.imgTeacherAvatar = (ImageView) convertView.findViewById(R.id.img_teacher_avatar);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            viewHolder.viewUnit = convertView.findViewById(R.id.view_unit);
            viewHolder.linearUnitDetail = (LinearLayout) convertView.findViewById(R.id.linear_unit_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The smart-phonics branch hides this header, so a recycled row has to show it again
        // before any other type is bound.
        viewHolder.viewUnit.setVisibility(View.VISIBLE);

        Object obj = units.get(position);
        if (obj instanceof Unit) {
            // A NullPointerException anywhere in unit binding is caught and ignored, so the row
            // keeps the values set before the throw, possibly those of a recycled item.
            try {
                System.out.println("chứa unit");
                Unit unit = (Unit) obj;

                // hide teacher information with mobile template
                int visibility = mainActivity.isTablet() ? View.VISIBLE : View.GONE;
                viewHolder.txtTeacherName.setVisibility(visibility);
                viewHolder.txtTeacherDes.setVisibility(visibility);
                viewHolder.imgTeacherAvatar.setVisibility(visibility);

                // The unit number is put into the unit_format string resource to make the header
                // label.
                viewHolder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.unit_format),
                        unit.getInfo().getNum()));
                viewHolder.txtTitleEn.setText(unit.getInfo().getNameEn());
                viewHolder.txtTitleVn.setText(unit.getInfo().getName());
                // A unit without teacher info gets empty teacher texts instead of values from a
                // recycled row.
                viewHolder.txtTeacherName.setText(unit.getTeacherInfo() != null ? unit.getTeacherInfo().getName() : "");
                viewHolder.txtTeacherDes.setText(unit.getTeacherInfo() != null ? unit.getTeacherInfo().getJob() : "");
                Log.d("UNIT-ADAPTER", "unit = " + position + " with rate = " + unit.getRate());
                // The open flag lives on the Unit item, not on the view, so a recycled row shows
                // this unit's expanded or collapsed state and matching arrow.
                if (unit.isOpen()) {
                    viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                    viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                } else {
                    viewHolder.linearUnitDetail.setVisibility(View.GONE);
                    viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                }
                // Progress comes from the stored user profile's rate for this unit, looked up by
                // the unit id as a string; with no logged-in profile the bar reads 0.
                if (DataSingleton.getInstance().getUserProfile() != null) {
                    viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getUnitRate("" + unit.getInfo().getId()));
                    System.out.println("Tiến độ hoàn thành của unit cha là: " + DataSingleton.getInstance().getUserProfile().getUnitRate("" + unit.getInfo().getId()));
                } else {
                    viewHolder.progress.setProgress(0);
                }

                Picasso.with(mainActivity).load(unit.getTeacherInfo() != null ? Util.getImageUrl(unit.getTeacherInfo().getImage()) : null).fit().centerInside().into(viewHolder.imgTeacherAvatar);
                // Same colour rule as the detail panel, e.g. position 5 uses the second pair's
                // header colour.
                int[] colors = BACKGROUND_COLOR[position % BACKGROUND_COLOR.length];
                viewHolder.viewUnit.setBackgroundColor(colors[0]);
                viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("viu haau ddow: " + viewHolder.linearUnitDes);
                        // The detail panel is inflated once per row view and then kept in the
                        // holder. A row that already has it skips inflation, and reruns the access
                        // check and the lesson list rebind only when the panel holds another item.
                        if (viewHolder.linearUnitDes == null) {

                            // With attachToRoot true, inflate returns linearUnitDetail itself, so
                            // the lookups below search the panel just added to it.
                            final View root = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                            viewHolder.txtUnitDescription = (TextView) root.findViewById(R.id.unit_description);
                            viewHolder.linearUnitDes = (LinearLayout) root.findViewById(R.id.view_unit_des);
                            viewHolder.recyclerLession = (RecyclerView) root.findViewById(R.id.recycler_lession);
                            viewHolder.txtUnitDescription.setVisibility(View.GONE);
                            viewHolder.linearUnitDes.setVisibility(View.GONE);
                            // loadJoDialog only sends a request and returns; the access check
                            // finishes later in its callback, while showUnitDetail binds the
                            // lesson list right away. The unit's own course id is used here, not
                            // the adapter's courseId.
                            loadJoDialog(viewHolder, position, unit.getInfo().getCourseId());
                            showUnitDetail(viewHolder, position);
                            System.out.println("load jo dialog");
                        } else if (viewHolder.detailPosition != position) {
                            System.out.println("roiw vao eo khi click unit");
                            loadJoDialog(viewHolder, position, unit.getInfo().getCourseId());
                            showUnitDetail(viewHolder, position);
                        }
                        // The flag is read before it is flipped below, so an open unit collapses
                        // and a closed one expands on this tap.
                        if (unit.isOpen()) {
                            viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                            viewHolder.linearUnitDetail.setVisibility(View.GONE);
                        } else {
                            viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                            viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                        }
                        unit.setOpen(!unit.isOpen());
                    }
                });
                // The avatar opens the teacher profile only when the unit has teacher info.
                viewHolder.imgTeacherAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (unit.getTeacherInfo() != null) {
                            mainActivity.goToTeacherProfileFragment(unit.getTeacherInfo().getId());
                        }
                    }
                });
                // An exam row hides tvExam's neighbours, so a recycled row has to reset them for a
                // unit.
                viewHolder.tvExam.setVisibility(View.GONE);

                viewHolder.txtUnit.setVisibility(View.VISIBLE);
                viewHolder.txtTitleVn.setVisibility(View.VISIBLE);
                viewHolder.txtTitleEn.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {

            }

        } else if (obj instanceof Lession) {
            System.out.println("chứa lession");
            // Lessons whose source contains one of three markers are shown like units and return
            // early; all other lessons fall through to presentation, exam or review binding below.
            Lession lesson = (Lession) obj;
            int[] colors = BACKGROUND_COLOR[position % BACKGROUND_COLOR.length];
            viewHolder.viewUnit.setBackgroundColor(colors[0]);
            // Each getSource call is made on the same lesson, so the source must be non-null here.
            if (lesson.getSource().contains("L15B") || lesson.getSource().contains("L16U") || lesson.getSource().contains("L17U")) {
                viewHolder.txtUnit.setText(String.format(mainActivity.getResources().getString(R.string.unit_format),
                        lesson.getNum()));
                viewHolder.txtTitleEn.setText(lesson.getNameEn());
                viewHolder.txtTitleVn.setText(lesson.getName());
                viewHolder.txtTeacherName.setVisibility(View.GONE);
                viewHolder.txtTeacherDes.setVisibility(View.GONE);
                viewHolder.imgFreeLabel.setVisibility(View.GONE);
                viewHolder.imgTeacherAvatar.setVisibility(View.GONE);
                if (lesson.isOpen()) {
                    viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                    viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                } else {
                    viewHolder.linearUnitDetail.setVisibility(View.GONE);
                    viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                }

                if (DataSingleton.getInstance().getUserProfile() != null) {
                    // Lesson progress is looked up by the lesson's source string, not by a numeric
                    // id.
                    viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(lesson.getSource()));
                } else {
                    viewHolder.progress.setProgress(0);
                }
                // These rows never toggle open. With no panel yet, recyclerLession is also null,
                // so showUnitDetail takes its else branch and opens the lesson screen; the first
                // row (position 0) opens it directly without an access check.
                viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("viewHolder.linearUnitDes: " + viewHolder.linearUnitDes);
                        System.out.println("vij tris vua cloickl: " + position);
                        if (viewHolder.linearUnitDes == null) {
                            if (position > 0) {
                                System.out.println("vào load j");
                                showUnitDetail(viewHolder, position);
                                // The adapter-level courseId is parsed here; this request runs
                                // after the lesson screen has already been opened by
                                // showUnitDetail.
                                loadJoDialog(viewHolder, position, Integer.parseInt(courseId));
                            } else {
                                System.out.println("truc tiep vao bai hoc");
                                mainActivity.gotoLessonFragment(1, lesson.getSource(), lesson.getNum(), 0, lesson.getType(), position);
                            }

                        } else {
                            // A recycled row that already has a panel still opens the lesson
                            // straight away; only rows after the first also start the access
                            // check.
                            if (position > 0) {
                                loadJoDialog(viewHolder, position, Integer.parseInt(courseId));
                            }
                            mainActivity.gotoLessonFragment(1, lesson.getSource(), lesson.getNum(), 0, lesson.getType(), position);
                        }
                    }
                });

                viewHolder.tvExam.setVisibility(View.GONE);

                viewHolder.txtUnit.setVisibility(View.VISIBLE);
                viewHolder.txtTitleVn.setVisibility(View.VISIBLE);
                viewHolder.txtTitleEn.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                // Returning here skips the presentation and review binding below, which would
                // otherwise overwrite the header label.
                return convertView;
            }

            // Presentation is tested only inside the Lession branch, so only items that are both
            // reach it; type 4 is shown as an exam.
            if (obj instanceof Presentation) {
                Presentation presentation = (Presentation) obj;
                // Exam rows show only tvExam with the English name over a fixed background that
                // replaces the pair colour set above.
                if (presentation.getType() == 4) {
                    viewHolder.tvExam.setVisibility(View.VISIBLE);
                    viewHolder.tvExam.setText(presentation.getNameEn());
                    viewHolder.txtUnit.setVisibility(View.GONE);
                    viewHolder.viewUnit.setBackgroundColor(Color.parseColor("#78b91d"));
                    viewHolder.txtTitleVn.setVisibility(View.GONE);
                    viewHolder.txtTitleEn.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                } else {
                    System.out.println("vao eo exxam");
                    viewHolder.tvExam.setVisibility(View.GONE);
                    viewHolder.txtUnit.setVisibility(View.VISIBLE);
                    viewHolder.txtTitleVn.setVisibility(View.VISIBLE);
                    viewHolder.txtTitleEn.setVisibility(View.VISIBLE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    // Other presentations use a fixed label from presentation_format instead of a
                    // numbered one.
                    viewHolder.txtUnit.setText(mainActivity.getResources().getString(R.string.presentation_format));
                }
            } else {
                viewHolder.tvExam.setVisibility(View.GONE);
                viewHolder.txtUnit.setVisibility(View.VISIBLE);
                viewHolder.txtTitleVn.setVisibility(View.VISIBLE);
                viewHolder.txtTitleEn.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                // Lessons that are neither unit-like nor presentations are labelled with
                // review_format.
                viewHolder.txtUnit.setText(mainActivity.getResources().getString(R.string.review_format));
            }
            // Shared tail for presentation, exam and review rows; the texts set here stay hidden
            // on exam rows because their views were set to GONE above.
            viewHolder.txtTitleEn.setText(lesson.getNameEn());
            viewHolder.txtTitleVn.setText(lesson.getName());
            viewHolder.txtTeacherName.setVisibility(View.GONE);
            viewHolder.txtTeacherDes.setVisibility(View.GONE);
            viewHolder.imgFreeLabel.setVisibility(View.GONE);
            viewHolder.imgTeacherAvatar.setVisibility(View.GONE);
            if (lesson.isOpen()) {
                viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
            } else {
                viewHolder.linearUnitDetail.setVisibility(View.GONE);
                viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
            }

            if (DataSingleton.getInstance().getUserProfile() != null) {
                viewHolder.progress.setProgress(DataSingleton.getInstance().getUserProfile().getLessonRate(lesson.getSource()));
            } else {
                viewHolder.progress.setProgress(0);
            }
            // Unlike the unit-like lesson rows, these rows expand and collapse like units, using
            // the adapter's courseId for the access check.
            viewHolder.viewUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("vao click `1");
                    if (viewHolder.linearUnitDes == null) {
                        final View root = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                        viewHolder.txtUnitDescription = (TextView) root.findViewById(R.id.unit_description);
                        viewHolder.linearUnitDes = (LinearLayout) root.findViewById(R.id.view_unit_des);
                        viewHolder.recyclerLession = (RecyclerView) root.findViewById(R.id.recycler_lession);
                        viewHolder.txtUnitDescription.setVisibility(View.GONE);
                        viewHolder.linearUnitDes.setVisibility(View.GONE);
                        loadJoDialog(viewHolder, position, Integer.parseInt(courseId));
                        showUnitDetail(viewHolder, position);

                    } else if (viewHolder.detailPosition != position) {
                        loadJoDialog(viewHolder, position, Integer.parseInt(courseId));
                        showUnitDetail(viewHolder, position);
                    }
                    // Same toggle order as for units: read the flag, set the arrow and panel, then
                    // flip the flag on the lesson.
                    if (lesson.isOpen()) {
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_next));
                        viewHolder.linearUnitDetail.setVisibility(View.GONE);
                    } else {
                        viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
                        viewHolder.imgArrow.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.btn_down));
                    }
                    lesson.setOpen(!lesson.isOpen());

                }
            });
        } else if (obj instanceof CourseSmartPhonic) {
            System.out.println("sờ mát pho níc");
            // A smart-phonics item has no header; its detail panel is inflated once and left
            // visible, with no tap and no access check. showUnitDetail runs on every bind so a
            // recycled panel shows this item's lessons.
            viewHolder.viewUnit.setVisibility(View.GONE);
            if (viewHolder.linearUnitDes == null) {
                final View root = LayoutInflater.from(mainActivity).inflate(R.layout.view_unit_detail, viewHolder.linearUnitDetail, true);
                viewHolder.txtUnitDescription = (TextView) root.findViewById(R.id.unit_description);
                viewHolder.linearUnitDes = (LinearLayout) root.findViewById(R.id.view_unit_des);
                viewHolder.recyclerLession = (RecyclerView) root.findViewById(R.id.recycler_lession);
                viewHolder.txtUnitDescription.setVisibility(View.GONE);
                viewHolder.linearUnitDes.setVisibility(View.GONE);
                viewHolder.linearUnitDetail.setVisibility(View.VISIBLE);
            }
            showUnitDetail(viewHolder, position);
        }
        // Rows of any other item type keep only the visible header left from the reset above.
        return convertView;
    }

    /**
     * Attaches to the holder's recycler a nested adapter chosen by the item's type, then sets the
     * recycler's background and, for the origin look, a vertical layout manager. If the panel was
     * never inflated, the item is cast to Lession and the lesson screen opens instead, so in that
     * case the item must be a Lession.
     */
    public void showUnitDetail(ViewHolder viewHolder, int position) {
        System.out.println("log show unit");
        if (viewHolder.recyclerLession != null) {
            // Recorded before binding so the tap handlers skip rebinding while the panel already
            // shows this position.
            viewHolder.detailPosition = position;
            Object obj = units.get(position);
            // The next item, or null at the last position, e.g. with 5 items position 4 has none.
            final Object objFu = (position == units.size()-1) ? null : units.get(position + 1);
            System.out.println("poss: " + position + "  và " + (units.size() - 1));
            int indexColor = position % BACKGROUND_COLOR.length;
            int[] colors = BACKGROUND_COLOR[indexColor];
            // True gives the origin background and a vertical list; false gives a white background
            // and keeps the recycler's current layout manager.
            boolean isUseOriginBg = true;
            if (obj instanceof Unit) {
                System.out.println("vao unit");

                Unit unit = (Unit) obj;
                // Lessons appear in this order: vocas, lectures, phonics, speaks, extend. After
                // those come game_pk, speak_practice and rallefen_call, each only when non-null and
                // non-empty.
                ArrayList<Lession> lessions = new ArrayList<>();
                lessions.addAll(unit.getVocas());
                lessions.addAll(unit.getLectures());
                lessions.addAll(unit.getPhonics());
                lessions.addAll(unit.getSpeaks());
                lessions.addAll(unit.getExtend());
                if( unit.getGame_pk()!=null && unit.getGame_pk().size()>0){
                    lessions.addAll(unit.getGame_pk());
                }
                if( unit.getSpeak_practice()!=null && unit.getSpeak_practice().size()>0){
                    lessions.addAll(unit.getSpeak_practice());
                }
                if( unit.getRallefen_call()!=null && unit.getRallefen_call().size()>0){
                    lessions.addAll(unit.getRallefen_call());
                }

                Log.d("UNIT-ADAPTER", "unit = " + position + " with rate = " + unit.getRate());
                UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
                System.out.println("iu sơ pwf ròile: "+userProfile);
                // A unit the user has made progress in (rate not 0) uses the white look; a rate of
                // 0 or no profile keeps the origin look.
                if(userProfile != null){
                            System.out.println("id unit info: "+ unit.getInfo().getId());
                        if (DataSingleton.getInstance().getUserProfile().getUnitRate(""+unit.getInfo().getId()) != 0) {
                            isUseOriginBg = false;
                        } else {
                            isUseOriginBg = true;
                        }
                }else{
                    isUseOriginBg = true;
                }

                // Number of the next item: a Unit gives its info number, a Lession its own number,
                // and anything else or the end of the list gives 0.
                int nextName = 0;
                if(objFu!= null){
                    if (objFu instanceof Unit) {
                        nextName = ((Unit) objFu).getInfo().getNum();
                    }else if(objFu instanceof Lession) {
                        nextName = ((Lession) objFu).getNum();
                    }
                }

                // The nested adapter gets the lesson list, the first lesson of the next item, the
                // current and next numbers, the look flag, the point data and the unit id as text.
                UnitLessionAdapter unitLessionAdapter = new UnitLessionAdapter(mainActivity, lessions, getLessionFuture(objFu), unit.getInfo().getNum(), nextName, isUseOriginBg, joPointDefault, "" +unit.getInfo().getId());
                viewHolder.recyclerLession.setAdapter(unitLessionAdapter);

            } else if (obj instanceof Presentation) {
                // This branch is tested before the Lession branch, so an item that is both a
                // Presentation and a Lession is handled here.
                System.out.println("vao presentation");

                ArrayList<Lession> list = new ArrayList<>();
                // Any logged-in profile gives the white look here; unlike units, no rate is
                // checked.
                if (DataSingleton.getInstance().getUserProfile() != null) {
                    isUseOriginBg = false;
                } else {
                    isUseOriginBg = true;
                }
                Presentation presentation = (Presentation) obj;
                // The nested list holds just the presentation itself, cast to Lession.
                list.add((Lession)obj);
                System.out.println();
                // Type 4 matches the exam rows in getView and gets the exam detail adapter; other
                // presentations share the unit lesson adapter.
                if (presentation.getType() == 4) {

                    DetailExamAdapter detailExamAdapter = new DetailExamAdapter(mainActivity, list, presentation.getNum(), isUseOriginBg, joPointDefault);
                    viewHolder.recyclerLession.setAdapter(detailExamAdapter);
                } else {
                    // 0 when there is no next item; otherwise the number of the next item's first
                    // lesson.
                    int nextNum = getLessionFuture(objFu) != null?getLessionFuture(objFu).getNum() : 0;
                    UnitLessionAdapter unitLessionAdapter = new UnitLessionAdapter(mainActivity, list, getLessionFuture(objFu), presentation.getNum(), nextNum, isUseOriginBg, joPointDefault, presentation.getSource());
                    viewHolder.recyclerLession.setAdapter(unitLessionAdapter);
                }

            } else if (obj instanceof Lession) {
                System.out.println("vao lession");
                Lession lession = (Lession) obj;
                // The item after a lesson is cast straight to Lession, so it must be a Lession or
                // subtype here; at the last position it is null.
                Lession lessionFu = (position < (units.size() - 1)) ? (Lession) units.get(position + 1) : null;
                // numFuture holds the current lesson's number, despite its name.
                int numFuture = lession.getNum();
                // getLessionFuture(objFu) is null at the last position, which gives 0.
                int numNext = getLessionFuture(objFu) != null ? getLessionFuture(objFu).getNum() : 0;
                System.out.println("unit hien tai: " + numFuture);
                System.out.println("unit ke tiep: " + numNext);
                // gameId is a comma-separated list, e.g. "3,7,9" gives three entries; gameEx, when
                // present, is appended after them.
                String[] listGame = lession.getGameId().split(",");
                ArrayList<String> gameList = new ArrayList<>();
                for (int i = 0; i < listGame.length; i++) {
                    gameList.add(listGame[i]);
                }
                if(lession.getGameEx()!=null){
                    gameList.add(lession.getGameEx());
                }
                // Review adapter built from the game ids, the next lesson in both forms, the
                // current lesson and its number, the next number and a false flag.
                UnitLessionReviewAdapter lessionReviewAdapter = new UnitLessionReviewAdapter(mainActivity, gameList, lessionFu, getLessionFuture(objFu), lession, numFuture, numNext, false, joPointDefault);
                viewHolder.recyclerLession.setAdapter(lessionReviewAdapter);
                isUseOriginBg = false;
            } else if (obj instanceof CourseSmartPhonic) {
                // Smart-phonics lessons use fixed current and next numbers of 1, no next lesson
                // and the white look.
                isUseOriginBg = false;
                CourseSmartPhonic courseSmartPhonic = (CourseSmartPhonic) obj;
                Log.d("SMARTPHONIC", "Tổng số bài tập" + courseSmartPhonic.getLessons());
                UnitLessionAdapter unitLessionAdapter = new UnitLessionAdapter(mainActivity,courseSmartPhonic.getLessons(), null, 1, 1, false, joPointDefault, "" +courseSmartPhonic.getInfo().getId());
                viewHolder.recyclerLession.setAdapter(unitLessionAdapter);
            } else {
                // Unknown item types keep whatever adapter the recycler already had and get the
                // origin look.
                isUseOriginBg = true;
                System.out.println("vao eo unit");
            }

            LinearLayoutManager linearLayoutManager = mainActivity.isTablet() ?
                    (isUseOriginBg ?  new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false) :
                            new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)) : new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
            // Only the origin look installs the layout manager built above, which on phones and
            // tablets alike is vertical in that case.
            if (isUseOriginBg) {
                viewHolder.recyclerLession.setLayoutManager(linearLayoutManager);
                viewHolder.recyclerLession.setBackgroundColor(mainActivity.getResources().getColor(R.color.list_lesson_origin_bg));
            } else {
                viewHolder.recyclerLession.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
            }

            // The detail panel takes the second colour of the same pair whose first colour paints
            // the row header.
            viewHolder.linearUnitDes.setBackgroundColor(colors[1]);
        } else {
            System.out.println("vào đây trong show unit");

            // No recycler means the panel was never inflated; the item is opened as a lesson with
            // fixed arguments 1 and 0.
            Lession lession = (Lession) units.get(position);
            mainActivity.gotoLessonFragment(1, lession.getSource(), lession.getNum(), 0, lession.getType(), position);
        }
    }

    /**
     * Course id text from the constructor, parsed by the lesson, presentation and review tap
     * handlers.
     */
    String courseId = "";
    /**
     * This and the next five fields hold the lock and order-success dialog texts that checkLearn
     * copies from the banner reply; every row shares them, so the latest reply's texts win.
     */
    String lockCourseContentTitle = "";
    String lockCourseContentButtonText = "";
    String registerCourseSuccessContentTitle = "";
    String lockCourseContentDescription = "";
    String registerCourseSuccessContentDescription = "";
    String registerCourseSuccessContentButtonText = "";

    /**
     * Sends the user name and course id to the access service and reacts to the reply. The caller
     * must have a logged-in profile, since the user name is read from it before the request is
     * made; viewHolder and position are only carried along.
     */
    private void checkLearn(JSONObject object, ViewHolder viewHolder, int position, int courseId) {
        System.out.println("vao dc check vip");
        MyHttpClient.getInstance().makePostRequest(mainActivity,
                "https://api.learning.example/service/user/checkvip",
                new ApiParamsBuilder()
                        .add("username", DataSingleton.getInstance().getUserProfile().getUserName())
                        .add("course", courseId + "")
                        .build(), null, null, false
                , new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    System.out.println("course ID: " + courseId);
                    System.out.println("ket qua check vip: " + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // resultCode 0 is the only success; any other code or a reply that is not
                    // valid JSON shows the fixed error dialog.
                    if (jsonObject.getInt("resultCode") == 0) {
                        // A locked course shows the lock dialog. A missing key in either text
                        // block of the banner object throws JSONException and shows the error
                        // dialog instead.
                        if (!jsonObject.getBoolean("unlock")) {
                            lockCourseContentTitle = object.getJSONObject("lock_course_content").getString("title");
                            lockCourseContentDescription = object.getJSONObject("lock_course_content").getString("description");
                            lockCourseContentButtonText = object.getJSONObject("lock_course_content").getString("button_text");
                            registerCourseSuccessContentTitle = object.getJSONObject("register_course_success_content").getString("title");
                            registerCourseSuccessContentDescription = object.getJSONObject("register_course_success_content").getString("description");
                            registerCourseSuccessContentButtonText = object.getJSONObject("register_course_success_content").getString("button_text");
                            showAlert(lockCourseContentTitle, lockCourseContentDescription, lockCourseContentButtonText,
                                    registerCourseSuccessContentTitle, registerCourseSuccessContentDescription, registerCourseSuccessContentButtonText);
                        } else {
                            // An unlocked course with no VIP days left (0 or fewer) offers the
                            // package dialog; a positive count shows nothing.
                            int dayVip = jsonObject.getInt("dayVip");
                            if (dayVip <= 0) {
                                SuggestionPackageDialog.showNoticeBuyPackageDialog(mainActivity);
                            }
                        }
                    } else {
                        mainActivity.showErrorDialog("Tài khoản của bạn đang bị lỗi số ngày VIP. Vui lòng liên hệ số hotline 0900000000 để được hỗ trợ. Sunkid xin cám ơn!", null);
                    }
                } catch (JSONException e) {
                    mainActivity.showErrorDialog("Tài khoản của bạn đang bị lỗi số ngày VIP. Vui lòng liên hệ số hotline 0900000000 để được hỗ trợ. Sunkid xin cám ơn!", null);
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Shows the lock dialog with the first three texts; its register button orders a package
     * through olderPackage and hands over the last three texts for the success dialog.
     */
    private void showAlert(String titleReg, String contentReg, String txtButtonReg,
                           String titleRe, String contentRe, String txtButtonRe) {
        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.alert_buy_package, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity, R.style.Theme_Dialog)
                .create();
        alertDialog.setView(itemView);
        alertDialog.setCancelable(true);
        TextView title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        TextView tvRegister = (TextView) itemView.findViewById(R.id.tv_register);
        title.setText(titleReg);
        // The two-argument Html.fromHtml only exists from API 24 (Android N), so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(contentReg, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(contentReg));
        }
        tvRegister.setText(txtButtonReg);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order request only starts here; its reply arrives after this dialog has been
                // dismissed.
                olderPackage(titleRe, contentRe, txtButtonRe);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Orders a package with the profile's user name, address, phone and user id, and shows the
     * success dialog when the reply's resultCode is 1. Nothing is sent without a profile and its
     * info, and any other result code shows nothing.
     */
    private void olderPackage(String titleRe, String contentRe, String txtButtonRe) {
        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (userProfile != null && userProfile.getInfo() != null) {
                MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.learning.example/service" + "/orderPackage",
                        new ApiParamsBuilder()
                                .add("username", userProfile.getUserName())
                                .add("address", userProfile.getInfo().getAddress())
                                .add("phone", userProfile.getInfo().getPhone())
                                .add("userId", String.valueOf(userProfile.getInfo().getId()))
                                .build(), null, null, false, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String responseBody) {
                                try {
                                    JSONObject object = new JSONObject(responseBody);
                                    System.out.println("json object order package: " + object);
                                    int resultCode = object.getInt("resultCode");
                                    if (resultCode == 1) {
                                        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.alert_buy_package, null);
                                        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity, R.style.Theme_Dialog)
                                                .create();
                                        alertDialog.setView(itemView);
                                        alertDialog.setCancelable(true);
                                        TextView title = (TextView) itemView.findViewById(R.id.tv_title);
                                        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                                        TextView tvRegister = (TextView) itemView.findViewById(R.id.tv_register);
                                        title.setText(titleRe);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tvContent.setText(Html.fromHtml(contentRe, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            tvContent.setText(Html.fromHtml(contentRe));
                                        }
                                        tvRegister.setText(txtButtonRe);
                                        tvRegister.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                } catch (JSONException e) {
                                    mainActivity.showErrorDialog("Tài khoản của bạn đang bị lỗi số ngày VIP. Vui lòng liên hệ số hotline 0900000000 để được hỗ trợ. Sunkid xin cám ơn!", null);
                                    e.printStackTrace();
                                }
                            }
                        });
        }
    }

    /**
     * First step of the access check: fetches the banner texts with no parameters and passes the
     * parsed object to checkLearn. Any exception here, including a missing profile when checkLearn
     * builds its request, is only printed, so the user sees nothing.
     */
    public void loadJoDialog(final ViewHolder viewHolder, final int position, final int courseId) {
        System.out.println("vaof day dc k");
        MyHttpClient.getInstance().makePostRequest(mainActivity, "https://api.learning.example/service" + "/courses-banner", null, null, null, false
                , new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    System.out.printf("ret pom ban no: " + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    checkLearn(jsonObject, viewHolder, position, courseId);

                } catch (Exception e) {
                    System.out.println("koiu: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    // first lesson of the given list item, or null when it holds none
    private Lession getLessionFuture(Object obj) {
        // A Unit yields its first lesson in the order vocas, lectures, phonics, speaks, extend
        // (game_pk, speak_practice and rallefen_call are not searched), so at least one of those
        // five lists must be non-empty or get(0) throws. A Presentation or other Lession yields
        // the item itself, and null or any other type yields null.
        Lession lession;
        ArrayList<Lession> lessions = new ArrayList<>();
        if (obj instanceof Unit) {
            Unit unit = (Unit) obj;
            lessions.addAll(unit.getVocas());
            lessions.addAll(unit.getLectures());
            lessions.addAll(unit.getPhonics());
            lessions.addAll(unit.getSpeaks());
            lessions.addAll(unit.getExtend());
            System.out.println("vao unit");
            lession = lessions.get(0);
        } else if (obj instanceof Presentation) {
            System.out.println("vao Presentation");
            // Going through the list is the same as returning the presentation cast to Lession.
            lessions.add((Lession)obj);
            lession = lessions.get(0);
        } else if (obj instanceof Lession) {
            lession = (Lession) obj;
        } else {
            lession = null;
        }

        return lession;
    }
}
