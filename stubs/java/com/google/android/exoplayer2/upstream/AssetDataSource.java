// Stand-in for ExoPlayer 2.8's AssetDataSource (not served): names the app's assets as the place to read from.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class AssetDataSource implements DataSource {
    public final Context context;

    public AssetDataSource(Context context) {
        this.context = context;
    }
}
