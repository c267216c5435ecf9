/*
 * Shows a rating picker for one movie and submits the chosen score. onCreate reads the movie id,
 * starting rating, title and genre from the launching intent, binds a seek bar whose progress plus
 * one is shown in a text view, and seeds both from the starting rating. Submit logs two analytics
 * events, shows a blocking progress dialog and sends the displayed score to the rating endpoint.
 * On success the server's rating goes back to the caller as a result; on failure an error is shown
 * and the screen stays open.
 */
package com.cynotor.tv.views.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.MovieRateRequest;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilTadoTV;

import java.util.HashMap;

public class RateMovieDialog extends Activity{
    private Context context;

    private String idMovie;
    private String rating;

    private SeekBar sbRate;
    private TextView tvPoint;
    private RelativeLayout relSubmit;

    private String title;
    private String genre;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_movie);

        // Kept so the anonymous listeners and API callbacks below can reach this activity as a
        // Context.
        context=this;

        // Order matters: getIntentData must fill rating and initView must find the views before
        // initData writes to them.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData(){
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            idMovie=bundle.getString("idMovie");
            // Rating arrives as a string and defaults to "7" when the extra is absent; initData
            // parses it as an integer.
            rating=bundle.getString("rating","7");
            title=bundle.getString("title","");
            genre=bundle.getString("genre","");
        }
    }

    private void initView(){
        tvPoint=(TextView)findViewById(R.id.tv_point);
        sbRate=(SeekBar)findViewById(R.id.sb_rate);
        relSubmit=(RelativeLayout)findViewById(R.id.rel_submit);

        sbRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress starts at zero, so the displayed score is progress plus one: progress 0
                // shows 1.
                tvPoint.setText(String.valueOf(progress+1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        relSubmit.setOnClickListener(submitListener);
    }

    private void initData(){
        tvPoint.setText(rating);
        // Inverse of the listener mapping: rating "7" sets progress 6, which the listener displays
        // as 7 again.
        sbRate.setProgress(Integer.valueOf(rating)-1);
    }

    private View.OnClickListener submitListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callApi();
        }
    };

    private void callApi(){

        HashMap<String,String> params=new HashMap<>();
        // The score is read back from tvPoint rather than the seek bar, so what is logged and sent
        // is exactly the number on screen.
        params.put(FirebaseAnalyticsConst.PARAM_RATE_SCORE,tvPoint.getText().toString());
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_RATE,params);

        Bundle ratedParams=new Bundle();
        ratedParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,genre);
        ratedParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,title);
        // Scores are reported on a scale whose top value is 10.
        ratedParams.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE,10);
        AppEventsLogger.newLogger(context).logEvent(
                AppEventsConstants.EVENT_NAME_RATED,
                Integer.parseInt(tvPoint.getText().toString()),
                ratedParams
        );

        final ProgressDialog pd=new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it mid-request; both callbacks below dismiss
        // it.
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        MovieRateRequest request=new MovieRateRequest();
        request.setMovieId(idMovie);
        request.setRating(tvPoint.getText().toString());
        TadoTV.getInstance(context).movieRate(request, new Callback<RestResponse<MovieRateResponse>>() {
            @Override
            public void onSuccess(int code, final RestResponse<MovieRateResponse> body) {
                pd.dismiss();
                UtilTadoTV.info(
                        context,
                        context.getResources().getString(R.string.text_info),
                        body.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The launching intent is reused as the result, so the caller gets
                                // its own extras back with "rating" replaced by the server's
                                // value.
                                Intent intent=getIntent();
                                intent.putExtra("rating",body.getData().getRating());
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }
                );
            }

            @Override
            public void onFailed(int code, String message) {
                // No result is set and the activity stays open, so the user can submit again.
                pd.dismiss();
                UtilTadoTV.info(
                        context,
                        code,
                        context.getResources().getString(R.string.error),
                        message
                );
            }
        });
    }

}
