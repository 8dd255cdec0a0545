/*
 * Binds upcoming live class items to RecyclerView rows that show the title, a publish time
 * relative to now from Util.getRelativeTime, and an image loaded by Picasso. The constructor
 * copies the given list and stores the callback. Each ViewHolder looks up its child views once at
 * creation so that binding only sets their values.
 */
package com.rallefen.app.english.kid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.LiveClassItem;
import com.rallefen.app.english.kid.interfaces.OnInteractVideo;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LiveClassNextScheduleAdapter extends RecyclerView.Adapter<LiveClassNextScheduleAdapter.ViewHolder> {

    private OnInteractVideo onInteractVideo;
    private MainActivity mainActivity;
    /**
     * Copy of the list taken at construction; the caller's later changes do not reach it.
     */
    private ArrayList<LiveClassItem> items;

    public LiveClassNextScheduleAdapter(MainActivity mainActivity, List<LiveClassItem> objects, OnInteractVideo onInteractVideo) {
        this.mainActivity = mainActivity;
        items = new ArrayList<>(objects);
        this.onInteractVideo = onInteractVideo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // row itself.
        View viewItem = LayoutInflater.from(mainActivity).inflate(R.layout.item_liveclass_next, parent, false);
        return new ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // The item is found through the holder's adapter position rather than the position
        // argument.
        final LiveClassItem item = items.get(viewHolder.getAdapterPosition());
        viewHolder.txtTitle.setText(item.getName());
        viewHolder.txtPublishedTime.setText(Util.getRelativeTime(item.getPublishTime()));
        // fit() with centerInside() scales the image down to fit entirely within the view while
        // keeping its aspect ratio.
        Picasso.with(mainActivity).load(Util.getImageUrl(item.getImage()))
                .fit()
                .centerInside()
                .into(viewHolder.videoAvatar);
        viewHolder.viewItem.setClickable(true);
        viewHolder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is always created in the constructor, so the null check here falls back to zero
        // only as a guard.
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the row's views; notifySetting is looked up here along with the others.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View viewItem;
        TextView txtTitle;
        TextView txtPublishedTime;
        ImageView videoAvatar;
        ImageView notifySetting;

        public ViewHolder(View itemView) {
            super(itemView);
            viewItem = itemView;
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            txtPublishedTime = (TextView) itemView.findViewById(R.id.published_time);
            videoAvatar = (ImageView) itemView.findViewById(R.id.video_avatar);
            notifySetting = (ImageView) itemView.findViewById(R.id.notify_setting);
        }

    }
}
