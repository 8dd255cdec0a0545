package com.ramazeta.fbvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for outside code not served here (a Facebook video player view, which the registry does
 * not serve). A WebView keeping the options set on it; initialize loads a page embedding the
 * video through Facebook's public video embed plugin with those options. A volume of 0 or less
 * mutes the video; the embed takes no other volume.
 */
public class FacebookPlayer extends WebView {
    private static final String EMBED_URL = "https://www.facebook.com/plugins/video.php";

    private boolean autoPlay;
    private boolean showCaptions;
    private boolean showText;
    private float volume = 1f;

    public FacebookPlayer(Context context) {
        super(context);
    }

    public FacebookPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setShowCaptions(boolean showCaptions) {
        this.showCaptions = showCaptions;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Loads the page that plays the video at videoUrl with the options set so far. */
    public void initialize(String appId, String videoUrl) {
        String src = Uri.parse(EMBED_URL).buildUpon()
                .appendQueryParameter("href", videoUrl)
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("autoplay", String.valueOf(autoPlay))
                .appendQueryParameter("show_captions", String.valueOf(showCaptions))
                .appendQueryParameter("show_text", String.valueOf(showText))
                .appendQueryParameter("mute", String.valueOf(volume <= 0))
                .build().toString();
        String html = "<html><body style=\"margin:0;background:#000\">"
                + "<iframe src=\"" + TextUtils.htmlEncode(src) + "\" width=\"100%\" height=\"100%\""
                + " style=\"border:none\" allow=\"autoplay\" allowfullscreen></iframe></body></html>";
        loadDataWithBaseURL(EMBED_URL, html, "text/html", "UTF-8", null);
    }

    /** Sets this view's height to fit a 16:9 video across the screen's width. */
    public void setAutoPlayerHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
