/*
 * Home screen that lists courses under a header of suggested activities and opens the champion
 * league page from a banner image. initView binds views, runs the one-time device-info and
 * notification-permission reports, and inflates the header. loadData calls loadBanner only while
 * no courses are held; loadBanner posts the banner request and then posts the course-list request
 * at once, without waiting for the first reply. The banner reply stores a CourseItem as the tag of
 * championLeagueImg, which the click handler later reads, and it also schedules reminder alarms.
 * Each onResume refetches the suggestions, and the firstOpen flag decides whether the header is
 * attached or only refreshed.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.ActivitySuggestAdapter;
import com.rallefen.app.english.kid.adapter.CourseListAdapter;
import com.rallefen.app.english.kid.entity.ActivitySuggest;
import com.rallefen.app.english.kid.entity.CourseItem;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.rallefen.app.english.kid.view.NonScrollListView;
import com.rallefen.app.english.kid.view.SpacesItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FragmentCourseList extends BaseMainFragment {

    /**
     * Suggestion header, inflated once in initView with listCourse passed only for layout params
     * and not attached; getActivitySuggest adds it to the list on its first non-empty reply.
     */
    ViewGroup header;
    private NonScrollListView listCourse;
    /**
     * Its tag carries the CourseItem parsed from the banner reply; until that reply arrives the
     * tag is null and clicks do nothing.
     */
    private ImageView championLeagueImg;

    ImageView ivHeader1,ivHeader2,ivHeader3;
    TextView tvTitle1,tvTitle2,tvTitle3;
    TextView tvContent1,tvContent2,tvContent3;
    LinearLayout llHead1,llHead2,llHead3;
    RecyclerView rvSuggest;
    ArrayList<ActivitySuggest> bannerArrayList;
    private TextView richText;
    /**
     * Holds the course list from the last successful course reply; loadData refetches only while
     * this is null or empty.
     */
    ArrayList<CourseItem> courses;
    private static final int CREDENTIAL_PICKER_REQUEST = 1;
    private static final int PHONE_NUMBER_HINT = 100;
    /**
     * Read from preferences in initView, then sent with the device info and appended to the
     * champion league URL.
     */
    String username = "";
    /**
     * Stays true until the first non-empty suggestion reply. It guards the one-time layout
     * manager, item decoration and header setup, so later replies don't add a second header or
     * stack extra spacing.
     */
    boolean firstOpen = true;

    @Override
    public void onResume() {
        super.onResume();

        getMainActivity().showIconSticker();
        getMainActivity().showSearchBtn();
        getMainActivity().setTitle(getTitle());
        getMainActivity().showMenuBtn();
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        System.out.println("vao onresumse fragcouyrlit");
        getMainActivity().setGravityTitleCenter();
        // Runs on every resume, so the suggestion header refreshes each time the screen comes
        // back.
        getActivitySuggest();
        getMainActivity().getUnreadTotal();


    }

    @Override
    public void initView() {
        listCourse = findView(R.id.list_course);
        championLeagueImg = findView(R.id.champion_league_section);
        richText = (TextView) findView(R.id.rich_text);

        // Read before senInfoDevices below, which sends this value.
        username = Preferences.getIntance(getMainActivity()).getString("username");
        SpannableString ss1=  new SpannableString("Nhấn vào đây để tham gia ");
        richText.setText(ss1, TextView.BufferType.SPANNABLE);


        championLeagueImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToChamionLeagueWebView();
            }
        });

        //gui lan dau moi chay
        senInfoDevices();

        //track quyen notify
        trackPerNotify();

        header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_course_list_new, listCourse, false);
        rvSuggest = header.findViewById(R.id.rv_suggest);



    }

    /**
     * Fills the first header slot from the lesson stored as JSON under "current_lession", together
     * with "pos_lession" and "name_class". The first characters of the lesson source pick the
     * label. "PR" uses characters 2 and 3 plus the position, and a leading "R" does the same. A
     * leading "L" uses characters 3 and 4 plus the position, or characters 4 and 5 with no
     * position when the source contains "L15". For source "PR12" and position "3", the content
     * ends in "12 - Bài 3". The slot is hidden when no lesson is stored or its name is empty.
     */
    public void loadHeader() {
        System.out.println("vao load header");
        //load thong tin khoa hoc
        System.out.println("Thong tin nguoi dung: " + DataSingleton.getInstance().getUserProfile());
        String lession = Preferences.getIntance(getMainActivity()).getString("current_lession");
        Gson gson = new Gson();
        Lession objLession = gson.fromJson(lession, Lession.class);

        String pos = Preferences.getIntance(getMainActivity()).getString("pos_lession");
        System.out.println("lession: " + objLession);
        if (objLession != null) {

            char[] od = objLession.getSource().toCharArray();
            // Stays empty when the source starts with none of the three prefixes, which leaves an
            // empty content line under the class name.
            String unit = "";
            System.out.println("LESSSSON SOURCE: " + objLession.getSource());
            if ((String.valueOf(od[0]) + String.valueOf(od[1])).equals("PR")) {
                System.out.println("vào1");
                unit = "Bài học thuyết trình " + od[2] + od[3] + " - Bài " + pos;
            }
            if (String.valueOf(od[0]).equals("L")) {
                System.out.println("vào2");
                if(objLession.getSource().contains("L15")){
                    unit = "Unit " + od[4] + od[5];
                }
                else{
                    unit = "Unit " + od[3] + od[4] + " - Bài " + pos;
                }

            }
            if (String.valueOf(od[0]).equals("R")) {
                System.out.println("vào2");
                unit = "Review " + od[2] + od[3] + " - Bài " + pos;
            }
            System.out.println("Neem unittttttt: " + unit);
            if (objLession.getName() != null && objLession.getName().length() > 0) {
                llHead1.setVisibility(View.VISIBLE);

                tvTitle1.setText(Preferences.getIntance(getMainActivity()).getString("name_class"));
                tvContent1.setText(unit );

            }else{
                llHead1.setVisibility(View.GONE);
            }
        }else{
            llHead1.setVisibility(View.GONE);
        }


    }

    /**
     * Reports once whether notifications are enabled. The "true" flag is written before the event
     * is tracked, so later calls skip the report, and a permission change made afterwards is not
     * reported.
     */
    private void trackPerNotify(){
       String mP=  Preferences.getIntance(getMainActivity()).getString("track_permission_notyfi");
        if(!"true".equals(mP)){

           Preferences.getIntance(getMainActivity()).addString("track_permission_notyfi","true");
            if(NotificationManagerCompat.from(getMainActivity()).areNotificationsEnabled()){
                //caap quyen thong bao
                trackEvent(ConstantEvents.PERMISSION_NOTYFI,"true");
                System.out.println("ddax caap quyen notify");
            }else{
                //chu cap quyen thong bao
                trackEvent(ConstantEvents.PERMISSION_NOTYFI,"false");
                System.out.println("chua cap quyen notify");
            }
        }
    }

    /**
     * Sends device info through the base class unless "send_info_devices" already reads "true";
     * this method does not set that flag itself.
     */
    private void senInfoDevices(){
       String isS= Preferences.getIntance(getMainActivity()).getString("send_info_devices");
       if(!"true".equals(isS)){
           sendInfoDevices(username);
       }
    }

    /**
     * Opens the champion league page only when the banner tag, its URL and the cached user profile
     * all exist. The token, username and source=app are appended as a query string that starts
     * with "?".
     */
    private void goToChamionLeagueWebView() {
        CourseItem championLeagueItem = (CourseItem) championLeagueImg.getTag();
        String token = Preferences.getIntance(getMainActivity().getApplicationContext()).getString("com.rallefen.app.english.kid.token");
        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (championLeagueItem != null && championLeagueItem.getUrl() != null && userProfile != null) {
           Long df =  userProfile.getLatestTimeValue();
            System.out.println("ngày cuối cùng đẩy điểm học: " + df);
            long dfm = System.currentTimeMillis();
            float distance = (dfm - df) / (1000 * 60 * 60 * 24);
            System.out.println("cao đây: " + distance);
            getMainActivity().goToChampionLeagueFragment(championLeagueItem.getUrl() + "?token=" + token+"&username="+this.username+"&source=app", championLeagueItem.getTitle(), true);



        }
    }

    @Override
    public void loadData() {
        // Skips both network loads once a course list is held, so returning to this fragment keeps
        // the existing list.
        if (courses == null || courses.size() <= 0) {
            loadBanner();
        }

        logScreenName("FragmentCourseList","man_hinh_Home");

    }

    /**
     * Shows the loading dialog, posts the app's versionName with the device type, parses the reply
     * into a CourseItem list kept in courses, and hands that list to showCourseList, which hides
     * the dialog. A reply that fails to parse shows the error dialog instead.
     */
    private void loadCourses() {
        try {
            getMainActivity().showLoadingDialog();

            String versionName = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0).versionName;
            MyHttpClient.getInstance().makePostRequest(
                    getMainActivity(),
                    "https://api.kidlearning.example/service/courseslist",
                    new ApiParamsBuilder().add("devicetype", "android").add("version", versionName).build(),
                    null,
                    null,
                    false,
                    new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(final String body) {

                            try {

                                Log.d("URL_GET_COURSES", body);

                                Gson gson = new Gson();
                                courses = gson.fromJson(body, new TypeToken<List<CourseItem>>() {
                                }.getType());

                                showCourseList(courses);
                            } catch (Exception e) {
                                e.printStackTrace();
                                getMainActivity().showErrorDialog(null, null);
                            }
                        }
                    }
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the banner request and starts loadCourses without waiting for the banner reply, so the
     * two replies may arrive in either order.
     */
    public void loadBanner() {
        System.out.println("vao load banner");
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.kidlearning.example/service/courses-banner",
                null,
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            System.out.println("ket qua get banner: " + body);

                            CourseItem course = null;
                            Gson gson = new Gson();
                            course = gson.fromJson(body, new TypeToken<CourseItem>() {
                            }.getType());
                            // The tag is set before the alarm steps, so a missing notifications
                            // block still leaves the champion league click working.
                            championLeagueImg.setTag(course);

                            // The body is parsed again as plain JSON to reach the notifications
                            // block. The study reminder below is scheduled before that block is
                            // read, so it is set even when those lookups throw.
                            JSONObject j = new JSONObject(body);

                            // đặt alarm nhắc nhở user học bài
                            AlarmUtils.getIntance(getContext()).buildAlarmIntent(getContext(),110).scheduleAlarmWakeUserToLearn(System.currentTimeMillis());
                             // Each time_push value is an integer, a space, then a time: the
                             // integer becomes the receiver number and the rest becomes the time.
                             // For "2 19:30", the alarm gets receiver 2 and time "19:30".
                             String timeLiveClass =j.getJSONObject("notifications").getJSONObject("liveclass").getString("time_push");
                             String timeChampion =j.getJSONObject("notifications").getJSONObject("champion").getString("time_push");

                            System.out.println("mtime live: "+timeLiveClass);
                            // The live class value needs more than one character, while the
                            // champion value needs only a non-empty value. A value without a space
                            // throws, and the catch below absorbs it, which skips any alarm not
                            // yet scheduled.
                            if(timeLiveClass!=null && timeLiveClass.length()>1) {
                                String time = timeLiveClass.split(" ")[1];
                                int receiver = Integer.parseInt(timeLiveClass.split(" ")[0]);
                                AlarmUtils.getIntance(getContext()).buildAlarmIntent(getContext(),115).scheduleAlarmLive(System.currentTimeMillis(),time,receiver);
                            }
                            if(timeChampion!=null && timeChampion.length()>0){
                                String time = timeChampion.split(" ")[1];
                                int receiver = Integer.parseInt(timeChampion.split(" ")[0]);
                                AlarmUtils.getIntance(getContext()).buildAlarmIntent(getContext(),117).scheduleAlarmWakeChampion(System.currentTimeMillis(),time,receiver);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    }
                }
        );
        loadCourses();
    }

    /**
     * Fetches suggested activities for the stored username with showcontest set to 0. It sorts the
     * "data" array by ActivitySuggest's own ordering and sets a new adapter on the header's
     * RecyclerView. An empty list leaves the current adapter in place and, on first open, leaves
     * the header unattached. Parse errors are printed and ignored.
     */
    public void getActivitySuggest() {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.kidlearning.example/service/activities-suggest",
                new ApiParamsBuilder().add("username", Preferences.getIntance(getMainActivity()).getString("username")).add("showcontest", "0").build(),
                null,
                null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(final String body) {
                        try {
                            JSONObject j = new JSONObject(body);
                            System.out.println("kết quả get banner 2: " + body);
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_chicken)
                                    .error(R.drawable.ic_chicken);
                            Gson gson = new Gson();
                            bannerArrayList = gson.fromJson(String.valueOf(j.getJSONArray("data")), new TypeToken<List<ActivitySuggest>>() {
                            }.getType());


                            System.out.println("banner araylist: " + bannerArrayList.size());

                            if (bannerArrayList != null && bannerArrayList.size() > 0) {
                               Collections.sort(bannerArrayList);
                                ActivitySuggestAdapter adapter = new ActivitySuggestAdapter(getMainActivity(), bannerArrayList);
                                rvSuggest.setAdapter(adapter);

                                if (firstOpen) {
                                    // Sets a single-column grid with 15-pixel spacing once, so
                                    // repeated replies don't add another decoration.
                                    rvSuggest.setLayoutManager(new GridLayoutManager(getMainActivity(), 1));
                                    int spacingInPixels = 15;
                                    rvSuggest.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
                                    // Added as a header with no data object and isSelectable
                                    // false, so tapping it selects no list row.
                                    listCourse.addHeaderView(header, null, false);
                                    firstOpen = false;
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                });
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_courses;
    }

    @Override
    protected String getTitle() {
        return "Khóa học";
    }




    @Override
    public void init() {
        getMainActivity().showBtnSearch();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Binds the list through CourseListAdapter and hides the loading dialog shown in loadCourses,
     * which ends the loading flow on success.
     */
    private void showCourseList(ArrayList<CourseItem> data) {
        listCourse.setAdapter(new CourseListAdapter(getMainActivity(), -1, data));
        getMainActivity().hideLoadingDialog();
    }

    private final int PERMISSION_REQ_CODE = 200;

}
