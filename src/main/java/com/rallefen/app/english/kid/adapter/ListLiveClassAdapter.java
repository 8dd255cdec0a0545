/*
 * Binds live class items to RecyclerView cards: a background image, the title, a star rating and a
 * status area whose look depends on the item's status. Status 2 shows a gift count with the flower
 * icon, and statuses 1 and 0 show the first and second start times as hour and minute, produced by
 * getTime. Tapping a card starts AcDetailLiveClass with the item passed as an extra. The item list
 * is kept by reference, so changes the caller makes to it show up after the adapter is notified.
 */
package com.rallefen.app.english.kid.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.AcDetailLiveClass;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.LiveClassItemNew;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.Locale;

public class ListLiveClassAdapter extends RecyclerView.Adapter<ListLiveClassAdapter.ViewHolder> {

    private MainActivity mainActivity;
    /**
     * Held by reference rather than copied; may be null, which getItemCount treats as empty.
     */
    private ArrayList<LiveClassItemNew> liveClassItemNewArrayList;

    public ListLiveClassAdapter(MainActivity mainActivity, ArrayList<LiveClassItemNew> liveClassItemNewArrayList) {
        this.mainActivity = mainActivity;
        this.liveClassItemNewArrayList = liveClassItemNewArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_list_liveclass, parent, false);
        // Replaces the inflated layout params so every card spans the parent's width and wraps its
        // content height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final LiveClassItemNew liveClassItemNew = liveClassItemNewArrayList.get(position);
        // The URL is a fixed host path with the item's image path appended; the placeholder
        // drawable shows until the download finishes.
        Picasso
                .with(mainActivity)
                .load("https://static.media-store.example/" + liveClassItemNew.getImagePath())
                .placeholder(R.drawable.header_login_bg2)
                .into(viewHolder.ivBkg);

        /// name
        viewHolder.tvTitle.setText(liveClassItemNew.getName());

        ///flower
        switch (liveClassItemNew.getStatus()) {
            // Shows the flower icon with the gift count formatted as a plain integer in the US
            // locale, and hides the live badge.
            case 2:
                viewHolder.ivFlower.setVisibility(View.VISIBLE);
                viewHolder.tvFlower.setVisibility(View.VISIBLE);
                viewHolder.ivLive.setVisibility(View.GONE);
                viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#e1e1e1"));
                viewHolder.tvFlower.setText(String.format(Locale.US, "%d", liveClassItemNew.getNum_gift()));
                viewHolder.ivFlower.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.flower));
                break;
            case 1:// in live
                viewHolder.ivFlower.setVisibility(View.GONE);
                viewHolder.tvFlower.setVisibility(View.VISIBLE);
                viewHolder.ivLive.setVisibility(View.VISIBLE);
                // For live_index 2 and 1 the text ends up as both start times separated by spaces,
                // e.g. 09:30   14:00; any other index leaves whatever text the recycled holder
                // already had.
                switch (liveClassItemNew.getLive_index()) {
                    case 2:
                        viewHolder.tvFlower.setText(getTime(liveClassItemNew.getStart_time_1st())
                                + "   " + getTime(liveClassItemNew.getStart_time_2nd()));
                    case 1:
                        viewHolder.tvFlower.setText(getTime(liveClassItemNew.getStart_time_1st())
                                + "   " + getTime(liveClassItemNew.getStart_time_2nd()));
                        break;
                }
                viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#01bcfa"));

                break;
            case 0:
                // Shows the watch icon in place of the flower, with the start times as text, and
                // hides the live badge.
                viewHolder.ivFlower.setVisibility(View.VISIBLE);
                viewHolder.tvFlower.setVisibility(View.VISIBLE);
                viewHolder.ivLive.setVisibility(View.GONE);
                viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.ivFlower.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.watch_icon));
                switch (liveClassItemNew.getLive_index()) {
                    case 2:
                        viewHolder.tvFlower.setText(getTime(liveClassItemNew.getStart_time_1st())
                                + "   " + getTime(liveClassItemNew.getStart_time_2nd()));
                    case 1:
                        viewHolder.tvFlower.setText(getTime(liveClassItemNew.getStart_time_1st())
                                + "   " + getTime(liveClassItemNew.getStart_time_2nd()));
                        break;
                }
                break;
            // Any other status only hides the live badge; the other views keep their state from
            // the holder's last bind.
            default:
                viewHolder.ivLive.setVisibility(View.GONE);

                break;

        }

        viewHolder.mrbStar.setRating(liveClassItemNew.getNum_star());

        // liveClassItemNew is final so the anonymous listener can capture the item bound to this
        // row.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, AcDetailLiveClass.class);
                // Passing an object through putExtra requires it to be Serializable or Parcelable.
                intent.putExtra(AcDetailLiveClass.DETAIL_LIVE_CLASS, liveClassItemNew);
                mainActivity.startActivity(intent);
            }
        });


    }

    /**
     * Returns hour:minute from a value with a space before the time part, e.g. a day, a space and
     * 09:30:00 gives 09:30. Input with no space or no colon in the second token throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getTime(String s) {
        String time = s.split(" ")[1];
        String[] time2 = time.split(":");
        return time2[0] + ":" + time2[1];
    }

    @Override
    public int getItemCount() {
        return liveClassItemNewArrayList != null ? liveClassItemNewArrayList.size() : 0;
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets their
     * values.
     */
    public static class ViewHolder extends BaseRecycleViewHolder {

        View item;
        ImageView ivBkg, ivLive, ivFlower;
        TextView tvTitle, tvFlower;
        ScaleRatingBar mrbStar;
        CardView cvItem;


        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            ivBkg = (ImageView) itemView.findViewById(R.id.iv_bkg);
            cvItem = (CardView) itemView.findViewById(R.id.cv_item);
            ivLive = (ImageView) itemView.findViewById(R.id.iv_live);
            ivFlower = (ImageView) itemView.findViewById(R.id.iv_flower);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvFlower = (TextView) itemView.findViewById(R.id.tv_flower);
            mrbStar = (ScaleRatingBar) itemView.findViewById(R.id.count_star);
        }

    }
}
