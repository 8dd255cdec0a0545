/*
 * Array adapter base that logs the concrete subclass name on construction. It passes 0 as the text
 * view id, so the default ArrayAdapter view treats the whole row as a TextView.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class BaseAdapter extends ArrayAdapter<Object> {

    public BaseAdapter(@NonNull Context context, int resource, @NonNull List<Object> objects) {
        super(context, resource, 0, objects);
        Log.i("RALLEFEN_ADAPTER_INFO", this.getClass().getCanonicalName());
    }
}
