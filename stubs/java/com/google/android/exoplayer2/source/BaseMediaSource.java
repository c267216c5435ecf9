// Stand-in for ExoPlayer 2.8's BaseMediaSource (not served). A source loads nothing here: each one
// is one window of the stand-in player, a playlist is the windows of its parts.
package com.google.android.exoplayer2.source;

import java.util.List;
import java.util.function.Consumer;

public abstract class BaseMediaSource implements MediaSource {
    /** Set by the player this source is prepared in: told of each change, with the action to run once applied. */
    public Consumer<Runnable> player;

    /** Adds the windows this source gives a player, in order. */
    public void addWindows(List<MediaSource> windows) {
        windows.add(this);
    }
}
