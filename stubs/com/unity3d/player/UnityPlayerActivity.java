package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for outside code not served here (the activity of a Unity engine export, which comes
 * with the engine, not from a registry). A plain activity: the engine's content would render into
 * its empty view. It keeps the extras it is started with as its intent, also when started again
 * while running; subclasses may read them.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
