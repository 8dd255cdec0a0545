/*
 * Shows each Lession as a song row with its name and an image rounded by 10dp, loaded by Picasso
 * from the URL that Util.getImageUrl builds. Rows use the same library layout as the other library
 * adapters, with the duration field hidden. getView reads from a copy of the list made in the
 * constructor and reuses cached child views through a ViewHolder kept in the row's tag.
 */
package com.rallefen.app.english.kid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.utils.Util;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class LibrarySongAdapter extends ArrayAdapter<Lession> {

    private MainActivity mainActivity;
    /**
     * Copy of the given list; rows are read from it by position.
     */
    private ArrayList<Lession> songs;

    public LibrarySongAdapter(MainActivity mainActivity, int resource, List<Lession> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        songs = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the views only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_library_lession, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txt_length);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final Lession lession = songs.get(position);
        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        // Reset to visible on each bind, since the row may be recycled with a different
        // visibility.
        viewHolder.img.setVisibility(View.VISIBLE);
        // fit() resizes the image to the view's size, and the transformation then rounds its
        // corners.
        Picasso.with((mainActivity))
                .load(Util.getImageUrl(lession.getImage()))
                .fit()
                .transform(transformation)
                .into(viewHolder.img);
        // Songs show no duration, so this field is hidden every time a row is bound.
        viewHolder.txtDuration.setVisibility(View.GONE);
        viewHolder.txtTitle.setText(lession.getName());
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtDuration;
    }
}
