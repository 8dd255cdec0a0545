/*
 * Shows each Vocab as a grid cell with its name and image, using the item_vocab layout instead of
 * the shared library row. Picasso loads the image from the URL built by Util.getImageUrl and
 * scales it to fit the cell. The constructor copies the list, and getView reuses the cell's child
 * views through a ViewHolder kept in the view's tag.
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

import java.util.ArrayList;
import java.util.List;

public class LibraryVocabGridAdapter extends ArrayAdapter<Vocab> {

    private MainActivity mainActivity;
    /**
     * Copy of the list made at construction; getView indexes into it.
     */
    private ArrayList<Vocab> vocabs;

    public LibraryVocabGridAdapter(MainActivity mainActivity, int resource, List<Vocab> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        vocabs = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new cell is inflated and searched for its views; a recycled cell brings its
        // cached holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_vocab, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final Vocab vocab = vocabs.get(position);
        new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        // No rounding transformation is passed here, so the image is only resized by fit() to the
        // view's bounds.
        Picasso.with((mainActivity))
                .load(Util.getImageUrl(vocab.getImage()))
                .fit()
                .into(viewHolder.img);
        viewHolder.txtTitle.setText(vocab.getName());
        return convertView;
    }

    /**
     * Only two views, since the grid cell layout has no duration field.
     */
    private class ViewHolder {
        ImageView img;
        TextView txtTitle;
    }
}
