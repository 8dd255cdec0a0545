/*
 * Shows each marketing package content entry as one text row, at full opacity when its show value
 * is "on" and dimmed otherwise. Lookups use a private copy of the list taken at construction,
 * while the ArrayAdapter base keeps the list it was given.
 */
package com.rallefen.app.english.kid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.MarketingPackageContent;

import java.util.ArrayList;
import java.util.List;

public class MarketingPackageContentAdapter extends ArrayAdapter<MarketingPackageContent> {
    private MainActivity mainActivity;
    private ArrayList<MarketingPackageContent> contents;

    public MarketingPackageContentAdapter(MainActivity mainActivity, int resource, List<MarketingPackageContent> anims) {
        super(mainActivity, resource, anims);
        this.mainActivity = mainActivity;
        contents = new ArrayList<>(anims);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An existing row is reused as is. A new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_marketing_package_content, parent, false);
        }
        MarketingPackageContent content = contents.get(position);
        // The inflated layout's root must itself be a TextView, or this cast throws
        // ClassCastException.
        TextView txtTitle = (TextView) convertView;
        txtTitle.setText(content.getValue());
        // equals is called on getShow(), so a null show value throws. Any other value, including
        // "ON", gives alpha 0.4.
        if (content.getShow().equals("on")) {
            convertView.setAlpha(1f);
        } else convertView.setAlpha(0.4f);

        return convertView;
    }
}
