/*
 * Lets the user view and edit the cached profile, change the avatar, and link an email address.
 * initView finds the widgets, starts the tvZalo and tvGmail connection checks and shows a medal
 * for the current course level. loadData then fills the form from the profile in DataSingleton,
 * binds the update button and asks the server for the VIP status. The update button checks the
 * fields, posts them, and passes the reply to UpdateProfileCallback, which writes accepted values
 * back into the shared profile. The avatar goes through checkPermission, a picker chooser, a size
 * check in onActivityResult and a multipart upload.
 */
package com.rallefen.app.english.kid.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.UserInfo;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.FileWithUri;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the profile edit screen. loadData uses the views that initView looks up, so it
 * has to run after initView.
 */
public class FragmentChangeProfile extends BaseMainFragment {

    private Spinner spinChildGender;
    private Spinner spinParentGender;
    private EditText editParentName;
    private EditText editPhone;

    private EditText editAddress;
    private EditText editName;
    private EditText editSchool;
    private TextView txtBirthday;
    private Button btnUpdate;
    private TextView txtName, txtSchool, tvZalo, tvGmail;
    private ImageView imgAvatar, imgMedal;
    private TextView txtPoint;

    /**
     * Request codes that route the picker result to onActivityResult and the permission reply to
     * onRequestPermissionsResult. The two values must stay different.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 2;
    public static final String PROFILE = "profile";
    private boolean checkZalo = false;
    /**
     * Set by the checkconnectemail reply: false when resultCode is 1, true for any other code. It
     * stays false until that reply arrives, so an early tap on tvGmail opens the dialog without
     * the body text.
     */
    private boolean checkGmail = false;

    @Override
    public int getResourceId() {
        return R.layout.fragment_change_profile;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * On every detach, including after a failed or abandoned edit, the main activity is asked to
     * reload its profile fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getMainActivity().reloadProfileFragment();
    }


    /**
     * Reads the stored username once and passes it to both connection checks, whose callbacks
     * later set the tvZalo and tvGmail labels. It also wires the click handlers for the birthday,
     * avatar and link labels.
     */
    @Override
    public void initView() {
        spinChildGender = findView(R.id.spin_child_gender);
        spinParentGender = findView(R.id.spin_parent_gender);
        editParentName = findView(R.id.edit_parent_name);
        editPhone = findView(R.id.edit_phone);
        editAddress = findView(R.id.edit_address);
        editName = findView(R.id.edit_name);
        editSchool = findView(R.id.edit_school);
        txtBirthday = findView(R.id.txt_birthday);
        btnUpdate = findView(R.id.btn_update);
        txtName = findView(R.id.txt_name);
        txtSchool = findView(R.id.txt_school);
        tvZalo = findView(R.id.tv_zalo);
        tvGmail = findView(R.id.tv_gmail);

        // The username comes from Preferences rather than the cached profile, so the checks still
        // run when DataSingleton holds no profile.
        String username = Preferences.getIntance(getActivity()).getString("username");
        checkZaloConnect(username);
        checkGmailConnect(username);

        // OR-ing in the underline flag keeps any paint flags the view already has.
        tvZalo.setPaintFlags(tvZalo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvGmail.setPaintFlags(tvGmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The whole connection flow is left to the hosting activity, so this cast needs the
        // fragment to be hosted by a BaseActivity.
        tvZalo.setOnClickListener(view -> {
            ((BaseActivity) getActivity()).connectZalo();
        });
        // Both branches open the same dialog. checkGmail only decides whether the dialog carries
        // the body_gmail text, because an empty message hides the body view.
        tvGmail.setOnClickListener(view -> {
            if (checkGmail) {
                UserProfile profile = DataSingleton.getInstance().getUserProfile();
                showJoinGmailDialog(getActivity(), getActivity().getResources().getString(R.string.body_gmail), profile.getUserName(),
                        null);
            } else {
                UserProfile profile = DataSingleton.getInstance().getUserProfile();
                showJoinGmailDialog(getActivity(), "", profile.getUserName(),
                        null);
            }

        });

        imgAvatar = findView(R.id.img_avatar);
        imgMedal = findView(R.id.img_medal);
        txtPoint = findView(R.id.txt_point);
        // The picker opens on today's date and setMaxDate stops it from going past now. The month
        // is zero-based both in the picker and in Calendar, so it passes straight through. The
        // result is written as dd/MM/yyyy, e.g. 5 March 2015 becomes 05/03/2015, which is the
        // format the update button parses.
        txtBirthday.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(), R.style.AppTheme_Dialog,
                    (datePicker, year, month, dayOfMonth) -> {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        txtBirthday.setText(simpleDateFormat.format(calendar.getTime()));
                    }, Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });
        // Both spinners use the gender_option array but get their own adapters. Position 0 stands
        // for gender code 1 and any other position for code 0, both in loadData and in the update
        // handler.
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getMainActivity(),
                R.array.gender_option, R.layout.spinner_textview);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinChildGender.setAdapter(adapterGender);

        ArrayAdapter<CharSequence> adapterParentGender = ArrayAdapter.createFromResource(getMainActivity(),
                R.array.gender_option, R.layout.spinner_textview);
        adapterParentGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinParentGender.setAdapter(adapterParentGender);
        // The picker opens at once only if permission is already held. Otherwise checkPermission
        // asks for it, and onRequestPermissionsResult opens the picker when it is granted.
        imgAvatar.setOnClickListener(view -> {
            if (checkPermission()) {
                chooseImageFormGallery();
            }
        });

        // The current course is used both as the key into getCoursePoints and, parsed as an int,
        // as the course id for the rank lookup. It must be numeric; without an entry in that map
        // no medal is shown.
        UserProfile profile = DataSingleton.getInstance().getUserProfile();
        if (profile != null && profile.getCoursePoints().get(profile.getCurrentCourse()) != null) {
            String course = profile.getCurrentCourse();
            int vocabLevel = profile.getCoursePoints().get(course).getLevel();
            int courseID = Integer.parseInt(profile.getCurrentCourse());
            // For example, a current course of "3" with level 2 looks up the rank for course 3 at
            // level 2. If no rank is found, imgMedal is left unchanged.
            Rank rank = DataSingleton.getInstance().getListRankByLevel(courseID, vocabLevel);
            if (rank != null) {
                Picasso.with(getMainActivity()).load(Util.getImageUrl(rank.getImage())).into(imgMedal);
            }
        }

    }

    /**
     * Acts only on a successful photo pick that returns data. It measures the picked image and
     * rejects sizes outside 1 byte to 6 MiB. It then uploads the image as the avatar part, and on
     * success updates both the cached avatar and imgAvatar. Any exception before the request is
     * only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri imageUri = data.getData();
                if (imageUri == null) return;

                // Starts at 0, so a measurement that fails before counting anything lands in the
                // too-small rejection below.
                long imageSize = 0;

                // Content URIs are measured by reading the stream to its end; file URIs by
                // File.length(). Any other scheme keeps size 0 and is rejected below.
                String scheme = imageUri.getScheme();
                System.out.println("Scheme type " + scheme);
                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    // try-with-resources closes the stream. An exception partway through the read
                    // keeps the bytes counted so far and only prints the stack trace.
                    try (InputStream ins = getMainActivity().getContentResolver().openInputStream(imageUri)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = ins.read(buffer)) != -1) {
                            imageSize += read;
                        }

                        System.out.println("File size in bytes" + imageSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    String path = imageUri.getPath();

                    try {
                        File file = new File(path);
                        imageSize = file.length();
                        System.out.println("File size in bytes" + imageSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // An empty image and an oversized one get the same image_size_warning. 1024 * 1024
                // * 6 is 6,291,456 bytes, so 6,291,456 passes and 6,291,457 is refused.
                if (imageSize <= 0) {
                    getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.image_size_warning), null);
                    return;
                } else if (imageSize > 1024 * 1024 * 6) { // maximum 6M
                    getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.image_size_warning), null);
                    return;
                }

                // Wraps the picked URI so MyHttpClient can send it as a file part. The map key
                // "avatar" below names that part.
                FileWithUri avatarFile = new FileWithUri();
                avatarFile.setFileName("avatar");
                avatarFile.setUri(imageUri);
                System.out.println("avatar file in ra: " + avatarFile);
                // The username and token are read from Preferences and formatted into the query
                // string of the upload address.
                final String url = String.format("%s?username=%s&token=%s", "https://api.kidsapp.example/service/user/uploads/avatarapp",
                        Preferences.getIntance(getMainActivity()).getString("username"),
                        Preferences.getIntance(getMainActivity()).getString("com.rallefen.app.english.kid.token"));

                HashMap<String, FileWithUri> data1 = new HashMap<>();
                final String key = "avatar";
                data1.put(key, avatarFile);
                // The params argument is null. The only payload is the files map with its single
                // avatar entry.
                MyHttpClient.getInstance().makePostRequest(getMainActivity(), url, null, null, data1, true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            System.out.println("json thay ảnh: " + json);
                            // For this upload, resultCode 1 means success. The checkvip and
                            // user/update replies treat 0 as success instead.
                            if (json.getInt("resultCode") == 1) {
                                String url = json.getString("url");
                                // The cached profile is updated only when it has an info object.
                                // imgAvatar is reloaded from the returned url in either case.
                                if (DataSingleton.getInstance().getUserProfile().getInfo() != null) {
                                    DataSingleton.getInstance().getUserProfile().getInfo().setAvatar(url);
                                }

                                Picasso.with(getMainActivity()).load(url).fit().centerCrop()
                                        .placeholder(R.drawable.loading_image).fit().centerCrop().into(imgAvatar);
                                getMainActivity().showMessageDialog("Thay đổi ảnh đại diện thành công", null);
                            } else {
                                getMainActivity().showErrorDialog(json.getString("message"), null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that fails to parse, or lacks resultCode or url, shows an
                            // error dialog with a null message.
                            getMainActivity().showErrorDialog(null, null);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first grant result is checked, which matches the single permission that
     * checkPermission requests. A denial or an empty result array shows a fixed error message
     * instead of opening the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                chooseImageFormGallery();
            } else {
                getMainActivity().showErrorDialog("Bạn cần cấp quyền truy cập để sử dụng chức năng này", null);
            }
        }
    }

    /**
     * Builds a chooser around an ACTION_GET_CONTENT intent for images and adds an ACTION_PICK on
     * the external images store as an extra entry. Whichever the user picks returns through
     * REQUEST_CODE_CHOOSE_PHOTO.
     */
    private void chooseImageFormGallery() {
        Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentGallery.setType("image/*");

        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPick.setType("image/*");

        Intent chooser = Intent.createChooser(intentGallery, "Chọn ảnh");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentPick});
        startActivityForResult(chooser, REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Returns true when the picker may open now: always below API 23, and otherwise only when
     * WRITE_EXTERNAL_STORAGE is already granted. If it is not granted, it shows an error when the
     * platform says a rationale is due, or starts the permission request otherwise. It returns
     * false in both of those cases.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0
            if (ContextCompat.checkSelfPermission(getMainActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getMainActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    getMainActivity().showErrorDialog("Bạn cần cấp quyền truy cập để sử dụng chức năng này", null);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_REQUEST_PERMISSION);
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Fills the header and form from the cached profile, binds the update handler and starts the
     * VIP lookup. Nothing is bound when the profile or its info is null. An exception anywhere in
     * the block is shown as an error dialog with its message.
     */
    @Override
    public void loadData() {

        try {
            UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
            if (userProfile != null) {
                UserInfo userInfo = userProfile.getInfo();
                if (userInfo != null) {
                    Picasso.with(getMainActivity()).load(Util.getImageUrl(userInfo.getAvatar())).fit().centerCrop()
                            .placeholder(R.drawable.loading_image).fit().centerCrop().into(imgAvatar);
                    // Provisional text. A successful checkvip reply below overwrites txtPoint.
                    txtPoint.setText(userProfile.getCoinText());


                    txtName.setText(userProfile.getDisplayName());

                    // txtSchool shows the address, while editSchool is filled from the school
                    // field.
                    txtSchool.setText(userInfo.getAddress());

                    editParentName.setText(userInfo.getParentName());
                    editPhone.setText(userInfo.getPhone());
                    editAddress.setText(userInfo.getAddress());
                    editName.setText(userInfo.getFirstName());
                    editSchool.setText(userInfo.getSchool());
                    try {
                        // The birthday is stored as epoch milliseconds in a string. A missing or
                        // non-numeric value throws and leaves txtBirthday as it was.
                        txtBirthday.setText(getDate(Long.parseLong(userInfo.getBirthday())));
                    } catch (Exception e) {

                    }

                    // Gender code "1" selects position 0. Any other code, including "0", selects
                    // position 1.
                    if (userInfo.getGender().equals("1")) {
                        spinChildGender.setSelection(0);
                    } else {
                        spinChildGender.setSelection(1);
                    }

                    if (userInfo.getParentGender().equals("1")) {
                        spinParentGender.setSelection(0);
                    } else {
                        spinParentGender.setSelection(1);
                    }

                    // The fields are read when the button is clicked, not when it is bound, so
                    // edits made after loadData are the ones sent.
                    btnUpdate.setOnClickListener(view -> {
                        getMainActivity().hideKeyboard();

                        final String parentName = editParentName.getText().toString();
                        final String address = editAddress.getText().toString();
                        final String phone = editPhone.getText().toString();
                        final String name = editName.getText().toString();
                        // Stays empty when txtBirthday does not parse as dd/MM/yyyy, for example
                        // before any date is set. In that case UpdateProfileCallback keeps the
                        // cached birthday. For example, "05/03/2015" becomes "20150305".
                        String birthday = "";
                        try {
                            SimpleDateFormat birthDayFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date myBirthday = birthDayFormat.parse(txtBirthday.getText().toString());
                            SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd");
                            birthday = newFormat.format(myBirthday);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        final String school = editSchool.getText().toString();
                        final String parentGender;
                        final String gender;
                        if (spinParentGender.getSelectedItemPosition() == 0) {
                            parentGender = "1";
                        } else {
                            parentGender = "0";
                        }
                        if (spinChildGender.getSelectedItemPosition() == 0) {
                            gender = "1";
                        } else {
                            gender = "0";
                        }

                        // Each length check applies only to non-empty text, so blank fields pass
                        // and are still sent. The first check that fails shows its warning and
                        // stops before the request. For example, a 5-character child name is
                        // refused, while 6 to 100 characters are accepted.
                        if (parentName.length() > 0) {
                            if (parentName.length() < 2) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.parent_name_short_warning), null);
                                return;
                            } else if (parentName.length() > 100) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.parent_name_long_warning), null);
                                return;
                            }
                        }

                        if (name.length() > 0) {
                            if (name.length() < 6) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.user_name_short_warning), null);
                                return;
                            } else if (name.length() > 100) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.user_name_long_warning), null);
                                return;
                            }
                        }

                        if (address.length() > 0) {
                            if (address.length() > 200) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.address_long_warning), null);
                                return;
                            }
                        }

                        if (school.length() > 0) {
                            if (school.length() > 200) {
                                getMainActivity().showErrorDialog(getMainActivity().getResources().getString(R.string.school_long_warning), null);
                                return;
                            }
                        }

                        if (phone.length() > 0) {
                            // Accepts a group of 3 or 4 digits, optionally in parentheses, then
                            // groups of 3 and 4 digits, each optionally preceded by one '-', '.'
                            // or space. So "090 123 4567" and "(0901)1234567" match, but a number
                            // with a leading '+' does not.
                            String phonePattern = "^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$";
                            if (!phone.matches(phonePattern)) {
                                getMainActivity().showMessageDialog(getMainActivity().getResources().getString(R.string.phone_wrong_warning), null);
                                return;
                            }
                        }

                        // Every field is sent, empty ones included. The callback gets the same
                        // values so it can copy the accepted ones into the cached profile.
                        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                                "https://api.kidsapp.example/service/user/update",
                                new ApiParamsBuilder()
                                        .add("parentname", parentName)
                                        .add("address", address)
                                        .add("firstname", name)
                                        .add("birthday", birthday)
                                        .add("parentgender", parentGender)
                                        .add("gender", gender)
                                        .add("phone", phone)
                                        .add("school", school)
                                        .build(),
                                null, null,
                                true, new UpdateProfileCallback(this, parentName, address, phone, parentGender,
                                        name, birthday, school, gender));
                    });

                    // Runs on each loadData that finds profile info, separately from the update
                    // button. Here resultCode 0 means the lookup succeeded.
                    MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidsapp.example/service/user/checkvip", new ApiParamsBuilder()
                                    .add("username", DataSingleton.getInstance().getUserProfile().getUserName())
                                    .build(),
                            null, null, false, new MyHttpClient.RequestCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.getInt("resultCode") == 0) {
                                            int dayVip = json.getInt("dayVip");
                                            // A dayVip of 1000 or more is shown as a fixed text
                                            // instead of a day count. For example, 999 still goes
                                            // through getCoinText, but 1000 does not.
                                            if (dayVip >= 1000) {
                                                txtPoint.setText("Tài khoản trọn đời");
                                            } else {
                                                txtPoint.setText(userProfile.getCoinText(dayVip));
                                            }
                                        } else {
                                            getMainActivity().showErrorDialog(json.getString("message"), null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }
            }
        } catch (Exception e) {
            getMainActivity().showErrorDialog(e.getMessage(), null);
        }

        // This call sits outside the try, so the screen name is logged even when loading threw.
        logScreenName("FragmentChangeProfile", "man_hinh_thayDoiThongTinCaNhan");
    }

    @Override
    public void init() {
        getMainActivity().showStatusBar();
        getMainActivity().hideActionBar();
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy in the device time zone. It reads the form that
     * getDateStamp writes into the cache.
     */
    private String getDate(long l) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            java.util.Date time = new java.util.Date(l);
            return dateFormat.format(time);
        } catch (Exception e) {
            return "";
        }
    }

    // Converts a yyyyMMdd date into epoch milliseconds as a string
    final String getDateStamp(String s) {
        // Package-private so UpdateProfileCallback can call it. Input that cannot be parsed gives
        // "0" instead of throwing. For example, "20150305" gives midnight of 5 March 2015 in the
        // device time zone.
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            java.util.Date date = dateFormat.parse(s);
            return String.valueOf(date.getTime());
        } catch (Exception e) {
            return "0";
        }

    }

    /**
     * A resultCode of 1 means the account is not linked yet, so the label shows connect_to_zalo.
     * Any other code shows connected_zalo.
     */
    private void checkZaloConnect(String username) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.kidsapp.example/service/checkconnectzalo",
                new ApiParamsBuilder()
                        .add("username", username)
                        .build(),
                null, null,
                true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("kết quả zalo: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // resultCode is read as a string and then parsed, so both a numeric
                            // code and a numeric string code work. A non-numeric value lands in
                            // the catch and leaves the label unchanged.
                            if (Integer.parseInt(jsonObject.getString("resultCode")) == 1) {
                                tvZalo.setText(getActivity().getResources().getString(R.string.connect_to_zalo));
                            } else {
                                tvZalo.setText(getActivity().getResources().getString(R.string.connected_zalo));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void checkGmailConnect(String username) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.kidsapp.example/service/checkconnectemail",
                new ApiParamsBuilder()
                        .add("username", username)
                        .build(),
                null, null,
                true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("kết quả gmail: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Stores the linked state for the tvGmail click handler before the
                            // label is set. resultCode 1 means not linked.
                            checkGmail = Integer.parseInt(jsonObject.getString("resultCode")) != 1;
                            if (!checkGmail) {
                                tvGmail.setText(getActivity().getResources().getString(R.string.connect_to_gmail));
                            } else {
                                tvGmail.setText(getActivity().getResources().getString(R.string.connected_gmail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a dialog with an email field that the back button cannot cancel. The send button posts
     * the address through updateEmail but leaves the dialog open, and only btn_ignore dismisses
     * it. An empty message hides the body text.
     */
    public void showJoinGmailDialog(Activity mContext, String message, String username,
                                    final View.OnClickListener listener) {
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View alertDialogView = layoutInflater.inflate(R.layout.add_gmail_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.Theme_Dialog);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setView(alertDialogView);
        alertDialog.setCancelable(false);

        TextView gmailTitle = alertDialogView.findViewById(R.id.gmail_title);
        EditText edGmail = alertDialogView.findViewById(R.id.ed_gmail);
        TextView tvMessage = alertDialogView.findViewById(R.id.gmail_body);

        if (message.length() > 0) {
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        AppCompatButton btnJoin = alertDialogView.findViewById(R.id.btn_send);
        btnJoin.setOnClickListener(view -> {
            // The email is only sent when the dialog's context is a BaseActivity. Any other
            // context makes the send button do nothing.
            if (mContext instanceof BaseActivity) {
                updateEmail(username, edGmail.getText().toString());
            }
        });

        alertDialogView.findViewById(R.id.btn_ignore).setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Posts the username and email to the same update endpoint as the profile form. It then toasts
     * the server's message whatever the resultCode, without changing the cached profile.
     */
    public void updateEmail(String username, String email) {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.kidsapp.example/service/user/update",
                new ApiParamsBuilder()
                        .add("username", username)
                        .add("email", email)
                        .build(),
                null, null,
                true, new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Toast.makeText(getMainActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            System.out.println("kết quả cập nhật gmail: " + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
