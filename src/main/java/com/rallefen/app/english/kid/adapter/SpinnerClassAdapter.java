/*
 * Spinner adapter that shows each item's toString() in the TextView of the
 * simple_spinner_dropdown_new layout, both for the closed spinner and for its dropdown rows.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallefen.app.english.kid.R;

public class SpinnerClassAdapter extends ArrayAdapter<Object> {

    LayoutInflater layoutInflater;
    public SpinnerClassAdapter(@NonNull Context context, int textViewResourceId, @NonNull Object[] objects) {
        super(context, textViewResourceId, objects);
        // The inflater is taken once from the context and shared by both view methods.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View currentRow;
        // The closed view is inflated anew on each call and does not reuse convertView.
        currentRow = layoutInflater.inflate(R.layout.simple_spinner_dropdown_new, null, true);
        ((TextView) currentRow.findViewById(R.id.tv_item_spiner)).setText(getItem(position).toString());
        return currentRow;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows reuse convertView when one is given and only set the text again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.simple_spinner_dropdown_new, null, true);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_spiner)).setText(getItem(position).toString());
        return convertView;
    }
}
