// Stand-in for ExoPlayer 2.8's TrackGroupArray (not served): handed to listeners, nothing is read from it.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
