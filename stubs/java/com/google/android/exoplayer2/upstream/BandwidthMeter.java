// Stand-in for ExoPlayer 2.8's BandwidthMeter (not served): the type the app keeps its meter under.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
