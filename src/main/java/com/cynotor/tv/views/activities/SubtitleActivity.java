/*
 * Shows and edits the logged-in profile's subtitle setting: an on/off switch and a choice of two
 * language codes, "id" and "en". initData copies the stored profile into the widgets before any
 * listener is attached, so this restore sends nothing. After that, each user change updates
 * subtitleEnabled and subtitle and reaches callApi. callApi posts both values to the server and,
 * only on success, writes them back into the locally saved profile. Turning the switch on sends
 * its request through the "id" radio's listener rather than directly.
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
import com.cynotor.tv.api.rest.request.SetSubtitleRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;

import java.util.HashMap;

public class SubtitleActivity extends AppCompatActivity {

    private Context context;
    private MyProfile myProfile;
    private Toolbar toolbar;
    private LinearLayout mainLayout;
    private TextView tvSubtitle;
    private Switch swSubtitle;
    private RadioButton rbBahasa, rbEnglish;
    /**
     * Language code sent with the request: "id", "en", or "" while subtitles are off.
     */
    private String subtitle = "";
    /**
     * Holds 0 for off or 1 for on, as a long, copied from and written back to MyProfile. In
     * initData any nonzero stored value counts as on.
     */
    private long subtitleEnabled = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subtitle);

        context = this;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TadoTVApp.getInstance().setScreenTracker(SubtitleActivity.this, FirebaseAnalyticsConst.SUBTITLE_SCREEN);
    }

    private void initView() {
        mainLayout = findViewById(R.id.main_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        tvSubtitle = findViewById(R.id.tv_subtitle);
        swSubtitle = findViewById(R.id.sw_subtitle);
        rbBahasa = findViewById(R.id.rb_bahasa);
        rbEnglish = findViewById(R.id.rb_english);
    }

    private void initData() {
        myProfile = TadoTVLocalData.getLoginData();

        subtitleEnabled = myProfile.getSubtitleEnabled();

        if (subtitleEnabled == 0) {
            swSubtitle.setChecked(false);
            rbBahasa.setEnabled(false);
            rbEnglish.setEnabled(false);
        } else {
            swSubtitle.setChecked(true);

            // Only "id" and "en" select a radio; any other stored code leaves both unchecked.
            // getSubtitleLang must return a non-null value here because equals is called on it.
            subtitle = myProfile.getSubtitleLang();
            if (subtitle.equals("id")) {
                rbBahasa.setChecked(true);
            } else if (subtitle.equals("en")) {
                rbEnglish.setChecked(true);
            }
        }

        // Listeners are attached only after the stored state is shown, so none of the setChecked
        // calls above reaches callApi.
        rbBahasa.setOnCheckedChangeListener(bahasaChangeListener);
        rbEnglish.setOnCheckedChangeListener(englishChangeListener);
        swSubtitle.setOnCheckedChangeListener(subtitleListener);
    }

    /**
     * Turning the switch on picks "id" by default, and turning it off clears the language and
     * disables both radios.
     */
    private CompoundButton.OnCheckedChangeListener subtitleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                subtitleEnabled = 1;
                subtitle = "id";
                // subtitleEnabled is set to 1 before this call because it fires
                // bahasaChangeListener, which sends the request at once. rbBahasa is always
                // unchecked here, since the off branch unchecks both radios, so the listener does
                // fire.
                rbBahasa.setChecked(true);
                rbEnglish.setChecked(false);
                rbBahasa.setEnabled(true);
                rbEnglish.setEnabled(true);
                rbBahasa.setTextColor(ContextCompat.getColor(context, R.color.black));
                rbEnglish.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                subtitleEnabled = 0;
                subtitle = "";
                rbBahasa.setChecked(false);
                rbEnglish.setChecked(false);
                rbBahasa.setEnabled(false);
                rbEnglish.setEnabled(false);
                rbBahasa.setTextColor(ContextCompat.getColor(context, R.color.grey));
                rbEnglish.setTextColor(ContextCompat.getColor(context, R.color.grey));
                // Unchecking the radios above runs their listeners with isChecked false, which do
                // nothing, so the off state is sent here.
                callApi();
            }
        }
    };

    /**
     * Sends "id" whenever the Bahasa radio becomes checked, whether by the user or by
     * subtitleListener. Unchecking rbEnglish runs englishChangeListener with false, a no-op, and
     * setChecked(true) on an already checked radio fires nothing, so one change gives one request.
     */
    private CompoundButton.OnCheckedChangeListener bahasaChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                subtitle = "id";
                rbBahasa.setChecked(true);
                rbEnglish.setChecked(false);
                callApi();
            }
        }
    };

    /**
     * Same steps as bahasaChangeListener, for "en".
     */
    private CompoundButton.OnCheckedChangeListener englishChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                subtitle = "en";
                rbBahasa.setChecked(false);
                rbEnglish.setChecked(true);
                callApi();
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so no other change can start until the server answers. With
     * subtitleEnabled 0 the language goes out as "" whatever subtitle holds. The analytics event
     * is logged before the request, whatever its outcome.
     */
    private void callApi() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        SetSubtitleRequest setSubtitleRequest = new SetSubtitleRequest();
        setSubtitleRequest.setSubtitleEnabled(subtitleEnabled);

        if(subtitleEnabled == 0)
        {
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE_OFF, null);
            setSubtitleRequest.setSubtitleLang("");
        }
        else
        {
            HashMap<String,String> params = new HashMap<>();
            params.put(FirebaseAnalyticsConst.PARAM_SUBTITLE_LANGUAGE, subtitle);
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE_ON, params);
            setSubtitleRequest.setSubtitleLang(subtitle);
        }

        TadoTV.getInstance(context).preferenceSetSubtitleLang(setSubtitleRequest, new Callback<RestResponse<String>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<String> response) {
                pd.dismiss();

                Snackbar.make(mainLayout, response.getMessage(), Snackbar.LENGTH_LONG).show();

                // The local profile changes only after the server accepts. On failure it keeps the
                // old values while the widgets keep the new selection.
                myProfile.setSubtitleEnabled(subtitleEnabled);
                myProfile.setSubtitleLang(subtitle);
                TadoTVLocalData.saveLoginData(myProfile);
            }

            @Override
            public void onFailed(int statusCode, String errorMessage) {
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
