/*
 * Shows one series: a header item built from the launching intent's poster and latest episode,
 * followed by a three-column grid of episodes that loads more pages on scroll and restarts from
 * page one on pull-to-refresh. onCreate reads the intent extras first, because initView reads the
 * title from the latest episode and initData hands the already-filled list to the adapter. Every
 * tap on an episode, the header movie or its play control goes through callMovieDetail. A play tap
 * may then pass through a remote-config-gated ticket check and a confirmation dialog before
 * callMoviePlay stores the player data and opens a portrait or horizontal player. The page counter
 * and the hasNextPage and isLoading flags are shared by the scroll listener, the refresh listener
 * and the network callbacks.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedGridLayoutManager;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.SeriesEpisodeAdapter;

import java.util.ArrayList;

public class SeriesNewActivity extends AppCompatActivity {
    /**
     * Remote config key; when true, a play request goes through the ticket check before playback
     * starts.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    /**
     * Remote config key; when true and the user holds tickets, a confirmation dialog is shown
     * before a ticket is spent.
     */
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";

    private RecyclerView rvMovies;
    private ImageView ivBackground, ivBack;
    private TextView tvTitle;
    private RelativeLayout mainLayout;

    private Context context;

    /**
     * Next page number to request from the series detail endpoint. It starts at 1, becomes 2 when
     * the intent reports more pages, and grows after each successful load that returns data.
     */
    private int page;
    /**
     * hasNextPage gates load-more, and isLoading stops the scroll listener from starting a second
     * request while one is still in flight.
     */
    private boolean hasNextPage, isLoading;
    private int idSeries;
    private String seriesPoster;
    private Movie latestEpisode;

    /**
     * Backing list shared with the adapter. Index 0 is the header item, and a null entry is a
     * temporary loading row appended while a page after the first loads.
     */
    private ArrayList<MovieLite> arrayMovie = new ArrayList<>();
    private SeriesEpisodeAdapter adapter;
    private EndlessRecyclerOnScrollListener loadMoreListener;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    // reload the first page
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting page before loadData means no loading row is appended. The refresh flag
            // makes onSuccess clear the list and reset the scroll listener before adding the first
            // page.
            page = 1;
            loadData(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_new);

        context = this;
        page = 1;

        // Order matters: getIntentData fills latestEpisode and seriesPoster, which initView and
        // initData dereference. It also fills arrayMovie, which the adapter created in initData
        // receives.
        getIntentData();
        initView();
        setupRemoteConfig();
        initData();
    }

    private void getIntentData() {
        // Without extras nothing is seeded, and latestEpisode and seriesPoster stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idSeries = bundle.getInt("id_series", 0);
            seriesPoster = bundle.getString("series_poster", "");
            latestEpisode = bundle.getParcelable("latest_episode");

            // Episodes already fetched by the launching screen, so the first page is not requested
            // again here.
            ArrayList<MovieLite> movies = bundle.getParcelableArrayList("movie_list");

            MovieLite headerItem = new MovieLite();
            headerItem.setSeriesPoster(seriesPoster);
            headerItem.setLatestEpisode(latestEpisode);

            // With exactly one episode, only the header is added, flagged to hide the episode
            // list. With several, they follow the header; for example, 4 episodes give 5 items.
            if (movies.size() == 1) {
                headerItem.setEpisodeListShow(false);
                arrayMovie.add(headerItem);
            } else {
                headerItem.setEpisodeListShow(true);
                arrayMovie.add(headerItem);
                arrayMovie.addAll(movies);
            }

            // If the launcher reported more pages, page moves to 2 so that the first load-more
            // call asks for the second page.
            hasNextPage = bundle.getBoolean("hasNextPage");
            if (hasNextPage) {
                page++;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches remote config each time the screen returns to the foreground, so the ticket
        // flags can change between plays.
        fetchRemoteMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupRemoteConfig() {
        // enable developer mode
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        // Developer mode is what makes fetchRemoteMenu use a zero cache expiration, which forces a
        // server fetch on every resume.
        remoteConfig.setConfigSettings(configSettings);

        // use default value from XML
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteMenu() {
        // Used only when developer mode is off; fetched values may then be reused for up to an
        // hour.
        long cacheExpiration = 3600; // 1 hour in seconds.

        // If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from server
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // fetch remote config and wait until fetch completed
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Values are activated only on success. On failure, the previously active
                        // values or the XML defaults stay in use for LIMIT_PLAYING and
                        // LIMIT_POPUP_PLAY.
                        if (task.isSuccessful()) {
                            // after config data is successfully fetched
                            // it must be activated before newly fetched values are returned.
                            remoteConfig.activateFetched();
                        }
                    }
                });
    }

    // initialize view widget
    private void initView(){
        mainLayout = findViewById(R.id.main_layout);
        ivBackground = findViewById(R.id.iv_background);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rvMovies = findViewById(R.id.rv_movies);

        // Needs latestEpisode from the intent extras; the screen title comes from that episode's
        // series title.
        tvTitle.setText(latestEpisode.getSeriesTitle());
    }

    // initialize data
    private void initData(){
        // load thumbnail poster
        if (!seriesPoster.equals("")) {
            // Skipped when the poster is empty, which leaves the background as laid out. The 0.1
            // thumbnail shows a tenth-size image first, and the placeholder also stands in when
            // loading fails.
            Glide.with(context)
                    .load(seriesPoster)
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop()))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(ivBackground);
        }

        // function click
        ivBack.setOnClickListener(backListener);

        // create recycler manager
        FixedGridLayoutManager manager = new FixedGridLayoutManager(context, 3);
        // Items of view type 1 take one of the three columns, so three of them share a row. Every
        // other view type spans all three columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) != 1) ? 3 : 1;
            }
        });

        // init recycler adapter
        adapter = new SeriesEpisodeAdapter(context, arrayMovie);
        // These three listeners route list taps, the header movie tap and the play tap into
        // callMovieDetail.
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnMovieClickListener(movieClickListener);
        adapter.setOnPlayClickListener(playClickListener);
        rvMovies.setLayoutManager(manager);
        rvMovies.setAdapter(adapter);
        // The page argument of onLoadMore is ignored; the activity's own page counter decides what
        // is fetched. The isLoading and hasNextPage checks keep duplicate or past-the-end requests
        // from starting.
        loadMoreListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (!isLoading && hasNextPage) {
                    loadData(false);
                }
            }
        };
        rvMovies.addOnScrollListener(loadMoreListener);
    }

    // get movies series data with adding load more
    private void loadData(final boolean isRefresh){
        // For pages after the first, a null placeholder is appended as a loading row. The insert
        // notification is posted to a handler so it runs after the current scroll callback rather
        // than during it.
        if (page > 1) {
            arrayMovie.add(null);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayMovie.size()-1);
                }
            });
        }

        // Set before the request so that scroll events arriving meanwhile do not start another
        // load.
        isLoading = true;

        TadoTV.getInstance(context).movieSeriesDetail(idSeries, page, new Callback<RestResponse<MovieSeriesResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieSeriesResponse> response) {
                isLoading = false;

                // Removes the trailing placeholder added above. page has not been incremented yet,
                // so this page > 1 test matches the one used when the placeholder was added.
                if (page > 1) {
                    if (arrayMovie.size() > 0) {
                        arrayMovie.remove(arrayMovie.size()-1);
                        adapter.notifyItemRemoved(arrayMovie.size());
                    }
                }

                // On refresh, the whole list, the header item included, is cleared before the new
                // page is added.
                if (isRefresh) {
                    arrayMovie.clear();
                    loadMoreListener.reset();
                }

                if (response.getData() != null) {
                    arrayMovie.addAll(response.getData().getMovieList());

                    // Another page exists only when the server's more flag equals "Y"; any other
                    // value ends paging.
                    if (response.getData().getMore().equals("Y")) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }

                    // page advances only when data arrived. A null payload leaves page unchanged
                    // and turns paging off.
                    page++;
                } else {
                    hasNextPage = false;
                }

                // Full rebind, since items may have been cleared as well as appended.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String message) {
                isLoading = false;

                // The failure path removes the placeholder the same way and leaves page and
                // hasNextPage unchanged, so the next scroll retries the same page.
                if (page > 1) {
                    if (arrayMovie.size() > 0) {
                        arrayMovie.remove(arrayMovie.size()-1);
                        adapter.notifyItemRemoved(arrayMovie.size());
                    }
                }
                
                // When offline, a generic cannot-load message is shown; otherwise the server's
                // message is shown.
                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout, R.string.error_cannot_load, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    // check ticket user data API request
    private void callTicketCheck(final Movie newMovie) {
        // This non-cancelable progress dialog blocks interaction until the callback dismisses it,
        // on both the success and the failure path.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.text_please_wait));
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        TadoTV.getInstance(context).ticketCheck(new Callback<RestResponse<TicketCheckResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<TicketCheckResponse> response) {
                progressDialog.dismiss();

                if (response.getData() != null) {
                    // A ticket cost of zero plays at once, with play true and zero tickets; any
                    // other cost goes to showTicketDialog.
                    if (response.getData().getTicketForPlay() == 0) {
                        callMoviePlay(newMovie, true,0);
                    } else {
                        showTicketDialog(response.getData(), newMovie);
                    }
                } else {
                    UtilTadoTV.info(context, code, getString(R.string.error), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                progressDialog.dismiss();

                UtilTadoTV.info(context, code, getString(R.string.error), message);
            }
        });
    }

    // show dialog confirmation user ticket data box
    private void showTicketDialog(final TicketCheckResponse response, final Movie newMovie) {
        // With no tickets held, a limited-ticket dialog shows the server caption and playback does
        // not start.
        if (response.getTicketAmount() == 0) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_ticket_limited);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            tvMessage.setText(response.getTicketCaption());

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            // With the popup flag on, the user confirms spending getTicketForPlay tickets. With it
            // off, playback starts straight away with that count.
            if (remoteConfig.getBoolean(LIMIT_POPUP_PLAY)) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_ticket);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tvTotalTicket = dialog.findViewById(R.id.tv_total_ticket);
                TextView tvUseTicket = dialog.findViewById(R.id.tv_use_ticket);
                LinearLayout linUseTicket = dialog.findViewById(R.id.lin_use_ticket);
                LinearLayout linCancel = dialog.findViewById(R.id.lin_cancel);

                // Shows, for example, "x 5" for five tickets held, plus the use-ticket label
                // followed by this play's cost.
                tvTotalTicket.setText("x " + response.getTicketAmount());
                tvUseTicket.setText(context.getResources().getString(R.string.text_use_ticket)
                        + " " + response.getTicketForPlay());

                linUseTicket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The dialog is dismissed first, then the ticket cost is passed on so the
                        // player intent carries it as ticket_for_play.
                        callMoviePlay(newMovie, true, response.getTicketForPlay());
                    }
                });

                linCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                callMoviePlay(newMovie, true, response.getTicketForPlay());
            }
        }
    }

    // get movie detail API request
    private void callMovieDetail(int movieId, final int movieType, final boolean isPlay){
        // Loads the full movie and then either starts the play flow or opens the trailer screen.
        // movieType is only forwarded to TrailerMovieActivity.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.text_please_wait));
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        TadoTV.getInstance(context).movieDetail(movieId, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> response) {
                progressDialog.dismiss();

                if (response.getData() != null) {
                    if (isPlay) {
                        // With LIMIT_PLAYING on, play goes through the ticket check. Otherwise
                        // callMoviePlay runs with play false and a ticket cost of 0.
                        if (remoteConfig.getBoolean(LIMIT_PLAYING)) {
                            callTicketCheck(response.getData());
                        } else {
                            callMoviePlay(response.getData(), false,0);
                        }
                    } else {
                        // A non-play tap opens the trailer screen with the fetched movie, its type
                        // and fixed source markers.
                        Intent trailer = new Intent(context, TrailerMovieActivity.class);
                        trailer.putExtra("movie", response.getData());
                        trailer.putExtra("type", movieType);
                        trailer.putExtra("from", "main");
                        trailer.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                        startActivity(trailer);
                    }
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                progressDialog.dismiss();

                UtilTadoTV.info(context, 0,  getString(R.string.text_oops), message);
            }
        });
    }

    // call play movie API request
    private void callMoviePlay(final Movie movie, boolean play, final int ticketForPlay){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.text_please_wait));
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        // For a series with a latest episode, the episode's id is requested instead of the series
        // id. For example, series 10 with latest episode 57 requests player data for 57.
        int movieId = 0;
        if (movie.isSeries() && movie.getLatestEpisode() != null) {
            movieId = movie.getLatestEpisode().getId();
        } else {
            movieId = movie.getId();
        }

        TadoTV.getInstance(context).moviePlayer(movieId, play, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                // A missing payload is sent to onFailed, which dismisses the progress dialog and
                // shows the message, so the early return leaves no dialog open.
                if (response.getData() == null) {
                    onFailed(code, response.getMessage());
                    return;
                }
                progressDialog.dismiss();

                Log.d("HomeResponse", response.getData().toString());

                // The raw player payload is stored in the private player preferences file through
                // UtilSessionPlayer; only movie metadata travels in the intent.
                SharedPreferences pref = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
                UtilSessionPlayer.setJsonTempMovie(pref, response.getData().toString());

                Intent intent;
                // The movie's portrait flag chooses between the portrait player and the horizontal
                // one.
                if (movie.isPortrait()) {
                    intent = new Intent(context, TadoTvPlayerActivity.class);
                } else {
                    intent = new Intent(context, TadoTvHorizontalActivity.class);
                }

                // if series movie
                if (movie.isSeries() && movie.getLatestEpisode() != null) {
                    // The episode's series name becomes the movie title, a space and the episode
                    // number; episode number 3 of a given title gives that title followed by " 3".
                    movie.getLatestEpisode().setSeriesName(movie.getTitle() + " " + movie.getLatestEpisode().getNumberEpisode());
                    intent.putExtra("movie", movie.getLatestEpisode());
                } else {
                    intent.putExtra("movie", movie);
                }

                // The title is always the parent movie's title, while idMovie follows the same
                // episode-or-movie choice used for the player request.
                intent.putExtra("title", movie.getTitle());

                // set movie ID
                if (movie.isSeries() && movie.getLatestEpisode() != null) {
                    intent.putExtra("idMovie", movie.getLatestEpisode().getId());
                } else {
                    intent.putExtra("idMovie", movie.getId());
                }

                intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                intent.putExtra("ticket_for_play", ticketForPlay);
                startActivity(intent);
            }

            @Override
            public void onFailed(int code, String message) {
                progressDialog.dismiss();

                UtilTadoTV.info(context, 0, getString(R.string.error), message);
            }
        });
    }

    // event item Click movie list
    private SeriesEpisodeAdapter.OnItemClickListener itemClickListener = new SeriesEpisodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, MovieLite movie, int position) {
            // The list tap and the header movie tap both pass type 2 with isPlay false, so both
            // open the trailer screen.
            callMovieDetail(movie.getId(), 2, false);
        }
    };

    // event click movie trailer
    private SeriesEpisodeAdapter.OnMovieClickListener movieClickListener = new SeriesEpisodeAdapter.OnMovieClickListener() {
        @Override
        public void onMovieClick(View view, Movie movie) {
            callMovieDetail(movie.getId(), 2, false);
        }
    };

    // event click movie play
    private SeriesEpisodeAdapter.OnPlayClickListener playClickListener = new SeriesEpisodeAdapter.OnPlayClickListener() {
        @Override
        public void onPlayClick(View view, Movie movie) {
            // The play tap uses the same detail fetch with isPlay true, which leads either to the
            // ticket flow or to direct play.
            callMovieDetail(movie.getId(), 2, true);
        }
    };

    // event component click
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The on-screen back control only finishes the activity, without the slide transition
            // that onBackPressed applies.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        // Applies the slide animation to the finishing activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends an exit event through the application-level tracker each time this screen is
        // destroyed.
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_EXIT, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button behaves like the system back key, transition included.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
