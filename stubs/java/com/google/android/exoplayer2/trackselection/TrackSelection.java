// Stand-in for ExoPlayer 2.8's TrackSelection (not served): the type of a track selection factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
