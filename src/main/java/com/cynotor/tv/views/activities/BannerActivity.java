/*
 * Shows a full-screen promotional banner built from intent extras, records impression, click and
 * close events through TadoTVLocalData, and opens the banner's link. onCreate reads the extras,
 * binds the views and listeners, then styles the button and starts the image loads, in that order,
 * because initData needs both the extras and the bound views. The screen's aspect ratio picks the
 * tall or the regular image and sets typeBanner, which every later tracking event reports. The
 * back key is ignored, so the activity ends only through the close icon or a tap on the banner or
 * its button, each of which calls finish().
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

public class BannerActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and the Glide target can reach it for image
     * loads, resources and intents.
     */
    private Context context;
    private ImageView ivBanner;
    private Button btnBanner;
    private ImageView ivBackgroundBanner;
    private ImageView ivClose;

    /**
     * Passed unchanged into every BannerTrackRequest, together with plotId.
     */
    private String id;
    private String plotId;
    /**
     * Stays null until initData runs; it is then "vl" for the tall image or "vr" for the regular
     * one, and every tracking event reports it.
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
        setContentView(R.layout.activity_banner);
        context = this;
        getIntentData();
        initView();
        initData();
    }

    /**
     * A missing key leaves its field null, except plot_id, which falls back to an empty string;
     * with no extras at all, every field stays null, plot id included.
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
     * The image and the button share bannerListener, so a tap on either counts as a click. The
     * listeners are field initializers, so they already exist when this runs.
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
        // Both colours are parsed in one try block. If the background parses but the text colour
        // fails, the parsed background is kept and the text stays black; a null or malformed
        // background leaves both defaults.
        try {
            colorButton = Color.parseColor(textBackgroundButton);
            colorText = Color.parseColor(textColorButton);
        }catch (Exception e){}

        // Set button
        GradientDrawable background = (GradientDrawable) btnBanner.getBackground();
        // The cast above requires the button's layout background to be a GradientDrawable;
        // setColor only replaces that shape's fill.
        background.setColor(colorButton);
        btnBanner.setTextColor(colorText);
        btnBanner.setText(textButton);

        // Get screen resolution
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Used only on the pre-API-17 path below, and stays 0 when the platform has no such dimen.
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

        // getRealSize, available from API 17, gives the full panel including system bars. Older
        // devices report only the usable area, so the navigation bar height is added back, but
        // only when KeyCharacterMap reports no home key.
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

        // Use the long banner when the screen is at least twice as tall as wide
        int div = height/width;
        System.out.println("width : " + width);
        System.out.println("height : " + height);
        System.out.println("div : " + div);
        if (div >= 2){
            // long banner
            typeBanner = "vl";
            // typeBanner is set before the loads so the impression callback and both listeners
            // report "vl". The blurred background loads a 10% thumbnail first, then cross-fades to
            // the full image; placeholder and error both fall back to a solid colour.
            Glide.with(context).load(imageBannerLong).thumbnail(0.1f)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.default_bg_banner).error(R.color.default_bg_banner).transforms(new CenterCrop(), new RoundedCornersTransformation(8,0), new BlurTransformation(25)))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(ivBackgroundBanner);
            // The sharp foreground is loaded as a Bitmap into a custom target so the impression is
            // saved only when the image actually arrives. If the load fails, the error colour
            // shows and no impression is recorded.
            Glide.with(context).asBitmap().load(imageBannerLong)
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
                            // Event time is in whole Unix seconds; for example, 12345678 ms
                            // becomes 12345.
                            trackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000L));
                            TadoTVLocalData.saveBannerImpression(trackRequest);
                        }});
        } else {
            // regular banner
            typeBanner = "vr";
            // Same pair of loads as the long branch but from image_banner, and here the blurred
            // background skips the rounded-corner step.
            Glide.with(context).load(imageBanner).thumbnail(0.1f)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.default_bg_banner).error(R.color.default_bg_banner).transforms(new CenterCrop(), new BlurTransformation(25)))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(ivBackgroundBanner);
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
                            trackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000L));
                            TadoTVLocalData.saveBannerImpression(trackRequest);
                        }});
        }

    }

    /**
     * Left empty without calling super, so the back key neither closes the banner nor records a
     * close event.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Records a close event with the same fields as the impression, then ends the activity.
     * typeBanner is read at tap time, so it holds the value initData chose.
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
     * Records the click first, then opens urlBanner, and finishes this activity in both branches.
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
            // When Chrome is installed, the link opens in a Custom Tab pinned to that package;
            // otherwise it opens in the in-app WebActivity.
            if (UtilTadoTV.isPackageAvailable(context, "com.android.chrome")) {
                Intent actionIntent = new Intent(context, CustomTabsBroadcastReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across taps. It
                // broadcasts to CustomTabsBroadcastReceiver when the user picks the Copy link menu
                // item.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.white));
                builder.addDefaultShareMenuItem();
                builder.addMenuItem("Copy link", pendingIntent);

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setData(Uri.parse(urlBanner));
                customTabsIntent.intent.setPackage("com.android.chrome");
                // Any exception from launchUrl is swallowed, so the banner still closes below even
                // if the tab does not open.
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
