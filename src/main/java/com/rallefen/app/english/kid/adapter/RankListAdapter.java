/*
 * Fills each row of a leaderboard list with a RankProfile's rank number, name, address, points and
 * avatar. It highlights the row whose user name matches the signed-in profile held by
 * DataSingleton. getView reuses recycled rows through a ViewHolder stored in the row's tag, so
 * every bind must set every styled property again. getCount reads the same list given to the
 * constructor and returns 0 when it is null.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.RankProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankListAdapter extends ArrayAdapter<RankProfile> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView and getCount index into it directly
     * by position.
     */
    private ArrayList<RankProfile> profiles;

    private MainActivity mainActivity;


    public RankListAdapter(MainActivity mainActivity, int layout, ArrayList<RankProfile> profiles) {

        super(mainActivity, layout, profiles);

        this.mainActivity = mainActivity;

        this.profiles = profiles;

    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {

        TextView txtIndex;

        TextView txtName;

        TextView txtAddress;

        TextView txtPoin;

        CircleImageView imgAvatar;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached as the tag; otherwise the tag set here is read back.
        if (convertView == null) {

            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_ranked, parent, false);

            holder = new ViewHolder();

            holder.txtIndex = convertView.findViewById(R.id.txt_index);

            holder.txtName = convertView.findViewById(R.id.txt_name);

            holder.txtAddress = convertView.findViewById(R.id.txt_address);

            holder.txtPoin = convertView.findViewById(R.id.txt_point);

            holder.imgAvatar = convertView.findViewById(R.id.img_avatar);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        RankProfile rankProfile = profiles.get(position);

        String index =  String.valueOf(position + 1);

        // The rank shown comes from the profile's own number, not from the list position.
        holder.txtIndex.setText(String.valueOf(rankProfile.getNumber()));

        holder.txtName.setText(rankProfile.getName());

        holder.txtAddress.setText(rankProfile.getAddress());

        holder.txtPoin.setText(String.valueOf(rankProfile.getPoint()));

        // An empty avatar path skips the network load and shows the loading drawable directly.
        if (rankProfile.getAvatar().length() > 0) {

            // Load Image
            Picasso.with(mainActivity)
                    .load(Util.getImageUrl(rankProfile.getAvatar()))
                    .placeholder(mainActivity.getResources().getDrawable(R.drawable.loading_image))
                    .fit().centerInside().into(holder.imgAvatar);

        } else {

            holder.imgAvatar.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.loading_image));

        }

        // Checks the signed-in profile for null first; with no one signed in, every row gets the
        // plain style.
        if (DataSingleton.getInstance().getUserProfile() != null && rankProfile.getUserName()
                .equals(DataSingleton.getInstance().getUserProfile().getUserName())) {

            holder.txtIndex.setTextColor(Color.parseColor("#0a5c8f"));

            convertView.setBackgroundColor(Color.parseColor("#dde8ed"));

            holder.imgAvatar.setBorderColor(Color.parseColor("#50e3c2"));

        } else {

            // Both branches set text colour, background and border because a recycled row may
            // still carry the highlight from the current user's row.
            holder.txtIndex.setTextColor(mainActivity.getResources().getColor(R.color.textPrimary));

            convertView.setBackgroundColor(Color.TRANSPARENT);

            holder.imgAvatar.setBorderColor(Color.parseColor("#ffa900"));

        }

        return convertView;

    }

    @Override
    public int getCount() {

        if (profiles != null) {

            return profiles.size();

        } else {

            return 0;

        }

    }
}
