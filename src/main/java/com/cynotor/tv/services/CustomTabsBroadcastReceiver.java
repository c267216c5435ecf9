package com.cynotor.tv.services;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cynotor.tv.R;

/**
 * Receives the "Copy link" menu item of a custom tab. The tab puts the page's link in the intent
 * data; it is copied to the clipboard.
 */
public class CustomTabsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        if (url == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
        Toast.makeText(context, R.string.text_link_copied, Toast.LENGTH_SHORT).show();
    }
}
