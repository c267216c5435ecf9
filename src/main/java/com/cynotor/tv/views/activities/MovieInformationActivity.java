/*
 * Shows the genre, title, views, duration and synopsis of a Movie passed as the "movie" parcelable
 * extra. getIntentData must run before initData, which reads the movie, and initView must run
 * before initData, which fills the views. Both the close button and back finish the screen with a
 * slide animation.
 */
package com.cynotor.tv.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;

public class MovieInformationActivity extends AppCompatActivity {

    private ImageView ivClose;
    private TextView tvGenre;
    private TextView tvTitle;
    private TextView tvViews;
    private TextView tvTime;
    private TextView tvDesc;

    private Movie movie;

    private Context context;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_information);
        context = this;

        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            movie = extras.getParcelable("movie");
        }
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvGenre = findViewById(R.id.tv_genre);
        tvTitle = findViewById(R.id.tv_title);
        tvViews = findViewById(R.id.tv_views);
        tvTime = findViewById(R.id.tv_time);
        tvDesc = findViewById(R.id.tv_desc);

        ivClose.setOnClickListener(closeListener);
    }

    /**
     * Reads the movie stored by getIntentData; with no extras in the intent, movie stays null.
     */
    private void initData() {
        tvGenre.setText(movie.getGenre());
        tvTitle.setText(movie.getTitle());
        tvViews.setText(movie.getView());
        tvTime.setText(movie.getDuration().getLongStr());
        tvDesc.setText(movie.getSynopsis());
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
            // Set right after finish so the slide animation is used for this exit.
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
