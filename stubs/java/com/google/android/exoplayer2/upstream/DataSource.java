// Stand-in for ExoPlayer 2.8's DataSource (not served): the stand-in player reads no media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
