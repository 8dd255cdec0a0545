/*
 * Shows a support-contact screen in the login flow. Each of its three links hands off to another
 * app through an implicit intent: the dialer with a number filled in, a Facebook page, or an email
 * chooser. A back button defers to the login activity. The Facebook link's URI depends on whether
 * the Facebook app is installed and which version it is. loadData only logs the screen name.
 */
package com.rallefen.app.english.kid.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;

public class NoAppropriateFragment extends BaseLoginFragment {

    public static String FACEBOOK_PAGE_ID = "ExamplePage";
    public static String FACEBOOK_URL = "https://www.facebook.com/ExamplePage";

    @Override
    public void init() {

    }

    @Override
    public void initView() {
        ((TextView)findView(R.id.textview_hotline)).setOnClickListener(v->{
            dialContactPhone("0900000000");
        });
        ((TextView)findView(R.id.txt_fb)).setOnClickListener(v->{
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL(getLoginActivity());
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        });
        ((TextView)findView(R.id.txt_email)).setOnClickListener(v->{
            sendEmail("support@mail.example");
        });
        findView(R.id.btn_back).setOnClickListener(v->{
            getLoginActivity().onBackPressed();
        });
    }
    private void dialContactPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number prefilled, leaving the user to place
        // the call.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", phoneNumber, null)));
    }
    /**
     * Chooses the URI by probing the package manager. If the Facebook app package is absent,
     * getPackageInfo throws NameNotFoundException and the plain web URL is returned. A versionCode
     * at or above 3002850 gets the facewebmodal link wrapping FACEBOOK_URL, and any lower version
     * gets the page link built from FACEBOOK_PAGE_ID.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }
    private void sendEmail(String emailId){
        // A mailto URI with ACTION_SENDTO limits the targets to email handlers, and the chooser
        // lets the user pick one under the given title.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",emailId, null));
        startActivity(Intent.createChooser(emailIntent, "Hỗ trợ ứng dụng example"));
    }

    @Override
    public void loadData() {
        logScreenName("NoAppropriateFragment","man_hinh_thongTinHoTro");
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_no_appropriate;
    }
}
