// Stand-in for ExoPlayer 2.8's MimeTypes (not served): the subtitle type the app uses.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }
}
