/*
 * Shows and edits the logged-in profile's video setting: an automatic switch or, in manual mode,
 * one of four resolutions: "low", "basic", "high" and "ultra". initView attaches every listener
 * before initData restores the stored profile, so the restore can fire them. The isFirst flag lets
 * the first listener that would send a request skip it instead. Only the radio change listeners
 * and the switch's automatic branch call callApi; row clicks and the switch's manual branch reach
 * it by checking a radio. callApi posts videoPreference and videoQuality and, on success, saves
 * both into the local profile.
 */
package com.cynotor.tv.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.SetVideoQualityRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;

import java.util.HashMap;

public class VideoQualityActivity extends AppCompatActivity {

    private Context context;
    private MyProfile myProfile;
    private Toolbar toolbar;
    private LinearLayout mainLayout, linLow, linBasic, linHigh, linUltra;
    private TextView tvAutomatic, tvManual, tvLow, tvBasic, tvHigh, tvUltra;
    private Switch swAutomatic;
    private RadioButton rbLow, rbBasic, rbHigh, rbUltra;
    /**
     * Resolution for manual mode. Switching to automatic leaves it untouched, so it still holds
     * the last manual choice.
     */
    private String videoQuality = "";
    /**
     * "automatic" or "manual"; decides whether callApi sends videoQuality or an empty resolution.
     */
    private String videoPreference = "";
    /**
     * True until one listener reaches the point where it would call callApi. That first call is
     * skipped and the flag cleared, and each later send depends on the flag being false.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_quality);

        context = this;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TadoTVApp.getInstance().setScreenTracker(VideoQualityActivity.this, FirebaseAnalyticsConst.VIDEO_QUALITY_SCREEN);
    }

    private void initView() {
        mainLayout = findViewById(R.id.main_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        tvAutomatic = findViewById(R.id.tv_automatic);
        tvManual = findViewById(R.id.tv_manual);
        tvLow = findViewById(R.id.tv_low);
        tvBasic = findViewById(R.id.tv_basic);
        tvHigh = findViewById(R.id.tv_high);
        tvUltra = findViewById(R.id.tv_ultra);
        swAutomatic = findViewById(R.id.sw_automatic);
        rbLow = findViewById(R.id.rb_low);
        rbBasic = findViewById(R.id.rb_basic);
        rbHigh = findViewById(R.id.rb_high);
        rbUltra = findViewById(R.id.rb_ultra);
        linLow = findViewById(R.id.lin_low);
        linBasic = findViewById(R.id.lin_basic);
        linHigh = findViewById(R.id.lin_high);
        linUltra = findViewById(R.id.lin_ultra);

        // Listeners are attached here, before initData runs, so the setChecked calls there can run
        // them; isFirst keeps the first such run from sending.
        rbLow.setOnCheckedChangeListener(lowChangeListener);
        rbBasic.setOnCheckedChangeListener(basicChangeListener);
        rbHigh.setOnCheckedChangeListener(highChangeListener);
        rbUltra.setOnCheckedChangeListener(ultraChangeListener);
        linLow.setOnClickListener(lowListener);
        linBasic.setOnClickListener(basicListener);
        linHigh.setOnClickListener(highListener);
        linUltra.setOnClickListener(ultraListener);
        swAutomatic.setOnCheckedChangeListener(autoListener);
    }

    private void initData() {
        myProfile = TadoTVLocalData.getLoginData();

        videoPreference = myProfile.getVideoPreference();

        // getVideoPreference must return a non-null value because equals is called on it. If
        // setChecked(true) changes the switch, autoListener runs its automatic branch with isFirst
        // still true and only clears the flag.
        if (videoPreference.equals("automatic")) {
            swAutomatic.setChecked(true);
        } else {
            swAutomatic.setChecked(false);
            // Example: with a stored manual "high" and the switch already unchecked,
            // setChecked(false) fires nothing and rbHigh.setChecked(true) runs highChangeListener,
            // which clears isFirst without a request. If the stored resolution matches none of the
            // four values, no radio changes, isFirst stays true and the user's first change is not
            // sent.
            videoQuality = myProfile.getVideoResolution();
            if (videoQuality.equals("low")) {
                rbLow.setChecked(true);
            } else if (videoQuality.equals("basic")) {
                rbBasic.setChecked(true);
            } else if (videoQuality.equals("high")) {
                rbHigh.setChecked(true);
            } else if (videoQuality.equals("ultra")) {
                rbUltra.setChecked(true);
            }
        }
    }

    /**
     * The automatic branch greys out and unchecks all four radios and disables their rows. Those
     * unchecks run the radio listeners with false, which do nothing, so this branch sends its own
     * request.
     */
    private CompoundButton.OnCheckedChangeListener autoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                videoPreference = "automatic";
                tvAutomatic.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvManual.setTextColor(ContextCompat.getColor(context, R.color.grey));
                rbLow.setEnabled(false);
                rbBasic.setEnabled(false);
                rbHigh.setEnabled(false);
                rbUltra.setEnabled(false);
                tvLow.setTextColor(ContextCompat.getColor(context, R.color.grey));
                tvBasic.setTextColor(ContextCompat.getColor(context, R.color.grey));
                tvHigh.setTextColor(ContextCompat.getColor(context, R.color.grey));
                tvUltra.setTextColor(ContextCompat.getColor(context, R.color.grey));
                rbLow.setChecked(false);
                rbBasic.setChecked(false);
                rbHigh.setChecked(false);
                rbUltra.setChecked(false);
                // Disabled rows deliver no clicks, so the row listeners cannot pick a resolution
                // while automatic is on.
                linLow.setEnabled(false);
                linBasic.setEnabled(false);
                linHigh.setEnabled(false);
                linUltra.setEnabled(false);
                // The request is skipped only while isFirst is still true, as when this branch
                // runs from initData's setChecked(true).
                if (!isFirst) {
                    callApi();
                } else {
                    isFirst = false;
                }
            } else {
                // Switching to manual sends no request here. Checking rbBasic below fires
                // basicChangeListener, which calls callApi. videoPreference and videoQuality are set
                // first so that request carries "manual" and "basic".
                videoPreference = "manual";
                videoQuality = "basic";
                tvAutomatic.setTextColor(ContextCompat.getColor(context, R.color.grey));
                tvManual.setTextColor(ContextCompat.getColor(context, R.color.black));
                rbLow.setEnabled(true);
                rbBasic.setEnabled(true);
                rbHigh.setEnabled(true);
                rbUltra.setEnabled(true);
                tvLow.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvBasic.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvHigh.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvUltra.setTextColor(ContextCompat.getColor(context, R.color.black));
                rbLow.setChecked(false);
                rbBasic.setChecked(true);
                rbHigh.setChecked(false);
                rbUltra.setChecked(false);
                linLow.setEnabled(true);
                linBasic.setEnabled(true);
                linHigh.setEnabled(true);
                linUltra.setEnabled(true);
            }
        }
    };

    /**
     * Each radio listener acts only when its radio becomes checked. It records its resolution,
     * unchecks the other three by hand (their listeners then see false and do nothing) and sends
     * unless isFirst is still set. setChecked(true) on its own radio changes nothing, so the
     * listener does not fire again.
     */
    private CompoundButton.OnCheckedChangeListener lowChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                videoQuality = "low";
                rbLow.setChecked(true);
                rbBasic.setChecked(false);
                rbHigh.setChecked(false);
                rbUltra.setChecked(false);
                if (!isFirst) {
                    callApi();
                } else {
                    isFirst = false;
                }
            }
        }
    };

    /**
     * Same steps as lowChangeListener, for "basic".
     */
    private CompoundButton.OnCheckedChangeListener basicChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                videoQuality = "basic";
                rbLow.setChecked(false);
                rbBasic.setChecked(true);
                rbHigh.setChecked(false);
                rbUltra.setChecked(false);
                if (!isFirst) {
                    callApi();
                } else {
                    isFirst = false;
                }
            }
        }
    };

    /**
     * Same steps as lowChangeListener, for "high".
     */
    private CompoundButton.OnCheckedChangeListener highChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                videoQuality = "high";
                rbLow.setChecked(false);
                rbBasic.setChecked(false);
                rbHigh.setChecked(true);
                rbUltra.setChecked(false);
                if (!isFirst) {
                    callApi();
                } else {
                    isFirst = false;
                }
            }
        }
    };

    /**
     * Same steps as lowChangeListener, for "ultra".
     */
    private CompoundButton.OnCheckedChangeListener ultraChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                videoQuality = "ultra";
                rbLow.setChecked(false);
                rbBasic.setChecked(false);
                rbHigh.setChecked(false);
                rbUltra.setChecked(true);
                if (!isFirst) {
                    callApi();
                } else {
                    isFirst = false;
                }
            }
        }
    };

    /**
     * A row click works by checking rbLow, which runs lowChangeListener and so sends the request.
     * If rbLow is already checked, setChecked(true) changes nothing and no request goes out.
     * videoQuality is set here as well as in that listener.
     */
    private View.OnClickListener lowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            videoQuality = "low";
            rbLow.setChecked(true);
            rbBasic.setChecked(false);
            rbHigh.setChecked(false);
            rbUltra.setChecked(false);
        }
    };

    /**
     * Same as lowListener, for "basic".
     */
    private View.OnClickListener basicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            videoQuality = "basic";
            rbLow.setChecked(false);
            rbBasic.setChecked(true);
            rbHigh.setChecked(false);
            rbUltra.setChecked(false);
        }
    };

    /**
     * Same as lowListener, for "high".
     */
    private View.OnClickListener highListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            videoQuality = "high";
            rbLow.setChecked(false);
            rbBasic.setChecked(false);
            rbHigh.setChecked(true);
            rbUltra.setChecked(false);
        }
    };

    /**
     * Same as lowListener, for "ultra".
     */
    private View.OnClickListener ultraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            videoQuality = "ultra";
            rbLow.setChecked(false);
            rbBasic.setChecked(false);
            rbHigh.setChecked(false);
            rbUltra.setChecked(true);
        }
    };

    /**
     * Sends videoPreference and, in manual mode, videoQuality. Automatic mode sends an empty
     * resolution. The dialog cannot be cancelled, so nothing else changes until the answer
     * arrives. The analytics event is logged before the request, whatever its outcome.
     */
    private void callApi() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        SetVideoQualityRequest setVideoQualityRequest = new SetVideoQualityRequest();
        setVideoQualityRequest.setVideoPreference(videoPreference);
        if (videoPreference.equals("automatic")) {
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY_AUTOMATIC, null);
            setVideoQualityRequest.setVideoResolution("");
        } else {
            HashMap<String,String> params = new HashMap<>();
            params.put(FirebaseAnalyticsConst.PARAM_VIDEO_QUALITY_RESOLUTION, videoQuality);
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY_MANUAL, params);
            setVideoQualityRequest.setVideoResolution(videoQuality);
        }

        TadoTV.getInstance(context).preferenceSetVideo(setVideoQualityRequest, new Callback<RestResponse<String>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<String> response) {
                pd.dismiss();

                Snackbar.make(mainLayout, response.getMessage(), Snackbar.LENGTH_LONG).show();
                // videoQuality is stored even in automatic mode, where the request carried "" as
                // the resolution, so the saved profile keeps the last manual resolution.
                myProfile.setVideoPreference(videoPreference);
                myProfile.setVideoResolution(videoQuality);
                TadoTVLocalData.saveLoginData(myProfile);
            }

            @Override
            public void onFailed(int statusCode, String errorMessage) {
                // Nothing is saved, so the local profile keeps its old values while the widgets
                // keep the new selection.
                pd.dismiss();
                Snackbar.make(mainLayout, errorMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the slide animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves the same way as the back button.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
