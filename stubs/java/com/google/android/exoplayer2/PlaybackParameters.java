// Stand-in for ExoPlayer 2.8's PlaybackParameters (not served): the listener's parameter type only.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
