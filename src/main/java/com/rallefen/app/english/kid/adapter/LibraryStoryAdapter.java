/*
 * Lists stories by name only, using the shared library row layout with both the image and the
 * duration field hidden. The constructor keeps a copy of the given Sentences list, and getView
 * reads rows from it. Child views are looked up once per inflated row and cached in a ViewHolder
 * held in the row's tag.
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
import com.rallefen.app.english.kid.entity.Sentences;

import java.util.ArrayList;
import java.util.List;

public class LibraryStoryAdapter extends ArrayAdapter<Sentences> {

    private MainActivity mainActivity;
    private ArrayList<Sentences> stories;

    public LibraryStoryAdapter(MainActivity mainActivity, int resource, List<Sentences> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        stories = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and their views cached in a holder; recycled rows reuse the holder
        // from their tag.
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
        final Sentences story = stories.get(position);
        // Stories have no picture, so the image view is hidden and no image request is made.
        viewHolder.img.setVisibility(View.GONE);
        viewHolder.txtDuration.setVisibility(View.GONE);
        viewHolder.txtTitle.setText(story.getName());
        return convertView;
    }

    /**
     * Holds the same three views as the other library rows even though only the title is shown
     * here.
     */
    private class ViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtDuration;
    }
}
