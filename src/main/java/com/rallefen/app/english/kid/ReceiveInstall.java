/*
 * Defines a broadcast receiver whose onReceive returns at once, reading neither argument.
 */
package com.rallefen.app.english.kid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveInstall extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
