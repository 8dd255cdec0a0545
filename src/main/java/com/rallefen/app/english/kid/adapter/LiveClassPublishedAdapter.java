/*
 * Shows live class items in RecyclerView rows, with a title, a teacher label and a Picasso-loaded
 * image in each row. Each row's width is set to half of the x value of the Point passed in.
 * Tapping a row sends that item's id to the OnInteractVideo callback. The items are copied into a
 * private list at construction, so later changes to the caller's list do not show up here.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Point;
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

public class LiveClassPublishedAdapter extends RecyclerView.Adapter<LiveClassPublishedAdapter.ViewHolder> {
    private MainActivity mainActivity;
    private ArrayList<LiveClassItem> items;
    /**
     * Only x is read. It sets the row width on each bind.
     */
    Point point;
    private OnInteractVideo onInteractVideo;

    public LiveClassPublishedAdapter(MainActivity mainActivity, List<LiveClassItem> products, Point p, OnInteractVideo onInteractVideo) {
        this.mainActivity = mainActivity;
        // The copy is taken from the list passed in, so a null products list throws in the
        // ArrayList constructor.
        this.items = new ArrayList<>(products);
        this.point = p;
        this.onInteractVideo = onInteractVideo;
    }

    @Override
    public LiveClassPublishedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_liveclass_already_published, parent, false);
        return new LiveClassPublishedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveClassPublishedAdapter.ViewHolder holder, int position) {
        LiveClassItem item = items.get(holder.getAdapterPosition());
        // This runs on every bind, so a recycled row always gets the width again. For example, a
        // point.x of 1080 gives rows 540 px wide.
        holder.viewItem.getLayoutParams().width = point.x / 2;
        holder.txtTitle.setText(item.getName());
        holder.txtTeacher.setText("Giảng viên: " + item.getTeacher());
        // fit() waits until the ImageView has a size and scales the image into it. centerInside()
        // keeps the image's aspect ratio, so it is never cropped.
        Picasso.with(mainActivity).load(Util.getImageUrl(item.getImage())).fit().centerInside().into(holder.imgVideo);
        holder.viewItem.setClickable(true);
        // A new listener is attached on every bind and captures the item bound now, so a recycled
        // row reports the id of its current item. While the callback is null, taps do nothing.
        holder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInteractVideo != null) {
                    onInteractVideo.clickOnPublishedVideo(item.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View viewItem;
        TextView txtTitle;
        TextView txtTeacher;
        ImageView imgVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            viewItem = itemView;
            txtTitle = itemView.findViewById(R.id.live_class_name);
            txtTeacher = itemView.findViewById(R.id.live_class_teacher);
            imgVideo = itemView.findViewById(R.id.liveclass_img);
        }
    }
}
