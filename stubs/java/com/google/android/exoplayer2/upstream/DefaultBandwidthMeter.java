// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (not served): a meter that is also the data
// sources' transfer listener; the stand-in transfers nothing, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
