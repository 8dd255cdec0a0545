/*
 * Shows purchase packages as collapsible cards, with at most one card expanded to reveal its
 * content list and buy button. Which card is expanded is tracked by selectedPosition, which lasts
 * across row recycling, and selectedViewHolder points to the holder currently showing that
 * position so it can be collapsed when another title is tapped. If no package has been chosen yet,
 * binding the last position simulates a tap on its title so that it opens. The buy button passes
 * the package and its title color to MainActivity.goToPaymentInfoFragment.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.MarketingPackage;

import java.util.ArrayList;
import java.util.List;

public class ListMarketingPackageAdapter extends ArrayAdapter<MarketingPackage> {

    private MainActivity mainActivity;
    private ArrayList<MarketingPackage> packages;
    /**
     * The expanded package is tracked by position; the holder currently showing it is kept so it
     * can be collapsed when another package is chosen.
     */
    private ViewHolder selectedViewHolder;
    /**
     * -1 means nothing has been expanded yet; while it stays -1, binding the last row auto-selects
     * that row.
     */
    private int selectedPosition = -1;

    public ListMarketingPackageAdapter(MainActivity mainActivity, int resource, List<MarketingPackage> objects) {
        super(mainActivity, resource, objects);
        this.mainActivity = mainActivity;
        packages = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_marketing_package, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.viewTitle = convertView.findViewById(R.id.view_title);
            viewHolder.btnBuy = (Button) convertView.findViewById(R.id.btn_buy);
            viewHolder.listContent = (ListView) convertView.findViewById(R.id.list_content);
            viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
            viewHolder.txtPackageName = (TextView) convertView.findViewById(R.id.txt_package_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MarketingPackage marketingPackage = packages.get(position);
        viewHolder.txtPackageName.setText(marketingPackage.getName());
        // A new content adapter is created on each bind, because a recycled holder may have shown
        // another package.
        viewHolder.listContent.setAdapter(new MarketingPackageContentAdapter(mainActivity, -1, marketingPackage.getContent()));
        viewHolder.btnBuy.setText("Chọn mua " + (marketingPackage.getName().toLowerCase()));
        if (marketingPackage.getPrice() > 0) {
            // Groups thousands in the default locale and then turns commas into dots; with comma
            // grouping, 150000 becomes 150.000 VNĐ. A price of zero or less shows Free.
            viewHolder.txtPrice.setText(String.format("%,d", marketingPackage.getPrice()).replace(",",".") + " VNĐ");
        } else {
            viewHolder.txtPrice.setText("Free");
        }
        viewHolder.listContent.setVisibility(View.GONE);
        viewHolder.btnBuy.setVisibility(View.GONE);
        viewHolder.viewTitle.setAlpha(0.4f);
        // The listener captures this holder and position; both are replaced on each bind, so a
        // recycled row's listener always matches its current position.
        final ViewHolder clickedHolder = viewHolder;
        final int clickedPosition = position;
        viewHolder.viewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title that is already expanded does nothing, so a card cannot be
                // collapsed by tapping it again.
                if (clickedPosition != selectedPosition) {
                    clickedHolder.listContent.setVisibility(View.VISIBLE);
                    clickedHolder.btnBuy.setVisibility(View.VISIBLE);
                    clickedHolder.viewTitle.setAlpha(1);
                    if (selectedViewHolder != null) {
                        selectedViewHolder.btnBuy.setVisibility(View.GONE);
                        selectedViewHolder.listContent.setVisibility(View.GONE);
                        selectedViewHolder.viewTitle.setAlpha(0.4f);

                    }
                    selectedViewHolder = clickedHolder;
                    selectedPosition = clickedPosition;
                }
            }
        });
        String iconPrimaryColor;
        // Colors cycle by position: 0, 3, 6 get blue, 1, 4 get yellow, and 2, 5 get red, for both
        // the button background and the title bar.
        switch (position % 3) {
            case 1:
                viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_btn_yellow_rounded_side);
                iconPrimaryColor = "#ffa900";
                break;
            case 2:
                viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_btn_red_rounded_side);
                iconPrimaryColor = "#b83922";
                break;
            default:
                viewHolder.btnBuy.setBackgroundResource(R.drawable.bg_btn_blue_rounded_side);
                iconPrimaryColor = "#1786cb";
                break;
        }
        viewHolder.viewTitle.setBackgroundColor(Color.parseColor(iconPrimaryColor));
        // Copied to a final local so the buy listener can hand the row's color to the payment
        // screen.
        final String color = iconPrimaryColor;
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goToPaymentInfoFragment(marketingPackage, color);
            }
        });
        // Brings back the expanded state when the selected position is bound again, and points
        // selectedViewHolder at the holder now showing it.
        if (selectedPosition == position) {
            viewHolder.listContent.setVisibility(View.VISIBLE);
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            viewHolder.viewTitle.setAlpha(1);
            selectedViewHolder = viewHolder;
        } else {
            viewHolder.listContent.setVisibility(View.GONE);
            viewHolder.btnBuy.setVisibility(View.GONE);
            viewHolder.viewTitle.setAlpha(0.4f);
            // If this holder last showed the selected position but has been recycled for another
            // one, the reference is dropped so a later tap does not collapse the wrong row.
            if (selectedViewHolder == viewHolder) {
                selectedViewHolder = null;
            }
        }
        // With no selection yet, the last package opens on first display; performClick runs the
        // listener above, which sets selectedPosition and stops this from firing again.
        if (selectedPosition == -1) {
            if (position == packages.size() - 1) {
                viewHolder.viewTitle.performClick();
            }

        }
        return convertView;
    }

    private class ViewHolder {
        TextView txtPrice;
        TextView txtPackageName;
        View viewTitle;
        Button btnBuy;
        ListView listContent;
    }
}
