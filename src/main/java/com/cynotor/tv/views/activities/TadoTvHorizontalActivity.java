package com.cynotor.tv.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cynotor.tv.R;

/**
 * The landscape player: TadoTvPlayerActivity's story player, started with the same extras. It
 * opens the landscape banner and episode list screens, shows the movie's details in
 * MovieInformationActivity when the details are tapped, and reopens itself for the next episode.
 */
public class TadoTvHorizontalActivity extends TadoTvPlayerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.lin_detail).setOnClickListener(detailListener);
    }

    private View.OnClickListener detailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TadoTvHorizontalActivity.this, MovieInformationActivity.class);
            intent.putExtra("movie", getMovie());
            startActivity(intent);
        }
    };

    @Override
    protected Class<?> getEpisodeListActivityClass() {
        return EpisodeListHorizontalActivity.class;
    }

    @Override
    protected Class<?> getBannerActivityClass() {
        return BannerHorizontalActivity.class;
    }
}
