/*
 * Handles the server's reply to the profile form. When resultCode is 0 and the cached profile has
 * info, it copies each non-empty submitted value into that info and gives the dialog a listener
 * that reloads the profile screen and goes back. The server message is shown in every parsed case,
 * but the listener is attached only on that success path. A reply that is not valid JSON shows an
 * error dialog with a null message.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.DialogInterface;

import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the values the fragment sent, so they reach the cache only after the server accepts them.
 */
class UpdateProfileCallback extends MyHttpClient.RequestCallback {
    final FragmentChangeProfile fragment;
    final String parentName;
    final String address;
    final String phone;
    final String parentGender;
    final String name;
    final String birthday;
    final String school;
    final String gender;

    UpdateProfileCallback(FragmentChangeProfile fragment, String parentName, String address, String phone, String parentGender, String name, String birthday, String school, String gender) {
        this.fragment = fragment;
        this.parentName = parentName;
        this.address = address;
        this.phone = phone;
        this.parentGender = parentGender;
        this.name = name;
        this.birthday = birthday;
        this.school = school;
        this.gender = gender;
    }

    @Override
    public void onResponse(String response) {
        try {
            System.out.println("kết quả cập nhật: " + response);
            JSONObject json = new JSONObject(response);

            DialogInterface.OnClickListener listener = null;

            // Here success is resultCode 0. If there is no info object, the message is still shown
            // but without a listener, so the screen stays open.
            if (json.getInt("resultCode") == 0) {
                if (DataSingleton.getInstance().getUserProfile().getInfo() != null) {
                    // Empty values are skipped, so a cleared field keeps its old cached value even
                    // though the server received an empty string. The gender codes are always "0"
                    // or "1", so they are always written.
                    if (parentName.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setParentName(parentName);
                    }
                    if (address.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setAddress(address);
                    }
                    if (phone.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setPhone(phone);
                    }
                    if (parentGender.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setParentGender(parentGender);
                    }
                    if (name.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setFirstName(name);
                    }
                    if (birthday.length() > 0) {
                        // Arrives as yyyyMMdd and is stored as epoch milliseconds, the form that
                        // getDate reads back in loadData. For example, "20150305" becomes the
                        // milliseconds for 5 March 2015 at local midnight.
                        DataSingleton.getInstance().getUserProfile().getInfo().setBirthday(fragment.getDateStamp(birthday));
                    }
                    if (school.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setSchool(school);
                    }
                    if (gender.length() > 0) {
                        DataSingleton.getInstance().getUserProfile().getInfo().setGender(gender);
                    }

                    // Runs when the message dialog is clicked: the profile fragment is reloaded
                    // first, then the activity goes back.
                    listener = (dialog, which) -> {
                        fragment.getMainActivity().reloadProfileFragment();
                        fragment.getMainActivity().onBackPressed();
                    };
                }
            }
            fragment.getMainActivity().showErrorDialog(json.getString("message"), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.getMainActivity().showErrorDialog(null, null);
        }
    }
}
