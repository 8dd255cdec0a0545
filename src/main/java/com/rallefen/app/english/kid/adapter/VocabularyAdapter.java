/*
 * Shows each vocabulary word as a row with an image, the English value and a description, and
 * plays the word's voice audio from its URL when the speaker icon is tapped. Each accepted tap
 * creates a fresh MediaPlayer that prepares asynchronously, starts when ready and releases itself
 * on completion or error. Taps less than one second after the last accepted one are dropped.
 */
package com.rallefen.app.english.kid.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.player.RallefenPlayerActivity;
import com.rallefen.app.english.kid.entity.Vocabulary;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VocabularyAdapter extends RecyclerView.Adapter<VocabularyAdapter.ViewHolder> {
    /**
     * Copy of the constructor's list; rows read from it by position.
     */
    private ArrayList<Vocabulary> lessions;

    private RallefenPlayerActivity mainActivity;
    /**
     * Time of the last accepted tap. Because it starts at construction time, taps in the first
     * second after the adapter is built are ignored too.
     */
    long lastVoice = System.currentTimeMillis();
    /**
     * Shared field overwritten on every tap, so it refers only to the newest player.
     */
    MediaPlayer mediaPlayer = null;

    public VocabularyAdapter(RallefenPlayerActivity mainActivity, List<Vocabulary> objects) {
        this.mainActivity = mainActivity;
        lessions = new ArrayList<>(objects);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_vocabulary, parent, false);
        view.getLayoutParams();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Vocabulary vocabulary = lessions.get(position);
        Picasso.with(mainActivity).load(Util.getImageUrl(vocabulary.getImage())).into(holder.imgAvatar);

        holder.txtVocaEn.setText(vocabulary.getValue());
        holder.txtVocaVn.setText(vocabulary.getDescription());

        // The voice URL is kept on the speaker view's tag and read back at click time, so the
        // listener plays whatever the row is currently bound to.
        holder.imgSpeaker.setTag(vocabulary.getVoice());
        holder.imgSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mediaPlayer = new MediaPlayer();

                try {
                    // ignore taps that come less than a second after the previous one
                    if(System.currentTimeMillis() - lastVoice < 1000) {
                        // The player was already created, so a dropped tap releases it before
                        // returning.
                        mediaPlayer.release();
                        return;
                    }
                    // Only accepted taps reset the one-second window: taps at 0 ms, 600 ms and
                    // 1100 ms play the first and the third.
                    lastVoice = System.currentTimeMillis();
                    String audioUrl = (String) view.getTag();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioUrl);
                    // prepareAsync returns at once; playback begins in onPrepared.
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (mp != null) {
                                mp.release();
                            }
                            return false;
                        }
                    });
                } catch (Throwable t) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero when the list is null.
        return lessions != null ? lessions.size() : 0;
    }

    public static class ViewHolder extends BaseRecycleViewHolder {
        ImageView imgAvatar;
        ImageView imgSpeaker;
        TextView txtVocaEn;
        TextView txtVocaVn;
        Button btnLearn;
        View itemNormal, itemOrigin, itemView;
        /**
         * Looks up the row's views once per holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imgAvatar = itemView.findViewById(R.id.voca_avatar);
            imgSpeaker = itemView.findViewById(R.id.imgSpeaker);
            txtVocaEn = itemView.findViewById(R.id.voca_en);
            txtVocaVn = itemView.findViewById(R.id.voca_vn);
        }
    }
}
