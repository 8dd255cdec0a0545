package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for outside code not served here (ExoPlayer 2.8/2.9 API, which the registry does not serve).
 * Like a device-side renderer, this stand-in decodes and shows nothing; it keeps the player's
 * state as the app relies on it. prepare resets the position to 0 and goes IDLE -> BUFFERING, and
 * READY follows on the main Looper's next turn. While READY with play-when-ready set, the position
 * advances with SystemClock.uptimeMillis (so a paused Robolectric looper advances it too). The
 * media length is not read from any source: every source is taken to last NOMINAL_DURATION_MS
 * (60 s), known from READY on. When the position reaches it the state becomes ENDED. A seek goes
 * back through BUFFERING to READY. Listeners are told of each change on the main thread, in order.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /** The fixed media length this stand-in assumes for every source. */
    private static final long NOMINAL_DURATION_MS = 60_000;
    /** What getDuration answers while the length is not known yet. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable bufferingDone = this::onBufferingDone;
    private final Runnable endCheck = this::checkEnded;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean durationKnown;
    private volatile boolean released;
    /** Position at anchorMs; it moves on from there only while READY and playing. */
    private long positionMs;
    private long anchorMs;
    private int videoScalingMode;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        handler.removeCallbacks(endCheck);
        handler.removeCallbacks(bufferingDone);
        durationKnown = false;
        moveTo(0);
        setState(STATE_BUFFERING);
        handler.post(bufferingDone);
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        moveTo(currentPosition());
        this.playWhenReady = playWhenReady;
        notifyListeners();
        scheduleEndCheck();
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        moveTo(Math.max(0, Math.min(positionMs, NOMINAL_DURATION_MS)));
        if (state == STATE_READY || state == STATE_ENDED) {
            handler.removeCallbacks(endCheck);
            setState(STATE_BUFFERING);
            handler.post(bufferingDone);
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    @Override
    public synchronized long getDuration() {
        return durationKnown ? NOMINAL_DURATION_MS : TIME_UNSET;
    }

    @Override
    public synchronized void stop() {
        handler.removeCallbacks(endCheck);
        handler.removeCallbacks(bufferingDone);
        moveTo(currentPosition());
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    /** Drops the listeners and any change not told yet; the player is not used afterwards. */
    @Override
    public synchronized void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        moveTo(currentPosition());
        state = STATE_IDLE;
    }

    public synchronized void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    private synchronized void onBufferingDone() {
        if (released || state != STATE_BUFFERING) {
            return;
        }
        durationKnown = true;
        moveTo(positionMs);
        if (positionMs >= NOMINAL_DURATION_MS) {
            setState(STATE_ENDED);
        } else {
            setState(STATE_READY);
            scheduleEndCheck();
        }
    }

    private synchronized void checkEnded() {
        if (released || state != STATE_READY) {
            return;
        }
        if (currentPosition() >= NOMINAL_DURATION_MS) {
            moveTo(NOMINAL_DURATION_MS);
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady) {
            handler.postAtTime(endCheck, anchorMs + NOMINAL_DURATION_MS - positionMs);
        }
    }

    private long currentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(positionMs + SystemClock.uptimeMillis() - anchorMs, NOMINAL_DURATION_MS);
        }
        return positionMs;
    }

    private void moveTo(long positionMs) {
        this.positionMs = positionMs;
        anchorMs = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        this.state = state;
        notifyListeners();
    }

    /** Tells the listeners of the values as they are now, on the main thread's next turn. */
    private void notifyListeners() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                if (released) {
                    return;
                }
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
