/*
 * Shows the details of one live class passed in the fragment arguments and decides whether the
 * join button may open the live screen. loadData reads the class, loads its banner into the top
 * view, and uses the class status and live_index to set the labels, colours and icons of the two
 * session rows. The same step sets goToLive and toastLive from how the current time compares with
 * the session start and end times. The button's click listener reads those two fields later: it
 * either starts AcDetailLiveClass with the user's name, avatar and token, or shows toastLive as a
 * toast. init forces landscape and hides the system bars.
 */
package com.rallefen.app.english.kid.activity.liveclass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.AcDetailLiveClass;
import com.rallefen.app.english.kid.activity.main.BaseMainFragment;
import com.rallefen.app.english.kid.entity.LiveClassItemNew;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FragmentDetailLiveClass extends BaseMainFragment {

    /**
     * Bundle key under which the caller must put the LiveClassItemNew parcelable; loadData reads
     * it back with the same key.
     */
    public static String DETAIL_LIVE_CLASS = "detail_live_class";
    ImageView imMain, ivLive, imLeft1, imLeft2, ivBack;
    Button btGoLive;
    TextView tvTitle, tvDetail, tvNote, tvStatus1, tvStatus2, tvTime1, tvTime2;
    LiveClassItemNew liveClassItemNew;

    /**
     * Set only inside the status switch in loadData and read by the button listener, so the switch
     * must run before any click.
     */
    boolean goToLive = false;
    /**
     * The click listener compares toastLive with this same literal, so the intent starts only when
     * a switch branch has replaced this text.
     */
    String toastLive = "Lớp học chưa diễn ra, vui lòng quay lại sau!";

    /**
     * Stays empty when DataSingleton has no profile or no profile info, and is then passed to the
     * live screen as an empty extra.
     */
    String avatar = "";

    @Override
    public void onResume() {
        super.onResume();
        hideTopAndBottom();
    }

    @Override
    public void initView() {
        imMain = findView(R.id.rl_detail);
        ivLive = findView(R.id.iv_live);
        imLeft1 = findView(R.id.img_left1);
        imLeft2 = findView(R.id.img_left2);
        btGoLive = findView(R.id.btGoLive);
        tvTitle = findView(R.id.tv_title);
        tvDetail = findView(R.id.tv_detail);
        tvStatus1 = findView(R.id.tv_status1);
        tvStatus2 = findView(R.id.tv_status2);
        tvTime1 = findView(R.id.tv_time1);
        tvTime2 = findView(R.id.tv_time2);
        tvNote = findView(R.id.tv_note);
        ivBack = findView(R.id.iv_back);
        // The back icon defers to the activity's own back handling instead of popping the fragment
        // directly.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void loadData() {
        // getArguments() must hold a parcelable under DETAIL_LIVE_CLASS; without an argument
        // bundle this line throws a NullPointerException.
        liveClassItemNew = (LiveClassItemNew) getArguments().getParcelable(DETAIL_LIVE_CLASS);

        System.out.println("vapf gewt ả");
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                System.out.println("load xong");
                // The scale is fixed at 640x480 whatever the source ratio, so a 1280x720 banner is
                // squeezed horizontally to fit 4:3.
                bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                // The null check covers a load that finishes after the view fields are gone.
                if (imMain != null)
                    imMain.setBackground(new BitmapDrawable(imMain.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("TAG", "FAILED");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d("TAG", "Prepare Load");
            }
        };
        // Picasso holds targets weakly, so keep a reference on the view
        imMain.setTag(target);

        Picasso.with(getContext())
                .load("https://static.example" + liveClassItemNew.getImagePath())
                .into(target);

        tvTitle.setText(liveClassItemNew.getName());
        tvDetail.setText(liveClassItemNew.getDescription());
        // Later steps compare these values with System.currentTimeMillis() and divide the
        // differences by 1000 to get seconds, so they are handled as epoch milliseconds.
        long time_live_start_1 = convertTimeToEpoc(liveClassItemNew.getStart_time_1st());
        long time_live_end_1 = convertTimeToEpoc(liveClassItemNew.getEnd_time_1st());
        long time_live_start_2 = convertTimeToEpoc(liveClassItemNew.getStart_time_2nd());
        long time_live_end_2 = convertTimeToEpoc(liveClassItemNew.getEnd_time_2nd());
        int live_index = liveClassItemNew.getLive_index();
        Drawable watch_icon, living_icon, replay_icon;

        watch_icon = ContextCompat.getDrawable(requireContext(), R.drawable.watch_icon);
        living_icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_living);
        replay_icon = ContextCompat.getDrawable(requireContext(), R.drawable.watch_icon);

        System.out.println("Live INDEX: " + live_index);
        int status = liveClassItemNew.getStatus();
        // Status 0, 1 and 2 are handled below; any other value leaves the layout defaults,
        // goToLive false and the initial toast text.
        switch (status) {

            case 0://chưa phát
                // live_index picks which session row is highlighted in red as the current one; the
                // other row is grey.
                if (live_index == 1) {
                    imLeft1.setImageDrawable(watch_icon);
                    imLeft2.setImageDrawable(watch_icon);
                    tvStatus1.setText("Buổi phát tiếp theo thứ 1");
                    tvStatus2.setText("Buổi phát tiếp theo thứ 2");
                    tvStatus2.setTextColor(Color.parseColor("#494949"));
                    tvTime2.setTextColor(Color.parseColor("#494949"));
                    tvStatus1.setTextColor(Color.parseColor("#ff0000"));
                    tvTime1.setTextColor(Color.parseColor("#ff0000"));
                } else if (live_index == 2) {
                    tvStatus1.setText(getString(R.string.text_status_lived));
                    tvStatus2.setTextColor(Color.parseColor("#ff0000"));
                    tvTime2.setTextColor(Color.parseColor("#ff0000"));
                    tvStatus1.setTextColor(Color.parseColor("#494949"));
                    tvTime1.setTextColor(Color.parseColor("#494949"));
                    tvStatus2.setText(getString(R.string.text_status_live_next));
                    imLeft1.setImageDrawable(replay_icon);
                    imLeft2.setImageDrawable(watch_icon);
                    imLeft1.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);


                }
                btGoLive.setText("Tham gia Live Class");
                // The button text turns grey if either start is more than 600 seconds away. For
                // example, a first session starting in 15 minutes gives 900 > 600. goToLive stays
                // false in this case, so a click only shows the toast.
                if ((time_live_start_1 - System.currentTimeMillis())/1000>600||(time_live_start_2 - System.currentTimeMillis())/1000>600) {
                    btGoLive.setTextColor(Color.GRAY);
                }
                tvNote.setVisibility(View.VISIBLE);
                break;
            case 1://đang phát
                goToLive = true;
                if (live_index == 1) {
                    tvStatus1.setText("Đang phát trực tiếp          ");
                    tvStatus2.setText("Buổi phát tiếp theo thứ 2");
                    tvStatus2.setTextColor(Color.parseColor("#494949"));
                    tvTime2.setTextColor(Color.parseColor("#494949"));
                    tvStatus1.setTextColor(Color.parseColor("#ff0000"));
                    tvTime1.setTextColor(Color.parseColor("#ff0000"));

                    imLeft1.setImageDrawable(living_icon);
                    imLeft2.setImageDrawable(watch_icon);
                    System.out.println("in ra time 10: " + (time_live_start_1 - System.currentTimeMillis()));
                    System.out.println("in ra time 20: " + (time_live_end_1 - System.currentTimeMillis()));
                    // Join is enabled when the start has passed and more than 60 whole seconds
                    // remain. For example, 90 s left gives 90 > 60 and clears the toast. 30 s left
                    // falls to the next branch. A start still in the future matches neither branch
                    // and keeps the initial text, so the click shows that toast.
                    if (time_live_start_1 - System.currentTimeMillis() < 0
                            && (time_live_end_1 - System.currentTimeMillis()) / 1000 > 60) {
                        System.out.println("vào đây à");
                        toastLive = "";
                    }
                    else if (0 < time_live_end_1 - System.currentTimeMillis()
                            && (time_live_end_1 - System.currentTimeMillis()) / 1000 < 60) {
                        System.out.println("hay vào đây");
                        // Turning goToLive off also hides the live badge further down, because
                        // that badge needs goToLive and status 1.
                        goToLive = false;
                        toastLive = getResources().getString(R.string.toast_live_end);

                    }
                } else if (live_index == 2) {
                    tvStatus2.setText("Đang phát trực tiếp          ");
                    tvStatus1.setText(getString(R.string.text_status_lived));
                    tvStatus1.setTextColor(Color.parseColor("#494949"));
                    tvTime1.setTextColor(Color.parseColor("#494949"));
                    tvStatus2.setTextColor(Color.parseColor("#ff0000"));
                    tvTime2.setTextColor(Color.parseColor("#ff0000"));
                    imLeft1.setImageDrawable(replay_icon);
                    imLeft1.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    imLeft2.setImageDrawable(living_icon);
                    System.out.println("in ra time 11: " + (time_live_start_2 - System.currentTimeMillis()));
                    System.out.println("in ra time 22: " + (time_live_end_2 - System.currentTimeMillis()));
                    // The second session uses the same 60-second windows; in its late branch only
                    // toastLive is replaced with the end message.
                    if (time_live_start_2 - System.currentTimeMillis() < 0
                            && (time_live_end_2 - System.currentTimeMillis()) / 1000 > 60) {
                        System.out.println("VÀO ĐÂY CHỨ");
                        toastLive = "";
                    }
                    else if (0 < time_live_end_2 - System.currentTimeMillis()
                            && (time_live_end_2 - System.currentTimeMillis()) / 1000 < 60) {
                        toastLive = getResources().getString(R.string.toast_live_end);
                    }
                }
                tvNote.setVisibility(View.VISIBLE);
                btGoLive.setText("Tham gia Live Class");
                break;
            // For a finished class the empty toast and goToLive true let the click start
            // AcDetailLiveClass; only the button label differs from the live case.
            case 2://đã phát
                tvNote.setVisibility(View.GONE);
                goToLive = true;
                toastLive = "";
                btGoLive.setText("Xem lại lớp học");
                tvStatus1.setTextColor(Color.parseColor("#494949"));
                tvStatus2.setTextColor(Color.parseColor("#494949"));
                tvTime1.setTextColor(Color.parseColor("#494949"));
                tvTime2.setTextColor(Color.parseColor("#494949"));
                imLeft1.setImageDrawable(replay_icon);
                imLeft2.setImageDrawable(replay_icon);
                imLeft1.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                tvStatus1.setText(getString(R.string.text_status_lived));
                tvStatus2.setText(getString(R.string.text_status_lived));
                // Only the second status row is hidden here; its time and icon stay visible unless
                // the combined check below hides them.
                tvStatus2.setVisibility(View.GONE);
                break;
        }
        // getTime needs start strings that contain a space followed by hours and minutes; see
        // getTime.
        tvTime1.setText(getTime(liveClassItemNew.getStart_time_1st()));
        tvTime2.setText(getTime(liveClassItemNew.getStart_time_2nd()));
        // When both labels contain the literal checked here, the two rows are merged: both times
        // and the second icon are hidden and the first label gets one combined message.
        if (tvStatus2.getText().toString().contains("Đã diễn ra")
                && tvStatus1.getText().toString().contains("Đã diễn ra")) {
            tvTime2.setVisibility(View.GONE);
            tvStatus1.setText("Lớp học đã diễn ra");
            tvTime1.setVisibility(View.GONE);
            imLeft2.setVisibility(View.GONE);

        }

        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
        if (userProfile != null && userProfile.getInfo() != null) {
            avatar = userProfile.getInfo().getAvatar();
        }
        // The live badge appears only for a running class that still allows joining, so the
        // late-window branch that sets goToLive false also hides it.
        if(goToLive&&liveClassItemNew.getStatus()==1) {
            ivLive.setVisibility(View.VISIBLE);
        }
        else ivLive.setVisibility(View.GONE);
        btGoLive.setOnClickListener(view -> {
            System.out.println("Toast live: " + toastLive);
            System.out.println("gôtlive: " + goToLive);
            // toastLive is read when the click happens, not when the listener is created, so it
            // reflects the value the switch left.
            if (goToLive == true && !toastLive.equals("Lớp học chưa diễn ra, vui lòng quay lại sau!")) {

                Intent intent = new Intent(getMainActivity(), AcDetailLiveClass.class);
                // The extras use fixed keys, and username and token are read from Preferences on
                // each click rather than cached.
                intent.putExtra("IsReplay", "0");
                intent.putExtra("idTopicLive", liveClassItemNew.getId());
                intent.putExtra("username", Preferences.getIntance(getContext()).getString("username"));
                intent.putExtra("avatar", avatar);
                intent.putExtra("token", Preferences.getIntance(getContext()).getString("com.rallefen.app.english.kid.token"));

                startActivity(intent);

            } else {
                Toast.makeText(getContext(), toastLive, Toast.LENGTH_SHORT).show();
            }
        });
        logScreenName("FragmentDetailLiveClass", "man_hinh_chitiet_liveClass");
    }

    /**
     * Keeps the hours and minutes after the first space. For example, a second token of 09:30:00
     * gives 09:30. A string with no space, or with no colon after it, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getTime(String s) {
        String time = s.split(" ")[1];
        String[] new_s = time.split(":");
        return new_s[0] + ":" + new_s[1];
    }

    @Override
    public void init() {
        // The detail screen runs in landscape with the status bar, system UI and action bar
        // hidden. The list fragment's onResume and init show them again and set portrait.
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getMainActivity().hideStatusBar();
        getMainActivity().hideSystemUI();
        getMainActivity().hideActionBar();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_detail_liveclass;
    }

    @Override
    protected String getTitle() {
        return "Live Class";
    }
}
