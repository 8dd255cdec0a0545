/*
 * Shows each Game as a row with its name and a rounded-corner image loaded by Picasso, using the
 * shared library row layout. The constructor copies the games into its own list, and getView reads
 * rows from that copy. A ViewHolder stored in the row's tag caches the child views, so
 * findViewById runs only when a row is first inflated.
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
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.utils.Util;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class LibraryGameAdapter extends ArrayAdapter<Game> {

    private MainActivity mainActivity;
    /**
     * Snapshot of the games taken in the constructor; getView reads from it, while ArrayAdapter
     * counts rows from the list passed to super.
     */
    private ArrayList<Game> games;

    public LibraryGameAdapter(MainActivity mainActivity, int resource, List<Game> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        games = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are cached in a new holder set as the tag; otherwise the cached holder is read
        // back.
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
        final Game game = games.get(position);
        // Set on every bind because a recycled row keeps whatever visibility it last had.
        viewHolder.img.setVisibility(View.VISIBLE);
        // Rounds corners by 10dp rather than cutting an oval; fit() scales the image to the
        // ImageView's bounds before this transformation is applied.
        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        Picasso.with((mainActivity))
                .load(Util.getImageUrl(game.getImage()))
                .fit()
                .transform(transformation)
                .into(viewHolder.img);
        // The duration field of the shared layout is hidden for games on every bind.
        viewHolder.txtDuration.setVisibility(View.GONE);
        viewHolder.txtTitle.setText(game.getName());
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtDuration;
    }
}
