// Stand-in for ExoPlayer 2.8's MediaSource (not served): what a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
