/*
 * Shows purchasable packages as cards, each with a name, price, image, a nested list of content
 * lines and a buy button. onBindViewHolder first restores the row's base side padding, then adds
 * extra padding to the first and last cards so the row can sit centred, and colours each card by
 * its position modulo 3. The buy button logs an analytics event through trackEvent and hands the
 * package and its colour to MainActivity.goToPaymentInfoFragment.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.MarketingPackage;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerMarketingPackageAdapter extends RecyclerView.Adapter<RecyclerMarketingPackageAdapter.ViewHolder> {

    private ArrayList<MarketingPackage> packages;
    private MainActivity mainActivity;

    public RecyclerMarketingPackageAdapter(MainActivity activity, List<MarketingPackage> notes) {
        mainActivity = activity;
        // Copies the given list so later changes to the caller's list do not alter the adapter's
        // items.
        packages = new ArrayList<>(notes);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btnBuy;
        ListView listContent;
        TextView txtPrice, txtPackageName;
        ImageView img;
        /**
         * Side padding read from the layout at creation; onBindViewHolder resets to these values
         * before adding edge padding.
         */
        int basePaddingLeft, basePaddingRight;

        public ViewHolder(View view) {
            super(view);
            btnBuy = (Button) view.findViewById(R.id.btn_buy);
            listContent = (ListView) view.findViewById(R.id.list_content);
            txtPrice = (TextView) view.findViewById(R.id.txt_price);
            txtPackageName = (TextView) view.findViewById(R.id.txt_package_name);
            img = (ImageView) view.findViewById(R.id.img);
            basePaddingLeft = view.getPaddingLeft();
            basePaddingRight = view.getPaddingRight();
        }
    }

    @Override
    public RecyclerMarketingPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_marketing_package, parent, false);
        return new RecyclerMarketingPackageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerMarketingPackageAdapter.ViewHolder holder, int position) {

        // A recycled holder may still carry extra padding from an earlier first or last position,
        // so it is reset first; without this the padding would keep growing or appear on middle
        // cards.
        holder.itemView.setPadding(holder.basePaddingLeft, holder.itemView.getPaddingTop(),
                holder.basePaddingRight, holder.itemView.getPaddingBottom());

        // With a single package both conditions hold, and the position == 0 branch below adds only
        // left padding.
        if (position == 0 || position == getItemCount()-1) {

            // Default edge padding and card width, converted from dp to pixels for the current
            // screen density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mainActivity.getResources().getDisplayMetrics());

            int cardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, mainActivity.getResources().getDisplayMetrics());

            DisplayMetrics metrics = new DisplayMetrics();

            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;

            // Center the three cards when the screen has room to spare
            if ((cardWidth*3 + (padding * 2)) <= screenWidth) {

                // Example at density 1: card 270 px, padding 80 px, screen 1000 px; 3*270 + 2*80 =
                // 970 fits, so padding becomes (1000 - 810) / 2 = 95 px on each outer edge. On a
                // 900 px screen it stays at 80.
                padding = (screenWidth - (cardWidth*3)) / 2;

            }

            // The first card gets the extra space on its left, the last card on its right.
            if (position == 0) {

                holder.itemView.setPadding(holder.itemView.getPaddingLeft() + padding,
                        holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(),
                        holder.itemView.getPaddingBottom());

            } else {

                holder.itemView.setPadding(holder.itemView.getPaddingLeft(),
                        holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight() + padding,
                        holder.itemView.getPaddingBottom());

            }

        }

        final MarketingPackage marketingPackage = packages.get(position);
        holder.txtPackageName.setText(marketingPackage.getName());
        // A new content adapter is built on every bind, with -1 passed as its layout id.
        MarketingPackageContentAdapter adapter = new MarketingPackageContentAdapter(mainActivity, -1, marketingPackage.getContent());
        holder.listContent.setAdapter(adapter);
        // The price uses the default locale's grouping, then commas become dots: under a
        // comma-grouping locale 150000 gives "150,000", shown as "150.000 VNĐ". Zero or negative
        // prices show "Free".
        if (marketingPackage.getPrice() > 0){
            String td = String.format("%,d", marketingPackage.getPrice());
            td = td.replace(",", ".");
            String price = td + " VNĐ";
            holder.txtPrice.setText(price);
        } else {
            holder.txtPrice.setText("Free");
        }

        Picasso.with(mainActivity).load(Util.getImageUrl(marketingPackage.getImage())).fit().centerInside().into(holder.img);

        String color;

        // Cycles through three button backgrounds and text colours, so positions 0, 3 and 6 share
        // one style; the default branch only runs for a negative position.
        switch (position % 3) {
            case 0:
                holder.btnBuy.setBackgroundResource(R.drawable.bg_btn_blue_rounded_side);
                color = "#1786cb";
                break;

            case 1:
                holder.btnBuy.setBackgroundResource(R.drawable.bg_btn_yellow_rounded_side);
                color = "#ffa900";
                break;

            case 2:
                holder.btnBuy.setBackgroundResource(R.drawable.bg_btn_red_rounded_side);
                color = "#b83922";
                break;

            default:
                holder.btnBuy.setBackgroundResource(R.drawable.bg_btn_blue_rounded_side);
                color = "#1786cb";
                break;
        }

        holder.txtPrice.setTextColor(Color.parseColor(color));

        holder.txtPackageName.setTextColor(Color.parseColor(color));

        // Final copy so the click listener can pass the chosen colour on to the payment screen.
        final String clr = color;

        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("click button mua");
                trackEvent(ConstantEvents.vip_cta_mua,ConstantEvents.vip_cta_mua);
                mainActivity.goToPaymentInfoFragment(marketingPackage, clr);
            }
        });

    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Logs the event name with contentType as ITEM_ID and the literal "string" as CONTENT_TYPE,
     * fetching the FirebaseAnalytics instance on each call.
     */
    public void trackEvent(String event, String contentType){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentType);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string");
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
