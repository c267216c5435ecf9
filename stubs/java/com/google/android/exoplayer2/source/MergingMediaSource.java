// Stand-in for ExoPlayer 2.8's MergingMediaSource (not served): sources played together (a video and
// its subtitles) as one window.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource extends BaseMediaSource {
    public final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }
}
