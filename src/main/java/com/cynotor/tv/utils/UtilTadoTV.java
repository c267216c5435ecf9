package com.cynotor.tv.utils;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynotor.tv.R;

/**
 * Shared helpers of the screens: info and choice dialogs, connectivity and package checks, short
 * relative times, view snapshots, centred snackbars and the question timer bar.
 */
public class UtilTadoTV {

    /**
     * Info dialog with one OK button that only closes it. A positive code (an HTTP status, or 600
     * for no connection) is shown after the title; null or 0 shows the title alone.
     */
    public static void info(Context context, Integer code, String title, String message) {
        String shownTitle = code != null && code > 0 ? title + " (" + code + ")" : title;
        new AlertDialog.Builder(context).setTitle(shownTitle).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Info dialog whose OK button runs the listener. It can't be cancelled, so the listener always
     * runs when the dialog goes away.
     */
    public static void info(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * Two-button dialog that can't be cancelled: the first text and listener make the positive
     * button, the second ones the negative button.
     */
    public static void selectionFix(Context context, String title, String message, String first, String second,
                                    DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(first, firstListener).setNegativeButton(second, secondListener).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Short time since a moment given in Unix seconds, as the API gives it: "just now", "5m ago",
     * "3h ago", "2d ago", "1w ago", "1y ago".
     */
    public static String getTimeAgoShort(Context context, long created) {
        long minutes = Math.max(0, System.currentTimeMillis() / 1000L - created) / 60;
        if (minutes < 1) return context.getString(R.string.time_ago_now);
        if (minutes < 60) return context.getString(R.string.time_ago_minutes, minutes);
        long hours = minutes / 60, days = hours / 24;
        if (hours < 24) return context.getString(R.string.time_ago_hours, hours);
        if (days < 7) return context.getString(R.string.time_ago_days, days);
        if (days < 365) return context.getString(R.string.time_ago_weeks, days / 7);
        return context.getString(R.string.time_ago_years, days / 365);
    }

    /** Draws the view, at its laid-out size, into a new bitmap. */
    public static Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A snackbar in the middle of its parent, with its text centred. */
    public static void showSnackBarCenter(Context context, View view, String text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View bar = snackbar.getView();
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        if (params instanceof CoordinatorLayout.LayoutParams) ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.CENTER;
        TextView textView = bar.findViewById(android.support.design.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    public static void setProgressMax(ProgressBar progressBar, int max) {
        progressBar.setMax(max);
    }

    /** Moves the bar to the progress smoothly over the 100 ms between the player's updates. */
    public static void setProgressAnimate(ProgressBar progressBar, int progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}
