/*
 * Shows a full-screen start screen; start opens AITestingInputInfoActivity on top of it, and
 * returnHome finishes this activity so the previous one shows again. Both ignore their View
 * argument.
 */
package com.rallefen.app.english.kid.activity.aitesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.rallefen.app.english.kid.R;

public class AITestingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aitesting);
    }

    public void start(View view) {
        Intent i = new Intent(AITestingActivity.this, AITestingInputInfoActivity.class);
        startActivity(i);
    }

    public void returnHome(View view) {
        finish();
    }

}
