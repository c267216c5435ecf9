// Stand-in for ExoPlayer 2.8's Format (not served): the description of a subtitle sample stream.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;
    public final String id, sampleMimeType, language;
    public final int selectionFlags;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /** drmInitData: the stand-in has no DRM, so it is not kept. */
    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags,
            String language, Object drmInitData) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
