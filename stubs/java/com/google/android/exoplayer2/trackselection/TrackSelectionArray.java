// Stand-in for ExoPlayer 2.8's TrackSelectionArray (not served): handed to listeners, nothing is read from it.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
