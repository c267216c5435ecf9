// Stand-in for ExoPlayer 2.8's SimpleExoPlayer (not served). A renderer that plays and draws nothing:
// it keeps the media source it is prepared with, the current window and a position that advances on
// the main looper while playWhenReady, and tells its listeners what a player would. Every window
// (one per source of a playlist) lasts WINDOW_MS; its end goes on to the next window or to ENDED.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
    /** The nominal length of every window, in ms. */
    public static final long WINDOW_MS = 10_000;
    /** How long a prepared source takes to load, as over the network: the screen is laid out first. */
    public static final long LOAD_MS = 100;
    private static final int TRANSITION = 0, SEEK = 1, PREPARED = 0, DYNAMIC = 2;

    /**
     * Callbacks always run on the main looper, whereas the library uses the creating thread's
     * looper when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<Runnable> changeActions = new ArrayList<>();
    private List<MediaSource> windows = new ArrayList<>();
    private BaseMediaSource source;
    private Object tracked;
    private boolean playWhenReady, loaded;
    private int state = STATE_IDLE, window, repeatMode;
    /** The position at the uptime {@code since}. */
    private long position, since;

    private final Runnable ready = () -> {
        if (!loaded) {
            loaded = true;
            windows = windowsOf(source);
            each(l -> l.onTimelineChanged(new Timeline(), null, PREPARED));
            if (window >= windows.size()) {
                setState(STATE_ENDED);
                return;
            }
        }
        reportTracks();
        setState(STATE_READY);
    };

    private final Runnable windowEnd = () -> {
        hold();
        int next = getNextWindowIndex();
        if (next == C.INDEX_UNSET) {
            setState(STATE_ENDED);
            return;
        }
        window = next;
        position = 0;
        each(l -> l.onPositionDiscontinuity(TRANSITION));
        reportTracks();
        schedule();
    };

    private final Runnable sourceChanged = () -> {
        if (loaded && source != null) {
            hold();
            List<MediaSource> old = windows;
            windows = windowsOf(source);
            int found = -1;
            for (int i = window; found < 0 && i < old.size(); i++) {
                found = indexOf(windows, old.get(i));
                if (found >= 0 && i != window) {
                    position = 0;
                }
            }
            each(l -> l.onTimelineChanged(new Timeline(), null, DYNAMIC));
            if (found >= 0) {
                window = found;
                reportTracks();
            } else if (state != STATE_IDLE) {
                window = Math.max(0, windows.size() - 1);
                setState(STATE_ENDED);
            }
            schedule();
        }
        List<Runnable> actions = new ArrayList<>(changeActions);
        changeActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    };

    private final Consumer<Runnable> onSourceChange = action -> {
        if (action != null) {
            changeActions.add(action);
        }
        handler.removeCallbacks(sourceChanged);
        handler.post(sourceChanged);
    };

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        hold();
        handler.removeCallbacksAndMessages(null);
        detach();
        source = (BaseMediaSource) mediaSource;
        source.player = onSourceChange;
        windows = new ArrayList<>();
        loaded = false;
        tracked = null;
        if (resetPosition) {
            window = 0;
            position = 0;
        }
        setState(STATE_BUFFERING);
        handler.postDelayed(ready, LOAD_MS);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        hold();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            each(l -> l.onPlayerStateChanged(playWhenReady, state));
        }
        schedule();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            each(l -> l.onRepeatModeChanged(repeatMode));
        }
    }

    public void seekTo(long positionMs) {
        seekTo(window, positionMs);
    }

    /** Throws IllegalSeekPositionException for a window the timeline doesn't have. */
    public void seekTo(int windowIndex, long positionMs) {
        // Once loaded, an empty playlist rejects every seek, where the library accepts any
        // non-negative window on an empty timeline.
        if (windowIndex < 0 || (loaded && windowIndex >= windows.size())) {
            throw new IllegalSeekPositionException(windowIndex, positionMs);
        }
        hold();
        handler.removeCallbacks(ready);
        window = windowIndex;
        // Positions are clamped to 0 through WINDOW_MS, a fixed bound the library does not have.
        position = Math.max(0, Math.min(positionMs, WINDOW_MS));
        each(l -> l.onPositionDiscontinuity(SEEK));
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
            handler.post(ready);
        }
        // onSeekProcessed is sent at once, before buffering ends; the library sends it only after
        // its playback thread has handled the seek.
        each(EventListener::onSeekProcessed);
    }

    public void stop() {
        stop(false);
    }

    /** Stops playing; with reset, forgets the source, the timeline and the position too. */
    public void stop(boolean reset) {
        hold();
        handler.removeCallbacksAndMessages(null);
        changeActions.clear();
        if (reset) {
            detach();
            source = null;
            windows = new ArrayList<>();
            loaded = false;
            tracked = null;
            window = 0;
            position = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        stop(true);
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    public int getCurrentPeriodIndex() {
        return window;
    }

    public int getNextWindowIndex() {
        if (windows.isEmpty()) {
            return C.INDEX_UNSET;
        }
        // Any repeat mode but REPEAT_MODE_ALL acts as off here, while the library's
        // REPEAT_MODE_ONE gives the current window again.
        return window + 1 < windows.size() ? window + 1 : repeatMode == REPEAT_MODE_ALL ? 0 : C.INDEX_UNSET;
    }

    public int getPreviousWindowIndex() {
        if (windows.isEmpty()) {
            return C.INDEX_UNSET;
        }
        return window > 0 ? window - 1 : repeatMode == REPEAT_MODE_ALL ? windows.size() - 1 : C.INDEX_UNSET;
    }

    public long getDuration() {
        // Every window reports the fixed WINDOW_MS, where the library gives the media's own
        // length.
        return windows.isEmpty() ? C.TIME_UNSET : WINDOW_MS;
    }

    public long getCurrentPosition() {
        long played = playWhenReady && state == STATE_READY ? SystemClock.uptimeMillis() - since : 0;
        return Math.min(WINDOW_MS, position + played);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    private void hold() {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
    }

    private void schedule() {
        handler.removeCallbacks(windowEnd);
        if (playWhenReady && state == STATE_READY) {
            handler.postDelayed(windowEnd, WINDOW_MS - position);
        }
    }

    private void setState(int newState) {
        hold();
        if (state != newState) {
            state = newState;
            each(l -> l.onPlayerStateChanged(playWhenReady, newState));
        }
        schedule();
    }

    /** Tells the listeners of new tracks when the current window is another source than last told. */
    private void reportTracks() {
        Object current = window < windows.size() ? windows.get(window) : null;
        if (current != null && current != tracked) {
            tracked = current;
            // Listeners always get empty track groups and selections, not the library's tracks of
            // the media.
            each(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        }
    }

    private void detach() {
        if (source != null) {
            source.player = null;
        }
    }

    private void each(Consumer<EventListener> call) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            call.accept(listener);
        }
    }

    private static List<MediaSource> windowsOf(BaseMediaSource source) {
        List<MediaSource> windows = new ArrayList<>();
        source.addWindows(windows);
        return windows;
    }

    private static int indexOf(List<MediaSource> windows, MediaSource window) {
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i) == window) {
                return i;
            }
        }
        return -1;
    }
}
