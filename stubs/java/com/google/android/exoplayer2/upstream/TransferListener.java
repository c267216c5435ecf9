// Stand-in for ExoPlayer 2.8's TransferListener (not served): nothing is transferred, so it has no calls.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
