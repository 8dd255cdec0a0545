/*
 * Adapts a list of AudioInfo entries to rows that show only each entry's text. The selected entry
 * is drawn in yellow bold and the others in the primary text color in italics. Inflated rows are
 * reused through a view-holder stored as the row's tag.
 */
package com.rallefen.app.english.kid.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.entity.AudioInfo;

import java.util.ArrayList;

public class AudioInfoAdapter extends ArrayAdapter<AudioInfo>
{
    private RallefenPlayerActivity mainActivity;
    private ArrayList<AudioInfo> listAudio;
    private boolean hasVideo = false;

    public AudioInfoAdapter(RallefenPlayerActivity context, int resource, ArrayList<AudioInfo> objects) {
        super(context, resource, objects);
        this.mainActivity = context;
        this.listAudio = objects;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder stored as the tag. A reused row gets its holder
        // back from the tag, which skips repeated findViewById lookups.
        if (view == null){
            view = LayoutInflater.from(mainActivity).inflate(R.layout.item_audio_sub, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.txt_sub);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        final AudioInfo temp = listAudio.get(position);

        // Both color and typeface are set in each branch because a reused row still carries the
        // previous item's style.
        if (temp.isSelected()){
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(R.color.chrome_yellow));
            holder.txtTitle.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.txtTitle.setTextColor(mainActivity.getResources().getColor(R.color.textPrimary));
            holder.txtTitle.setTypeface(null, Typeface.ITALIC);
        }

        holder.txtTitle.setText(temp.getContent());

        return view;
    }

    /**
     * Only txtTitle is ever assigned, so the other view fields remain null.
     */
    private class ViewHolder {

        ImageView imgAvatar;
        TextView txtTitle;
        TextView txtUsers;
        TextView txtDes;
        TextView txtRating;
        Button btnLearn;
        ProgressBar ratingBar;

    }
}
