/*
 * Keeps a MediaPlayer, the Surface of the texture and three flags in step, since player and
 * surface appear in either order: open() attaches an existing surface, and
 * onSurfaceTextureAvailable attaches to an existing player. playing records what the caller asked
 * for and prepared whether the player can run; onPrepared joins them by starting only if play()
 * came first. stop() and the error listener drop the player, so the next play() goes through
 * open() again.
 */
package com.cynotor.tv.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one short video, such as the looping placeholder shown while the real player loads, on a
 * TextureView with a MediaPlayer. play() may come before the video is prepared (it starts once
 * prepared) and after stop() (the video is prepared again). A video that can't be opened leaves
 * the view empty.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType { CENTER_CROP }

    private static final String TAG = "TextureVideoView";

    private Context context;
    private Uri uri;
    private MediaPlayer player;
    private Surface surface;
    /**
     * prepared is true only between onPrepared and the next stop(), and stop() clears it together
     * with nulling player, so pause() and scale() may use player whenever prepared holds.
     */
    private boolean prepared, playing, looping;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        scale();
    }

    public void setDataSource(Context context, Uri uri) {
        // Going through stop() frees the old player and also clears playing, so the new video
        // stays still until play() is called.
        release();
        this.context = context;
        this.uri = uri;
        open();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // The flag is stored as well as applied, so a player created later by open() gets the same
        // setting.
        if (player != null) player.setLooping(looping);
    }

    public void play() {
        playing = true;
        // With no player (none opened yet, a failed open, or after stop()) this opens one, and
        // onPrepared starts it because playing is already true.
        if (player == null) open();
        else if (prepared && !player.isPlaying()) player.start();
    }

    public void pause() {
        playing = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    /** Stops and frees the player; a later play() prepares the same video again. */
    public void stop() {
        playing = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }

    private void open() {
        if (uri == null) return;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, uri);
        } catch (Exception e) {
            Log.w(TAG, "Cannot open " + uri, e);
            mp.release();
            return;
        }
        player = mp;
        mp.setLooping(looping);
        if (surface != null) mp.setSurface(surface);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                scale();
                if (playing) mp.start();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Error " + what + "/" + extra + " playing " + uri);
                stop();
                // Returning true marks the error handled, so MediaPlayer does not go on to report
                // completion.
                return true;
            }
        });
        mp.prepareAsync();
    }

    /** CENTER_CROP: the video fills the view at its own aspect ratio, cut at the long side. */
    private void scale() {
        // Returns early until the video is prepared and the view laid out; onPrepared,
        // onSizeChanged and onSurfaceTextureSizeChanged each call it, so whichever comes last
        // applies the transform.
        if (!prepared || getWidth() == 0 || getHeight() == 0) return;
        float videoWidth = player.getVideoWidth(), videoHeight = player.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) return;
        // sx and sy undo the stretch of video to view and s is the cover factor. E.g. 1920x1080
        // video in a 1000x1000 view: sx 1.92, sy 1.08, s = max(0.52, 0.926) = 0.926, giving scales
        // 1.78 and 1.0, so the picture keeps 16:9, fills the height and is cut left and right
        // about the centre.
        float sx = videoWidth / getWidth(), sy = videoHeight / getHeight();
        float s = Math.max(getWidth() / videoWidth, getHeight() / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(sx * s, sy * s, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        scale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        // The Surface wrapping this texture is released here and rebuilt in
        // onSurfaceTextureAvailable; returning true lets TextureView free the texture.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
