/*
 * Lists sticker sets as cards with a name and icon, and marks each set's progress from the given
 * UserProfile's lesson completion rates. A set counts as complete when every sticker's lesson
 * source has a rate of 100, in progress when only some do, and shows neither marker when none do.
 * Tapping a card logs an analytics event, fades the card and opens the detail screen through
 * MainActivity, showing a toast if that call throws.
 */
package com.rallefen.app.english.kid.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.ArraySticker;
import com.rallefen.app.english.kid.entity.Sticker;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    private MainActivity mainActivity;
    ArrayList<ArraySticker> stickerArrayList;
    /**
     * Click fade animation, replaced on each tap by animationClickButton before it is started.
     */
    public AlphaAnimation backClick;
    /**
     * May be null; in that case the progress markers are left as the recycled holder last had
     * them.
     */
    UserProfile userProfile;

    public StickerListAdapter(MainActivity activity,
                              ArrayList<ArraySticker>  stickerArrayList, UserProfile userProfile) {
        this.stickerArrayList = stickerArrayList;
        this.mainActivity = activity;
        this.userProfile = userProfile;
    }

    public class ViewHolder extends BaseRecycleViewHolder {
        TextView tvName, tvStatus;
        ImageView imIcon;
        RelativeLayout rlPlaying, rlBottom;
        /**
         * Assigned in the constructor to the whole row view; the click listener is attached to it.
         */
        View itemView;
        public ViewHolder(View view) {
            super(view);
            itemView = view;
            tvName = (TextView) view.findViewById(R.id.tv_name_sticker);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            imIcon = (ImageView) view.findViewById(R.id.iv_sticker);
            rlPlaying = (RelativeLayout) view.findViewById(R.id.rl_playing);
            rlBottom = (RelativeLayout) view.findViewById(R.id.rl_complete);
        }
    }

    @Override
    public StickerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_list_sticker, parent, false);
        // Replaces the inflated layout params with wrap_content in both directions.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new StickerListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerListAdapter.ViewHolder holder, int position) {
        final ArraySticker arraySticker = stickerArrayList.get(position);
        holder.tvName.setText(arraySticker.getName());
        Picasso.with(mainActivity).load("https://static.assets.example"+arraySticker.getIcon()).fit().centerCrop().placeholder(R.drawable.ic_loading).into(holder.imIcon);

        if(userProfile != null){
            ArrayList<Sticker> listSource = new ArrayList<>();
            try{
                // Without a sticker list, the set is shown as in progress.
                if(arraySticker != null && arraySticker.getStickers() != null) {
                    for (int j = 0; j < arraySticker.getStickers().size(); j++) {
                        System.out.println("lét sòn source: " + arraySticker.getStickers().get(j).getLessonSource());
                        // Only an exact rate of 100 counts as finished; for example, rates 100,
                        // 100 and 40 give 2 of 3, so the playing marker shows.
                        if(userProfile.getLessonRate(arraySticker.getStickers().get(j).getLessonSource()) == 100){
                            listSource.add(arraySticker.getStickers().get(j));
                        }
                    }
                    // An empty sticker list also matches here (0 of 0), so it shows as complete.
                    if (listSource.size() == arraySticker.getStickers().size()) {
                        holder.rlPlaying.setVisibility(View.INVISIBLE);
                        holder.rlBottom.setVisibility(View.VISIBLE);
                    } else if (listSource.size() > 0) {
                        holder.rlPlaying.setVisibility(View.VISIBLE);
                        holder.rlBottom.setVisibility(View.INVISIBLE);
                    } else {
                        holder.rlPlaying.setVisibility(View.INVISIBLE);
                        holder.rlBottom.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.rlPlaying.setVisibility(View.VISIBLE);
                    holder.rlBottom.setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException e){
                System.out.println("Show loi: "+e.getMessage());
                holder.rlPlaying.setVisibility(View.INVISIBLE);
                holder.rlBottom.setVisibility(View.INVISIBLE);
            }


        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(ConstantEvents.sticker_detail,ConstantEvents.STICKER_DETAIL);
                // Must run before startAnimation, which needs the animation this call creates.
                animationClickButton();
                v.startAnimation(backClick);
                // A NullPointerException or IndexOutOfBoundsException raised while opening the
                // detail screen is turned into the same toast instead of propagating.
                try {
                    mainActivity.goToDetailStickerFragment(arraySticker.getStickers(), arraySticker.getBackground(), arraySticker.getTopicId(),"");
                } catch (NullPointerException e){
                    Toast.makeText(mainActivity,"Bộ sticker đang được hoàn thiện, con hãy quay lại sau nhé!", Toast.LENGTH_LONG).show();
                    System.out.println("thieu sticker");
                } catch (IndexOutOfBoundsException e){
                    Toast.makeText(mainActivity,"Bộ sticker đang được hoàn thiện, con hãy quay lại sau nhé!", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    public void animationClickButton() {
        backClick = new AlphaAnimation(1F, 0.3F);
    }

    @Override
    public int getItemCount() {
        return stickerArrayList.size();
    }

    /**
     * Logs the event name with contentType as ITEM_ID and the literal "string" as CONTENT_TYPE.
     */
    public void trackEvent(String event, String contentType){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentType);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
