/*
 * Shows each Vocab as a list row in the shared library layout, with its name and an image rounded
 * by 10dp. The image URL comes from Util.getImageUrl and is loaded by Picasso. The constructor
 * copies the given list, and getView reads rows from that copy and reuses child views cached in a
 * ViewHolder stored in the row's tag.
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
import com.rallefen.app.english.kid.entity.Vocab;
import com.rallefen.app.english.kid.utils.Util;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class LibraryVocabListAdapter extends ArrayAdapter<Vocab> {

    private MainActivity mainActivity;
    /**
     * Snapshot of the given list that getView reads by position.
     */
    private ArrayList<Vocab> vocabs;

    public LibraryVocabListAdapter(MainActivity mainActivity, int resource, List<Vocab> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        vocabs = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On first use a row is inflated and its three views cached; afterwards the holder is
        // taken from the tag.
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
        final Vocab vocab = vocabs.get(position);
        // Builds a rounded-rectangle transformation: 10dp corners, not oval.
        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        // fit() scales the image to the ImageView before the corners are rounded.
        Picasso.with((mainActivity))
                .load(Util.getImageUrl(vocab.getImage()))
                .fit()
                .transform(transformation)
                .into(viewHolder.img);
        // The list layout's duration field is hidden for vocab rows on every bind.
        viewHolder.txtDuration.setVisibility(View.GONE);
        viewHolder.txtTitle.setText(vocab.getName());
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtDuration;
    }
}
