/*
 * Fills notification rows with a title, a relative-time text and an image, using a holder kept in
 * each row's tag so findViewById runs only when a row is inflated. An entry with no image path
 * gets a local drawable in place of a remote image. Unread entries keep the title's parent at full
 * opacity and read ones are dimmed to 0.4. The field named games holds the notifications, copied
 * at construction.
 */
package com.rallefen.app.english.kid.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.NotificationObject;
import com.rallefen.app.english.kid.utils.Util;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationObject> {
    private MainActivity mainActivity;
    private ArrayList<NotificationObject> games;

    public NotificationAdapter(MainActivity mainActivity, int resource, List<NotificationObject> notis) {
        super(mainActivity, resource, notis);
        this.mainActivity = mainActivity;
        this.games = new ArrayList<>(notis);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as the view tag, and a reused row reads it back. Every
        // row passed back in must therefore come from this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(R.layout.item_notification, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.txt_title);
            holder.txtDuration = convertView.findViewById(R.id.txt_length);

            holder.img = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationObject game = games.get(position);
        new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();
        // TextUtils.isEmpty is true for both null and "", and either case loads the bundled
        // drawable at 140x140. A remote image is resized to 70x70.
        if (TextUtils.isEmpty(game.getImage())) {
            Picasso.with(mainActivity).load(R.drawable.ic_chicken).resize(140, 140).into(holder.img);
        } else {
            Picasso.with(mainActivity).load(Util.getImageUrl(game.getImage())).resize(70, 70).into(holder.img);
        }
        holder.txtTitle.setText(game.getName());
        // The time text comes from Util.getRelativeTime. The line after it sets the opacity from
        // the unread flag.
        holder.txtDuration.setText(Util.getRelativeTime(game.getTime()));
        ((View) holder.txtTitle.getParent()).setAlpha(Float.valueOf(game.isUnread() ? "1.0" : "0.4"));

        return convertView;
    }

    /**
     * Holds a row's three views so a reused row needs no lookups.
     */
    private class ViewHolder {
        TextView txtTitle;
        TextView txtDuration;
        ImageView img;
    }
}
