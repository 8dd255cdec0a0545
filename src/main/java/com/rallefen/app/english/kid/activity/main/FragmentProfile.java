/*
 * Shows the current user's profile screen: avatar, name, points, weekly points, address, a rank
 * badge, VIP days, star balance and a gift row. Most values come from the profile cached in
 * DataSingleton. initView binds the views and decides the gift row and rank badge once. Each
 * onResume runs loadData and getSumStar again; these fill the fields and send POST requests whose
 * callbacks update views when they answer. A new avatar goes from chooseImageFormGallery to
 * onActivityResult, which uploads the picked image's path. Storage permission for that flow is
 * handled by checkPermission and onRequestPermissionsResult.
 */
package com.rallefen.app.english.kid.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.entity.CoursePoint;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends BaseMainFragment {
    public static final String PROFILE = "profile";
    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult recognise their
     * own results: 1 is the photo chooser and 2 is the storage permission request.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 2;

    private TextView txtName;
    private TextView txtPoint;
    private TextView txtSchool;
    private TextView txtCoin;
    private ImageView imgAvatar;
    private TextView txtCurrentWeekPoint;
    private TextView txtLastWeekPoint;
    private ImageView imgRank;
    private TextView tvNumStar;

    LinearLayout llSumStar;
    LinearLayout llGift;

    /**
     * Copy of the cached profile taken in loadData. The checkvip callback reads it later to format
     * the coin text, so it must be set before that request is sent.
     */
    private UserProfile profile;

    @Override
    public int getResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected String getTitle() {
        return "Tài khoản";
    }

    @Override
    public void initView() {
        llGift = findView(R.id.ll_gift);
        llSumStar = findView(R.id.ll_sum_star);
        imgAvatar = findView(R.id.img_avatar);
        txtName = findView(R.id.txt_name);
        tvNumStar = findView(R.id.tv_num_star);
        txtCoin = findView(R.id.txt_coin);
        txtSchool = findView(R.id.txt_school);
        txtPoint = findView(R.id.txt_point);
        txtCurrentWeekPoint = findView(R.id.txt_current_week_point);
        txtLastWeekPoint = findView(R.id.txt_last_week_point);
        imgRank = findView(R.id.img_rank);

        UserProfile userProfile = DataSingleton.getInstance().getUserProfile();

        //check điều kiện hiển thị tặng quà
        if(userProfile != null){
            // Counts lessons whose rate is exactly 100. A rate of 99 does not count.
            int numCheckGift = 0;
            for(Map.Entry<String,Integer> entry : userProfile.getLessonRates() .entrySet()){
                System.out.println("búc: " + entry);
                System.out.println("búc va lưu: " + entry.getValue());
                if(entry.getValue() == 100){
                    numCheckGift++;
                }
            }

            // The gift row appears only with three or more fully rated lessons. For example, rates
            // {a:100, b:100, c:99} give a count of 2, so the row is hidden.
            if(numCheckGift <3){
                llGift.setVisibility(View.GONE);
            }else {
                llGift.setVisibility(View.VISIBLE);
            }


            //get rank
            String currentCourse = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
            // Rank badge lookup keyed by the current course. A course with no CoursePoint leaves
            // point null, so getLevel throws and the empty catch below leaves imgRank as it is.
            CoursePoint point = DataSingleton.getInstance().getUserProfile().getCoursePoints().get(currentCourse);
            try {
                int level = point.getLevel();
                // The course key must parse as an integer. A NumberFormatException is not caught
                // by the NullPointerException handler and leaves initView.
                int course = Integer.parseInt(DataSingleton.getInstance().getUserProfile().getCurrentCourse());
                // A null rank means no tier matches this course and level, and the badge is left
                // unloaded.
                Rank r = DataSingleton.getInstance().getListRankByLevel(course, level);
                if (r != null) {
                    Picasso.with(getMainActivity())
                            .load(Util.getImageUrl(r.getImage()))
                            .fit().centerInside()
                            .into(imgRank);
                }
            }catch (NullPointerException e){
            }

        }else {
            System.out.println("user profile null");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RESUME","Fragement Profile resume");
        // Both run on every resume, so returning from another screen refreshes the fields and asks
        // the server again for VIP days and star balance.
        loadData();
        getSumStar();
    }

    @Override
    public void loadData() {
        // Re-read on each call, so changes made to the cached profile elsewhere appear on the next
        // resume.
        profile = DataSingleton.getInstance().getUserProfile();
        System.out.println("profile: " + profile);
        if (profile == null) {
            // With no profile, the error dialog shows and nothing else runs, including the
            // screen-name log at the end.
            getMainActivity().showErrorDialog("Không lấy được profile.", null);
            return;
        }
        // Any exception in this block stops the remaining fields from being set and shows its
        // message in an error dialog. Causes include missing info or a non-numeric course.
        try {
            // The placeholder stays visible until Picasso finishes, and fit() scales the image to
            // the view's measured size.
            Picasso.with(getMainActivity())
                    .load(Util.getImageUrl(profile.getInfo().getAvatar()))
                    .placeholder(R.drawable.loading_image)
                    .fit().centerInside()
                    .into(imgAvatar);
           //Set Rank
            String currentCourse = DataSingleton.getInstance().getUserProfile().getCurrentCourse();
            // Same rank lookup as in initView, but with a null check, so a course with no points
            // skips the badge instead of throwing.
            CoursePoint point = DataSingleton.getInstance().getUserProfile().getCoursePoints().get(currentCourse);
            if (point != null) {
                int level = point.getLevel();
                // A non-numeric course throws here and is caught by the outer catch, which also
                // skips every field set after this point.
                int course = Integer.parseInt(currentCourse);
                Rank r = DataSingleton.getInstance().getListRankByLevel(course,level);
                if(r!=null){
                    Picasso.with(getMainActivity())
                            .load(Util.getImageUrl(r.getImage()))
                            .fit().centerInside()
                            .into(imgRank);
                }
            }



            // The name, points and weekly points come straight from the cached profile. Only the
            // coin text waits for a server answer.
            txtName.setText(profile.getDisplayName());

            txtPoint.setText(profile.getCurrentPoint());

            System.out.println("tuần hiện tại: " + profile.getCurrentWeekPoint());
            txtCurrentWeekPoint.setText(profile.getCurrentWeekPoint());
            txtLastWeekPoint.setText(profile.getLastWeekPoint());

            //Set address
            txtSchool.setText(profile.getInfo().getAddress());

            //Set gói dịch vụ
            MyHttpClient.getInstance()
                    .makePostRequest(getMainActivity(),
                            "https://api.school-app.example/service/user/checkvip",
                            new ApiParamsBuilder()
                                    .add("username", profile.getUserName()).build(),
                            null, null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            // Called with the checkvip response. A resultCode of 0 carries dayVip;
                            // any other code carries a message that is shown as an error.
                            System.out.println("rét pon: " + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("resultCode");
                                if (status == 0) {
                                    int dayVip = object.getInt("dayVip");
                                    System.out.println("DDaay vip: " + dayVip);
                                    // 1000 or more days counts as a lifetime account. For example,
                                    // dayVip 1200 shows the fixed lifetime text, while 30 is
                                    // formatted by profile.getCoinText(30).
                                    if(dayVip >= 1000){
                                        System.out.println("vao ifffffff");
                                        txtCoin.setText("Tài khoản trọn đời");
                                    }else {
                                        System.out.println("vao eooooooooo");
                                        txtCoin.setText(profile.getCoinText(dayVip));
                                    }
                                } else {
                                    getMainActivity().showErrorDialog(object.getString("message"), null);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a success response without dayVip, is only
                                // logged, and txtCoin keeps its earlier text.
                                e.printStackTrace();
                            }
                        }
                    });




        } catch (Exception e) {
            // Shows the exception's message for failures in the synchronous part above. Errors
            // inside the callback are handled by the callback's own catch.
            getMainActivity().showErrorDialog(e.getMessage(), null);
        }
        // Reached only when a profile exists, because the null case returned earlier.
        logScreenName("FragmentProfile", "man_hinh_thongTinUser");
    }

    @Override
    public void init() {
        // The profile screen hides the action bar and locks portrait. FragmentRanking.onResume
        // shows the action bar again when that screen resumes.
        getMainActivity().showStatusBar();
        getMainActivity().hideActionBar();
        getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the photo chooser is handled. Cancelled picks and other
        // request codes do nothing here.
        if ((requestCode == REQUEST_CODE_CHOOSE_PHOTO) && (resultCode == Activity.RESULT_OK)) {

            if (data != null) {

                try {

                    // The upload sends the URI's path as the filepath parameter, with any
                    // "content:/" text removed, not the image bytes. A null URI skips the upload
                    // silently.
                    final Uri uri = data.getData();
                    if (uri != null) {
                        MyHttpClient.getInstance()
                                .makePostRequest(getMainActivity(),
                                        "https://api.school-app.example/service/user/uploads/avatarapp",
                                        new ApiParamsBuilder()
                                                .add("filepath", uri.getPath().replace("content:/", "")).build(),
                                        null, null, true, new MyHttpClient.RequestCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            int status = object.getInt("errorCode");
                                            // On errorCode 0, the same local URI is decoded into a
                                            // bitmap for the avatar. The new picture therefore
                                            // appears without being fetched from the server. Note
                                            // that this endpoint uses errorCode, while the others
                                            // use resultCode.
                                            if (status == 0) {
                                                Bitmap bitmap = MediaStore.Images.Media
                                                        .getBitmap(getMainActivity().getContentResolver(), uri);
                                                imgAvatar.setImageBitmap(bitmap);
                                                getMainActivity().showMessageDialog("Thay đổi ảnh đại diện thành công", null);
                                            } else {
                                                getMainActivity().showErrorDialog(object.getString("message"), null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Any failure, including bad JSON or a bitmap that
                                            // cannot be decoded, shows the error dialog with a
                                            // null message.
                                            getMainActivity().showErrorDialog(null, null);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Exceptions thrown while building or sending the request are only logged,
                    // with no dialog.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the caller can go ahead: below Android M, or when write storage is already
     * granted. Otherwise it returns false and either shows an explanation dialog, if the system
     * says a rationale is due, or requests the permission. The answer to that request arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getMainActivity().showErrorDialog("Bạn cần cấp quyền truy cập để sử dụng chức năng này", null);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_REQUEST_PERMISSION);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            // Only the first result is read because exactly one permission is requested. Granting
            // it opens the image chooser straight away.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImageFormGallery();
            } else {
                getMainActivity().showErrorDialog("Bạn cần cấp quyền truy cập để sử dụng chức năng này", null);
            }
        }
    }

    private void chooseImageFormGallery() {
        // A GET_CONTENT intent is the chooser's main target, and a gallery PICK intent is added as
        // an extra entry. Either choice returns through REQUEST_CODE_CHOOSE_PHOTO to
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPick.setType("image/*");

        Intent intentChoose = Intent.createChooser(intent, "Chọn ảnh");
        intentChoose.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentPick});
        startActivityForResult(intentChoose, REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Sends the username stored in Preferences, not the one in the cached profile. Here resultCode
     * 1 means success, unlike checkvip, where success is 0.
     */
    private void getSumStar() {
        MyHttpClient.getInstance()
                .makePostRequest(getMainActivity(), "https://api.school-app.example/service/loyalty/getUserBalanceStarInfo", new ApiParamsBuilder()
                                .add("username", Preferences.getIntance(getMainActivity()).getString("username"))
                                .build(),
                        null, null, false, new MyHttpClient.RequestCallback() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("rét pon : " + response);
                                AlertDialog dialog = new AlertDialog.Builder(getMainActivity()).create();
                                dialog.setTitle("SỐ SAO LAGF");
                                dialog.setMessage(response);
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                try {
                                    JSONObject obj = new JSONObject(response);
                                    int status = obj.getInt("resultCode");
                                    // Success shows the star row with data.totalStarCanChangeGift.
                                    // Any other code hides it.
                                    if (status == 1) {
                                        llSumStar.setVisibility(View.VISIBLE);
                                      tvNumStar.setText(obj.getJSONObject("data").getString("totalStarCanChangeGift"));
                                    } else {
                                        llSumStar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    // Bad JSON, or a missing data field, is logged and leaves the
                                    // row's visibility unchanged.
                                    e.printStackTrace();
                                }
                            }
                        });


    }

    /**
     * Sends the cached profile's user id to the userrank service and loads the returned image into
     * imgRank. Any parsing or loading error is only logged.
     */
    private void getUserRank() {
        MyHttpClient.getInstance()
                .makePostRequest(getMainActivity(), "https://api.school-app.example/service/userrank",
                        new ApiParamsBuilder()
                                .add("userid", "" + DataSingleton.getInstance().getUserProfile().getInfo().getId())
                                .build(), null, null, false, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Picasso.with(getMainActivity())
                                    .load(Util.getImageUrl(obj.getString("image")))
                                    .fit().centerInside()
                                    .into(imgRank);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }
}
