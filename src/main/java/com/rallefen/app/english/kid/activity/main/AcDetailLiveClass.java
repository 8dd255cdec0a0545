/*
 * Shows one live class with two sessions passed in through the intent, keeps its labels, icons and
 * join button in step with the clock, and opens the Unity activity to join. onCreate binds the
 * views and reads the parcelable item, and each onResume calls setBkLive, which parses the four
 * session times, paints the current phase and starts the timers. onPause and onStop cancel those
 * timers so a later resume does not stack a second set. The timers repaint the same views as time
 * passes, and the join button's handler reads the button's own color and label to decide what to
 * do. Joining goes through a record-audio permission check, with the permission-result and
 * activity-result callbacks retrying goLiveClass.
 */
package com.rallefen.app.english.kid.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.LiveClassItemNew;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Preferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.unity3d.player.UnityPlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AcDetailLiveClass extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the LiveClassItemNew parcelable that onCreate
     * reads.
     */
    public static String DETAIL_LIVE_CLASS = "detail_live_class";
    boolean goToLive = false;
    /**
     * Toast shown when the join button is tapped while its text is still in the not-yet-open
     * color.
     */
    String toastLive = "Lớp học chưa diễn ra, vui lòng quay lại sau!";
    ImageView ivBack,imMain,ivLive;
    ImageView imLeft1, imLeft2;
    TextView tvTitle, tvStatus1, tvStatus2,tvCountDown,tvTime1, tvTime2,tvDetail,tvNote;
    Button btGoLive;
    LiveClassItemNew liveClassItemNew;
    String avatar = "";
    /**
     * Matched in onRequestPermissionsResult, while REQUEST_PERMISSION_SETTING is used when opening
     * the app's settings page, whose return lands in onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * cdt runs until the second session ends and repaints the phase, while cdt1 and cdt2 count
     * down to the first and second session starts; all three write to views shared with setBkLive.
     */
    CountDownTimer cdt = null;
    CountDownTimer cdt1 = null;
    CountDownTimer cdt2 = null;

    @Override
    public void onStop() {

        // Each timer is cancelled so its callbacks stop writing to the views once the screen is no
        // longer visible; onResume builds fresh ones.
        if (cdt != null){
            cdt.cancel();
        }
        if (cdt1 != null){
            cdt1.cancel();
        }
        if (cdt2 != null){
            cdt2.cancel();
        }
        super.onStop();
    }


    @Override
    protected void onPause() {
        // Cancelling on pause matters because onResume always creates new timers; without this,
        // ticks from older timers would keep writing to the same views alongside the new ones.
        if (cdt != null){
            cdt.cancel();
        }
        if (cdt1 != null){
            cdt1.cancel();
        }
        if (cdt2 != null){
            cdt2.cancel();
        }
        super.onPause();
    }

    /**
     * Runs on every resume, so it repaints from the current clock, restarts the timers and
     * reassigns the join button's listener each time. Times come from convertTimeToEpoc, so a time
     * that fails to parse counts as 0 and is treated as long past.
     */
    private void setBkLive(){
        long currentTime = System.currentTimeMillis();
        System.out.println("thời gian lúc vào: "+currentTime);
        long timeStart1 = convertTimeToEpoc(liveClassItemNew.getStart_time_1st());
        long timeEnd1 = convertTimeToEpoc(liveClassItemNew.getEnd_time_1st());
        long timeStart2 = convertTimeToEpoc(liveClassItemNew.getStart_time_2nd());
        long timeEnd2 = convertTimeToEpoc(liveClassItemNew.getEnd_time_2nd());
        // 600000 ms is ten minutes: a start countdown is shown only when a session begins within
        // that window, e.g. a start 125,000 ms away shows "02:05", while one eleven minutes away
        // shows nothing until a later resume.
        if (timeStart1 > currentTime && timeStart1 - currentTime <= 600000){
            countDownLive1(currentTime,timeStart1);
        }
        if (timeStart2 > currentTime && timeStart2 - currentTime <= 600000){
            countDownLive2(currentTime,timeStart2);
        }
        // The phase timer runs only while the second session has not ended; once timeEnd2 is past,
        // or became 0 through a parse failure, the screen goes straight to the ended state.
        if (timeEnd2 > currentTime) {
            countDownLive(currentTime,timeStart1,timeEnd1,timeStart2,timeEnd2);
        } else {
            finishLive();
        }

        //xử lý hiển thị màn hình detail live
        Drawable imgWatch = getResources().getDrawable(R.drawable.watch_icon);
        Drawable imgLiving = getResources().getDrawable(R.drawable.ic_living);
        Drawable background = getResources().getDrawable(R.drawable.watch_icon);
        // The branches test the same currentTime in order: before session 1, during session 1,
        // between sessions, during session 2, and otherwise ended. The two running branches turn
        // the button text white, which the click handler's first check relies on.
        if (currentTime < timeStart1){
            tvStatus1.setTextColor(getResources().getColor(R.color.color_live_pending2));
            tvTime1.setTextColor(getResources().getColor(R.color.color_live_pending2));
            imLeft1.setImageDrawable(imgWatch);
            tvStatus1.setText(R.string.text_pending_live1);
        }else if (timeStart1 <= currentTime && currentTime < timeEnd1){
            tvStatus1.setText(R.string.text_living1);
            tvStatus2.setText(R.string.text_live2);
            tvStatus1.setTextColor(Color.RED);
            tvTime1.setTextColor(Color.RED);
            imLeft1.setImageDrawable(imgLiving);
            btGoLive.setTextColor(getResources().getColor(R.color.white));
            btGoLive.setText(R.string.text_button_live);
            btGoLive.setBackgroundTintList(getResources().getColorStateList(R.color.color_bt_living));
        }else if (currentTime < timeStart2){
            tvStatus1.setText(R.string.text_lived1);
            tvStatus1.setTextColor(getResources().getColor(R.color.color_live_pending1));
            tvTime1.setTextColor(getResources().getColor(R.color.color_live_pending1));
            imLeft1.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
            tvStatus2.setTextColor(getResources().getColor(R.color.color_live_pending2));
            tvTime2.setTextColor(getResources().getColor(R.color.color_live_pending2));
            imLeft2.setImageDrawable(imgWatch);
        }else if (timeStart2 <= currentTime && currentTime <= timeEnd2){
            tvStatus2.setTextColor(Color.RED);
            imLeft1.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
            tvTime2.setTextColor(Color.RED);
            imLeft2.setImageDrawable(imgLiving);
            tvStatus1.setText(R.string.text_lived1);
            tvStatus2.setText(R.string.text_living2);
            btGoLive.setTextColor(getResources().getColor(R.color.white));
            btGoLive.setText(R.string.text_button_live);
            btGoLive.setBackgroundTintList(getResources().getColorStateList(R.color.color_bt_living));
            tvStatus1.setTextColor(getResources().getColor(R.color.color_live_pending1));
            tvTime1.setTextColor(getResources().getColor(R.color.color_live_pending1));
        }else {
            finishLive();

        }

        // getTime keeps only the hour and minute of each start time, so both strings must contain
        // a space followed by an HH:mm part.
        tvTime1.setText(getTime(liveClassItemNew.getStart_time_1st()));
        tvTime2.setText(getTime(liveClassItemNew.getStart_time_2nd()));
        tvTitle.setText(liveClassItemNew.getName());
        tvDetail.setText(liveClassItemNew.getDescription());


        // Picasso delivers the bitmap to this Target, which scales it to 640 by 480 and sets it as
        // imMain's background rather than as its image.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap mBit, Picasso.LoadedFrom from) {
                System.out.println("load xong");
                Bitmap bmp = Bitmap.createScaledBitmap(mBit, 640, 480, true);
                if(imMain != null)
                imMain.setBackground(new BitmapDrawable(getResources(), bmp));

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
        // Picasso holds a Target only weakly, so storing it as the view's tag keeps it reachable
        // until the load finishes.
        imMain.setTag(target);

            try {
                Picasso.with(AcDetailLiveClass.this).load("https://static.media.example" + liveClassItemNew.getImagePath()).into(target);
            } catch (NullPointerException e) {
            }

        btGoLive.setOnClickListener(v -> {
            // The button counts as not yet open while its text color equals black_overlay; the
            // running-phase painting here and in countDownLive, and finishLive, switch it to
            // white.
            if (btGoLive.getCurrentTextColor() == getResources().getColor(R.color.black_overlay)) {
                customToast(toastLive);
            } else if (btGoLive.getText().toString().contains("Tham") && ((timeEnd1 - System.currentTimeMillis()) / 1000) < 60 && timeEnd1 > System.currentTimeMillis()
            || btGoLive.getText().toString().contains("Tham") && ((timeEnd2 - System.currentTimeMillis()) / 1000) < 60 && timeEnd2 > System.currentTimeMillis()) {
                // Joining is refused when the label contains "Tham" and a running session has
                // under 60 whole seconds left; e.g. timeEnd1 59,500 ms away gives 59 after integer
                // division and shows this toast, while 60,400 ms gives 60 and lets the join
                // proceed.
                customToast("Thời gian buổi học sắp hết, con hãy quay lại sau nhé!");
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(checkPermission()){
                    goLiveClass();
                }
            }else{
                goLiveClass();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running setBkLive on each resume repaints the phase from the current clock and
        // restarts the timers that onPause cancelled.
        setBkLive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detail_liveclass);
        hideUIScreen();
        tvCountDown = (TextView) findViewById(R.id.tv_countDown);
        imMain = (ImageView) findViewById(R.id.rl_detail);
        ivLive = (ImageView) findViewById(R.id.iv_live);
        imLeft1 = (ImageView) findViewById(R.id.img_left1);
        imLeft2 = (ImageView) findViewById(R.id.img_left2);
        btGoLive = (Button) findViewById(R.id.btGoLive);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvStatus1 = (TextView) findViewById(R.id.tv_status1);
        tvStatus2 = (TextView) findViewById(R.id.tv_status2);
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_time2);
        tvNote = (TextView) findViewById(R.id.tv_note);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The item must be present in the extras under DETAIL_LIVE_CLASS; it is read here because
        // onResume, which runs after onCreate, uses it straight away.
        liveClassItemNew = AcDetailLiveClass.this.getIntent().getExtras().getParcelable(DETAIL_LIVE_CLASS);
        startSound("watting_liveclass.mp3", true);
        logScreenName("AcDetailLiveClass", "man_hinh_chiTietLiveClass");
    }

    private void goLiveClass() {
        String status = "1";
        // IsReplay is "0" when either status label currently contains "Đang" and "1" otherwise, so
        // it follows whatever phase text was last painted by setBkLive, countDownLive or
        // finishLive.
        if (tvStatus1.getText().toString().contains("Đang") || tvStatus2.getText().toString().contains("Đang")) {
            status = "0";
        }

        Intent intent = new Intent(AcDetailLiveClass.this, UnityPlayerActivity.class);
        intent.putExtra("IsReplay", status);
        intent.putExtra("idTopicLive", liveClassItemNew.getId());
        intent.putExtra("username", Preferences.getIntance(AcDetailLiveClass.this).getString("username"));
        intent.putExtra("avatar", avatar);
        intent.putExtra("token", Preferences.getIntance(AcDetailLiveClass.this).getString("com.rallefen.app.english.kid.token"));
        startActivity(intent);
        // The detail screen closes after launching the Unity activity, so it is not left beneath
        // it in the back stack.
        finish();
    }

    /**
     * Returns hour and minute from a date-and-time string: when the part after the first space is
     * "19:30:00" it yields "19:30". Input without a space or a colon in that part throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getTime(String strTime){
        String[] strings = strTime.split(" ");
        String[] strings1 = strings[1].split(":");
        return strings1[0]+":"+strings1[1];
    }

    /**
     * Parses in the device's default time zone, since the SimpleDateFormat is built without one;
     * on ParseException it returns 0, which every comparison in setBkLive treats as long past.
     */
    private long convertTimeToEpoc(String strTime){
        long epoc = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            epoc = simpleDateFormat.parse(strTime).getTime();
        } catch (ParseException e) {
        }
        return epoc;
    }

    /**
     * Counts down to the first session start and writes mm:ss to tvCountDown each second; minutes
     * are taken modulo 60, which is enough since setBkLive starts it at most ten minutes ahead. At
     * zero the text switches to the living message, while the phase colors are left to cdt.
     */
    private void countDownLive1(final long currentTime, final long timeStart1){
        cdt1 = new CountDownTimer(timeStart1 - currentTime, 1000) {

            public void onTick(long millisUntilFinished) {
                final long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                final long seconds = (millisUntilFinished / 1000) % 60;
                String strMin = minutes + "";
                String strSec = seconds + "";
                if (minutes < 10){
                    strMin = "0"+strMin;
                }
                if (seconds < 10){
                    strSec = "0"+strSec;
                }
                tvCountDown.setText("Lớp live class bắt đầu sau: " + strMin + ":" + strSec);
            }

            public void onFinish() {
                tvCountDown.setText(R.string.text_living);
            }
        }.start();
    }

    /**
     * Same countdown as countDownLive1 but toward the second session's start, writing to the same
     * tvCountDown view.
     */
    private void countDownLive2(final long currentTime, final long timeStart2){
        cdt2 = new CountDownTimer(timeStart2 - currentTime, 1000) {

            public void onTick(long millisUntilFinished) {
                final long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                final long seconds = (millisUntilFinished / 1000) % 60;
                String strMin = minutes + "";
                String strSec = seconds + "";
                if (minutes < 10){
                    strMin = "0"+strMin;
                }
                if (seconds < 10){
                    strSec = "0"+strSec;
                }
                tvCountDown.setText("Lớp live class bắt đầu sau: " + strMin + ":" + strSec);
            }

            public void onFinish() {
                tvCountDown.setText(R.string.text_living);
            }
        }.start();
    }

    /**
     * Runs one timer until the second session ends and picks the phase on each tick from
     * millisUntilFinished, the time left until timeEnd2. With sessions 10:00 to 10:30 and 11:00 to
     * 11:30, timeEnd2 - timeEnd1 is 60 minutes and timeEnd2 - timeStart2 is 30 minutes, so a tick
     * with 45 minutes left paints the between-sessions state and one with 20 minutes left paints
     * session 2 as running.
     */
    private void countDownLive(final long currentTime, final long timeStart1, final long timeEnd1, final long timeStart2, final long timeEnd2) {
        Drawable imgWatch = getResources().getDrawable(R.drawable.watch_icon);
        Drawable imgLiving = getResources().getDrawable(R.drawable.ic_living);
        Drawable background = getResources().getDrawable(R.drawable.watch_icon);

        cdt = new CountDownTimer(timeEnd2 - currentTime, 1000) {
            // While the first session has not yet begun no branch matches, so the pending look
            // painted by setBkLive stays until session 1 starts.
            public void onTick(long millisUntilFinished) {
                // Uses the currentTime captured when the timer was created. This branch therefore
                // applies only if the screen was opened before session 1 began. It then holds
                // until session 1 ends, after which the branches below take over.
                if (timeStart1 > currentTime && timeEnd2 - timeStart1 >= millisUntilFinished
                        && millisUntilFinished > (timeEnd2 - timeEnd1)){
                    tvStatus1.setTextColor(Color.RED);
                    tvStatus1.setText(R.string.text_living1);
                    tvStatus2.setText(R.string.text_live2);
                    tvTime1.setTextColor(Color.RED);
                    imLeft1.setImageDrawable(imgLiving);
                    btGoLive.setTextColor(getResources().getColor(R.color.white));
                    btGoLive.setBackgroundTintList(getResources().getColorStateList(R.color.color_bt_living));
                    btGoLive.setText(R.string.text_button_live);
                }else if (millisUntilFinished < (timeEnd2 - timeEnd1) && (timeEnd2 - timeStart2) < millisUntilFinished){
                    tvStatus1.setText(R.string.text_lived1);
                    imLeft1.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
                    tvStatus1.setTextColor(Color.DKGRAY);
                    tvStatus2.setTextColor(getResources().getColor(R.color.color_live_pending2));
                    tvTime1.setTextColor(Color.DKGRAY);
                    tvTime2.setTextColor(getResources().getColor(R.color.color_live_pending2));
                    imLeft2.setImageDrawable(imgWatch);
                }else if ((timeEnd2 - timeStart2) >= millisUntilFinished){
                    tvStatus1.setTextColor(Color.DKGRAY);
                    tvStatus2.setTextColor(Color.RED);
                    imLeft1.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
                    tvTime2.setTextColor(Color.RED);
                    tvTime1.setTextColor(Color.DKGRAY);
                    imLeft2.setImageDrawable(imgLiving);
                    tvStatus1.setText(R.string.text_lived1);
                    tvStatus2.setText(R.string.text_living2);
                    btGoLive.setTextColor(getResources().getColor(R.color.white));
                    btGoLive.setBackgroundTintList(getResources().getColorStateList(R.color.color_bt_living));
                    btGoLive.setText(R.string.text_button_live);
                }
            }

            // When the second session ends the countdown text changes to the stop message and
            // finishLive repaints the ended state.
            public void onFinish() {
                tvCountDown.setText(R.string.text_live_stop);
                finishLive();
            }
        }.start();
    }

    /**
     * Ended state: hides the second session row, the live icon and the note, shows the ended label
     * on the first row and makes the button text white, so a later tap passes the click handler's
     * first check.
     */
    private void finishLive(){
        Drawable imgWatch = getResources().getDrawable(R.drawable.watch_icon);
        tvStatus1.setTextColor(getResources().getColor(R.color.color_live_pending2));
        ivLive.setVisibility(View.GONE);
        imLeft1.setImageDrawable(imgWatch);
        imLeft1.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
        tvTime2.setVisibility(View.GONE);
        tvStatus1.setText(R.string.text_lived);
        tvStatus2.setVisibility(View.GONE);
        tvTime1.setVisibility(View.GONE);
        imLeft2.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        btGoLive.setTextColor(getResources().getColor(R.color.white));
        btGoLive.setText(R.string.text_button_lived);
        btGoLive.setBackgroundTintList(getResources().getColorStateList(R.color.color_bt_living));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_RECORD_AUDIO:
                // Only the first grant result is read; an empty array, as delivered when the
                // request is interrupted, counts as denied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    goLiveClass();
                } else {
                    trackEvent(ConstantEvents.LOG_PER_RECORD,
                            ConstantEvents.LOG_CANCEL_RECORD);
                    for (String permission : permissions) {
                        boolean showRationale = false;
                        // Below M showRationale stays false, so the settings dialog is the path
                        // taken there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showRationale = shouldShowRequestPermissionRationale( permission );
                        }
                        System.out.println("show rationale: " + showRationale);
                        // No rationale after a denial means the system will not prompt again, so
                        // the dialog sends the user to the app's settings page, whose return is
                        // handled in onActivityResult.
                        if ( ! showRationale) {
                            try {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(false);
                                builder.setTitle("THÔNG BÁO").setMessage(
                                        "Các bài tập đọc và phát âm Tiếng Anh sẽ không hoạt động nếu không có quyền ghi âm " +
                                                "của máy. Các con hãy vào cài đặt và cấp quyền ghi âm nhé!"
                                ).setPositiveButton(
                                        "Cho phép quyền ghi âm",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(
                                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(),
                                                        null);
                                                intent.setData(uri);
                                                startActivityForResult(intent,
                                                        REQUEST_PERMISSION_SETTING);
                                                builder.setCancelable(true);
                                            }
                                        });
                                builder.create().show();
                            } catch (WindowManager.BadTokenException e) {
                                // the activity window may already be gone
                            }
                        } else {
                            // When a rationale may still be shown, checkPermission is called again
                            // on M and later, and its boolean result is not used here.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                checkPermission();
                            }else{
                                goLiveClass();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("vào on resour bên frag");
        // Runs for any request code, including REQUEST_PERMISSION_SETTING after the settings page
        // closes; on M and later the class opens only if checkPermission now returns true, and
        // below M it opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkPermission()){
                    goLiveClass();
                }
            }else{
                goLiveClass();
            }
    }
}
