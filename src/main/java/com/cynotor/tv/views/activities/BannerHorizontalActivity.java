/*
 * Shows a full-screen promotional banner from intent extras in the horizontal layout, tracks
 * impression, click and close events through TadoTVLocalData, and opens the banner's link.
 * onCreate reads the extras, binds views and listeners, then styles the button and loads images;
 * initData depends on both earlier steps. The screen always shows image_banner and reports type
 * "vr", whatever the measured aspect ratio. The back key is ignored, so only the close icon or a
 * tap on the banner or button ends the activity.
 */
package com.cynotor.tv.views.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.services.CustomTabsBroadcastReceiver;
import com.cynotor.tv.utils.UtilTadoTV;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BannerHorizontalActivity extends AppCompatActivity {

    /**
     * Holds this activity for use inside the anonymous listeners and the Glide target.
     */
    private Context context;
    private ImageView ivBanner;
    private Button btnBanner;
    private ImageView ivBackgroundBanner;
    private ImageView ivClose;

    /**
     * Copied unchanged into every BannerTrackRequest, together with plotId.
     */
    private String id;
    private String plotId;
    /**
     * Null until initData sets it to "vr"; all three tracking events read it.
     */
    private String typeBanner;
    private String urlBanner;
    private String textButton;
    private String textColorButton;
    private String textBackgroundButton;
    private String imageBanner;
    private String imageBannerLong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_horizontal);
        context = this;
        getIntentData();
        initView();
        initData();
    }

    /**
     * A missing key leaves its field null, except plot_id, which defaults to an empty string; with
     * no extras at all, every field stays null.
     */
    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            urlBanner = extras.getString("url_banner");
            textButton = extras.getString("text_button");
            textColorButton = extras.getString("text_color_button");
            textBackgroundButton = extras.getString("text_background_button");
            imageBanner = extras.getString("image_banner");
            imageBannerLong = extras.getString("image_banner_long");
            plotId = extras.getString("plot_id", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Banner image and button share one listener, so a tap on either records a click and opens the
     * link.
     */
    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        btnBanner = findViewById(R.id.btn_banner);
        ivBanner = findViewById(R.id.iv_banner);
        ivBackgroundBanner = findViewById(R.id.iv_background_banner);

        ivClose.setOnClickListener(closeListener);
        ivBanner.setOnClickListener(bannerListener);
        btnBanner.setOnClickListener(bannerListener);
    }

    private void initData(){
        int colorButton = Color.parseColor("#FFFFFF"); // Default background color
        int colorText = Color.parseColor("#000000"); // Default text color
        // One try covers both parses. A bad text colour after a good background keeps the parsed
        // background with black text; a bad or null background keeps both defaults.
        try {
            colorButton = Color.parseColor(textBackgroundButton);
            colorText = Color.parseColor(textColorButton);
        }catch (Exception e){}

        // Set button
        GradientDrawable background = (GradientDrawable) btnBanner.getBackground();
        // The cast above needs the layout to give the button a GradientDrawable background.
        background.setColor(colorButton);
        btnBanner.setTextColor(colorText);
        btnBanner.setText(textButton);

        // Get screen resolution
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Only the pre-API-17 branch uses this, and it stays 0 if the platform dimen is absent.
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        int width = 0;
        int height = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // From API 17, getRealSize includes the system bars. Older devices add the navigation bar
        // height to the usable height only when no home key is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        }
        else
        {
            width = metrics.widthPixels;
            if(hasHomeKey)
            {
                height = metrics.heightPixels;
            }
            else
            {
                height = metrics.heightPixels + navigationBarHeight;
            }
        }

        // Check ratio
        int div = height/width;
        // The integer ratio, for example 2340/1080 = 2, is only printed here and does not change
        // which image loads.
        System.out.println("width : " + width);
        System.out.println("height : " + height);
        System.out.println("div : " + div);
        // regular banner
        typeBanner = "vr";
        // typeBanner is set before the loads so the callback and listeners report "vr". The
        // background shows a 10% thumbnail, then cross-fades to the blurred full image;
        // placeholder and error use a solid colour.
        Glide.with(context).load(imageBanner).thumbnail(0.1f)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.default_bg_banner).error(R.color.default_bg_banner).transforms(new CenterCrop(), new BlurTransformation(25)))
                .transition(DrawableTransitionOptions.withCrossFade()).into(ivBackgroundBanner);
        // Loaded as a Bitmap into a custom target so the impression is stored only on a successful
        // load; on failure, the error colour shows and nothing is saved.
        Glide.with(context).asBitmap().load(imageBanner)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.default_banner).error(R.color.default_banner).transforms(new CenterCrop(), new RoundedCornersTransformation(6,0)))
                .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                .into(new BitmapImageViewTarget(ivBanner) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        System.out.println("banner on resource ready");
                        BannerTrackRequest trackRequest = new BannerTrackRequest();
                        trackRequest.setId(id);
                        trackRequest.setSrc("2");
                        trackRequest.setType(typeBanner);
                        trackRequest.setPlotId(plotId);
                        // Seconds since the epoch; for example, 12345678 ms becomes 12345.
                        trackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000L));
                        TadoTVLocalData.saveBannerImpression(trackRequest);
                    }});
    }

    /**
     * Empty, with no call to super, so the back key does nothing and records nothing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves a close event, reading typeBanner and the extras at tap time, then ends the activity.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BannerTrackRequest trackRequest = new BannerTrackRequest();
            trackRequest.setId(id);
            trackRequest.setSrc("2");
            trackRequest.setType(typeBanner);
            trackRequest.setPlotId(plotId);
            trackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000L));
            TadoTVLocalData.saveBannerClose(trackRequest);
            finish();
        }
    };

    /**
     * The click is saved before navigation, and finish() runs whichever way the link opens.
     */
    private View.OnClickListener bannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BannerTrackRequest trackRequest = new BannerTrackRequest();
            trackRequest.setId(id);
            trackRequest.setSrc("2");
            trackRequest.setType(typeBanner);
            trackRequest.setPlotId(plotId);
            trackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000L));
            TadoTVLocalData.saveBannerClick(trackRequest);
            // Opens a Chrome Custom Tab when Chrome is installed; otherwise passes the URL to
            // WebActivity under the "url" extra.
            if (UtilTadoTV.isPackageAvailable(context, "com.android.chrome")) {
                Intent actionIntent = new Intent(context, CustomTabsBroadcastReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, fired as a
                // broadcast to CustomTabsBroadcastReceiver by the Copy link menu item.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.white));
                builder.addDefaultShareMenuItem();
                builder.addMenuItem("Copy link", pendingIntent);

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setData(Uri.parse(urlBanner));
                customTabsIntent.intent.setPackage("com.android.chrome");
                // Exceptions from launchUrl are swallowed, so the activity still finishes even
                // when no tab opens.
                try {
                    customTabsIntent.launchUrl(context, customTabsIntent.intent.getData());
                } catch (Exception e) {
                }
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", urlBanner);
                startActivity(intent);
            }
            finish();
        }
    };
}
