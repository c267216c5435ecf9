// Stand-in for ExoPlayer 2.8's IllegalSeekPositionException (not served): a seek to a missing window.
package com.google.android.exoplayer2;

public final class IllegalSeekPositionException extends IllegalStateException {
    public IllegalSeekPositionException(int windowIndex, long positionMs) {
        super("No window " + windowIndex + " to seek to " + positionMs + " ms in");
    }
}
