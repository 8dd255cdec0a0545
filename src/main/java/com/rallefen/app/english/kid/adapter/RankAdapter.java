/*
 * Shows ranks as cells of equal width that together span the screen width, with at most one cell
 * styled as selected. The selection is kept as a position and as the holder that was last styled,
 * so a click restyles the old and new holders directly and then notifies the listener. While
 * nothing is selected, a bind marks the rank whose level matches the level of the user's current
 * course by posting a click after layout. If reading the profile throws, the row being bound
 * becomes the selection instead.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.Rank;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
    private MainActivity mainActivity;
    private ArrayList<Rank> ranks;
    /**
     * The holder styled as selected, restyled directly on the next click. -1 in selectedPosition
     * means nothing is selected yet.
     */
    private ViewHolder selectedViewHolder;
    private int selectedPosition = -1;
    private int itemWidth = 0;
    private OnItemClickedListener onItemClickedListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView txtName;
        private View indicator;
        private View viewRank;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            txtName = itemView.findViewById(R.id.txt_name);
            indicator = itemView.findViewById(R.id.indicator);
            viewRank = itemView.findViewById(R.id.view_rank);
        }

        public ImageView getImg() {
            return img;
        }
    }

    public RankAdapter(MainActivity mainActivity, ArrayList<Rank> ranks, OnItemClickedListener onItemClickedListener) {
        this.mainActivity = mainActivity;
        this.ranks = new ArrayList<>(ranks);
        this.onItemClickedListener = onItemClickedListener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Integer division drops the remainder. For example, 1080 px and 4 ranks give 270 px each,
        // and 1080 px and 7 ranks give 154 px. An empty list gives 0, which avoids dividing by
        // zero.
        if(ranks.size() > 0) {
            itemWidth = displayMetrics.widthPixels / ranks.size();
        } else {
            itemWidth = 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_rank, parent, false);
        // The width from the layout is replaced with the computed share of the screen.
        view.getLayoutParams().width = itemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Rank rank = ranks.get(position);

        Picasso.with(mainActivity).load(Util.getImageUrl(rank.getImage())).fit().centerInside().into(holder.img);
        holder.txtName.setText(rank.getName());

        // Style is reapplied on every bind from selectedPosition, because a recycled holder may
        // still carry the look of another row.
        if (position == selectedPosition) {
            holder.viewRank.setBackgroundResource(R.drawable.gradient);
            holder.indicator.setVisibility(View.VISIBLE);
            holder.itemView.setAlpha(1f);
            holder.txtName.setTextColor(Color.parseColor("#0a5c8f"));
        } else {
            holder.viewRank.setBackgroundColor(Color.TRANSPARENT);
            holder.indicator.setVisibility(View.GONE);
            holder.itemView.setAlpha(0.2f);
            holder.txtName.setTextColor(mainActivity.getResources().getColor(R.color.textPrimary));

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous holder is unstyled only when a different row was selected. Clicking
                // the selected row again just reapplies its style.
                if (selectedPosition != -1 && selectedPosition != position) {
                    selectedViewHolder.viewRank.setBackgroundColor(Color.TRANSPARENT);
                    selectedViewHolder.indicator.setVisibility(View.GONE);
                    selectedViewHolder.itemView.setAlpha(0.2f);
                    selectedViewHolder.txtName.setTextColor(mainActivity.getResources().getColor(R.color.textPrimary));

                }
                holder.viewRank.setBackgroundResource(R.drawable.gradient);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1f);
                holder.txtName.setTextColor(Color.parseColor("#0a5c8f"));

                // The selection is stored before the listener runs, so later binds and clicks see
                // the new row as selected.
                selectedPosition = position;
                selectedViewHolder = holder;
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClicked(position, holder, rank);
                }
            }
        });

        // Preselect the rank matching the level of the user's current course; fall back to this item on failure
        if (selectedPosition == -1) {
            // Any exception in this chain, such as a null profile, goes to the fallback below.
            try {
                UserProfile userProfile = DataSingleton.getInstance().getUserProfile();
                String course = userProfile.getCurrentCourse();
                int level = userProfile.getCoursePoints().get(course).getLevel();

                // Only a matching rank schedules a click. selectedPosition stays -1 until that
                // click runs, so other rows bound in the meantime still check their own level.
                if (rank.getLevel() == level) {
                    holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so each registration fires one
                            // click at most.
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            holder.itemView.performClick();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The selection is set at once, so later binds skip this block. When the posted
                // click runs it finds selectedPosition equal to this position, unstyles nothing
                // and notifies the listener. For example, with no profile cached, the first row
                // bound, often position 0, becomes selected.
                selectedPosition = position;
                selectedViewHolder = holder;

                holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        holder.itemView.performClick();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // No null check is needed, since the constructor always stores a new list.
        return ranks.size();
    }

    /**
     * Receives the position, holder and rank of each click, including the clicks posted for
     * preselection.
     */
    public interface OnItemClickedListener {
        void onItemClicked(int position, ViewHolder viewHolder, Rank rank);
    }
}
