/*
 * Collects a child's name, a parent's phone and a class choice, validates the phone and posts all
 * three to a create-user service. The spinner listener keeps courseId in step with the chosen
 * label. When the reply's result code is 0 or 1, its user name, access token and exercise id start
 * a Unity activity; on code 2 the server's message is shown as a toast; unparsable JSON or missing
 * fields show an error dialog.
 */
package com.rallefen.app.english.kid.activity.aitesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.BaseActivity;
import com.rallefen.app.english.kid.entity.UserInfoAI;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AITestingInputInfoActivity extends BaseActivity {

    /**
     * Parallel to classValuesPath: the label at an index maps to the course id at the same index,
     * so both arrays must keep the same length and order.
     */
    private static final String[] classLabelsPath = {"Mẫu giáo","Lớp 1","Lớp 2","Lớp 3","Lớp 4","Lớp 5","Khác"};
    private static final Integer[] classValuesPath = { 12,13,14,1,2,3,99};
    /**
     * Matches classValuesPath[0], the first spinner entry, and is used if no selection callback
     * has fired yet.
     */
    private int courseId = 12 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aitesting_input);
        initSpinner();
    }

    void initSpinner(){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, classLabelsPath);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        getSpinnerClassName().setAdapter(arrayAdapter);
        getSpinnerClassName().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: picking "Lớp 3" at position 3 sets courseId to 3.
                courseId = classValuesPath[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    public void createUserAI(View view) {
        String phone = getParentPhone().getText().toString();
        String pupilName = getChildName().getText().toString();

        // The empty phone gets its own warning before the pattern check; the child's name is not
        // checked and may be sent empty.
        if (phone.equals("")){
            showMessageDialog(getResources().getString(R.string.phone_empty_warning), null);
            return;
            }
        // Accepts digit groups of 3 or 4, then 3, then 4, with optional parentheses round the
        // first group and one optional dash, dot or space between groups; for example "(091)
        // 234-5678" passes, "12345" fails.
        if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")){
            showMessageDialog(getResources().getString(R.string.phone_wrong_warning), null);
            return;
        }

        ApiParamsBuilder paramsBuilder = new ApiParamsBuilder()
                .add("name", pupilName)
                .add("phone", phone)
                .add("course_id", String.valueOf(courseId));
        // The callback overrides only onResponse; the parameters are sent with courseId converted
        // to a string.
        MyHttpClient.getInstance().makePostRequest(this, "https://api.learning-app.example/service/create_userai", paramsBuilder.build(), null, null, false, new MyHttpClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Codes 0 and 1 both start the test; codes other than 0, 1 and 2 produce no
                    // feedback.
                    if (jo.getInt("resultCode") == 0 || jo.getInt("resultCode") == 1) {
                        String userInfo = jo.getString("user");
                        Gson gson = new Gson();
                        // The user field holds a JSON string that Gson maps onto UserInfoAI.
                        UserInfoAI user = gson.fromJson(userInfo, UserInfoAI.class);
                        String tokenId = jo.getString("access_token");
                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch below.
                        int exerciseId = jo.getInt("exerciseid");
                        launchUnityActivity(user.getUserName(), tokenId,exerciseId);
                    }
                    else if (jo.getInt("resultCode") == 2) {
                        Toast.makeText(AITestingInputInfoActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Any parsing failure ends here, so a partial success never starts the Unity
                    // activity.
                    e.printStackTrace();
                    showErrorDialog(null, null);
                }
            }
        });

    }

    /**
     * Looks the field up anew on each call instead of caching it.
     */
    public EditText getChildName() {
        return findViewById(R.id.edtPupilName);
    }

    public EditText getParentPhone() {
        return findViewById(R.id.edtParentPhone);
    }

    public Spinner getSpinnerClassName() {
        return findViewById(R.id.select_class_dropdown);
    }

    /**
     * Starts the placement test in the Unity activity with the values ReceiveUserInfo names, under
     * the extra names AcDetailLiveClass uses for the live class.
     */
    public void launchUnityActivity(String userName, String tokenId, int exerciseId) {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.putExtra("username", userName);
        intent.putExtra("token", tokenId);
        // The exercise id travels as a string extra, so the receiver must read it with
        // getStringExtra.
        intent.putExtra("exerciseId", String.valueOf(exerciseId));
        startActivity(intent);
    }

    private class ReceiveUserInfo {
        String userName;
        String tokenId;
        String exerciseId;

        public ReceiveUserInfo(String userName, String tokenId, String exerciseId) {
            this.userName = userName;
            this.tokenId = tokenId;
            this.exerciseId = exerciseId;
        }
    }
}
