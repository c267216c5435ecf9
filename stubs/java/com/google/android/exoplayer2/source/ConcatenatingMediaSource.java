// Stand-in for ExoPlayer 2.8's ConcatenatingMediaSource (not served): a playlist, changeable while it
// plays; the player takes each change on the main looper, then runs the change's action.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConcatenatingMediaSource extends BaseMediaSource {
    private final List<MediaSource> sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        // Null sources are taken without a check, where the library rejects them.
        this.sources = new ArrayList<>(Arrays.asList(sources));
    }

    public void addMediaSource(MediaSource source) {
        addMediaSource(sources.size(), source, null);
    }

    public void addMediaSource(int index, MediaSource source) {
        addMediaSource(index, source, null);
    }

    public void addMediaSource(int index, MediaSource source, Runnable actionOnCompletion) {
        sources.add(index, source);
        changed(actionOnCompletion);
    }

    public void removeMediaSource(int index) {
        sources.remove(index);
        changed(null);
    }

    public int getSize() {
        return sources.size();
    }

    private void changed(Runnable action) {
        if (player != null) {
            player.accept(action);
        } else if (action != null) {
            action.run();
        }
    }

    @Override
    public void addWindows(List<MediaSource> windows) {
        for (MediaSource source : sources) {
            ((BaseMediaSource) source).addWindows(windows);
        }
    }
}
