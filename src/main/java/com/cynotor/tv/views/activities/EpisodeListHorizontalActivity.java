/*
 * Shows the episodes of one movie in a horizontal list that loads page by page, over a blurred
 * copy of a bitmap passed in the intent, and plays an episode when it is tapped. onCreate reads
 * the intent, builds the views, sets remote config defaults and loads page 1, and each onResume
 * fetches remote config again. loadData shares page, isLoading, hasNextPage and a load counter
 * with the refresh and scroll listeners, so only the newest reply changes the list. A tap goes
 * through callMovieDetail, then callTicketCheck and showTicketDialog when the limit_playing flag
 * is on, then callMoviePlay, which saves the player reply, starts the player and closes this
 * screen.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Episode;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.MovieEpisodeResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.HSwipeRefreshLayout;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.EpisodeHorizontalAdapter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class EpisodeListHorizontalActivity extends AppCompatActivity {

    /**
     * Remote config flag: when true, a ticket check runs before playback.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    /**
     * Remote config flag: when true, the user confirms ticket use in a dialog before playback.
     */
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";

    private RelativeLayout mainLayout;
    private ImageView ivClose, ivBackground;
    private HSwipeRefreshLayout swiper;
    private RecyclerView recyclerView;
    private ViewAnimator animator;
    private TextView tvEmpty;

    private Context context;
    private Bitmap bitmapBg;
    /**
     * page is the next page to request. It starts at 1 and only a successful reply with data moves
     * it on; page > 1 means a load appends to the list. idMovie comes from the "id_movie" extra (0
     * if absent) and marks the episode that taps ignore.
     */
    private int page, idMovie;
    /**
     * isLoading stays true from a request until its reply is accepted; hasNextPage follows the
     * reply's "more" flag.
     */
    private boolean isLoading, hasNextPage;
    // The page to go on from when a refresh fails, and the number of the latest load: the reply
    // to an earlier load, which a refresh has replaced, is dropped.
    private int pageBeforeRefresh, lastLoad;
    /**
     * Shared with the adapter. While a next page loads, its last item is a null loading row.
     */
    private ArrayList<Episode> arrayData = new ArrayList<>();
    private EpisodeHorizontalAdapter adapter;
    private EndlessRecyclerOnScrollListener loadMoreListener;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private HSwipeRefreshLayout.OnRefreshListener refreshListener = new HSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A next page still loading is given up: its loading row goes now and its reply is
            // dropped.
            if (isLoading && page > 1) {
                arrayData.remove(arrayData.size() - 1);
                adapter.notifyItemRemoved(arrayData.size());
            }
            // Lets a failed refresh go back, e.g. with pages 1 and 2 loaded page is 3: the refresh
            // asks for page 1, and on failure page returns to 3 so scrolling keeps paging.
            pageBeforeRefresh = page;
            page = 1;
            // Taking a new load number here makes any pending next-page reply stale.
            loadData(true);
        }
    };

    private EpisodeHorizontalAdapter.OnItemClickListener itemClickListener = new EpisodeHorizontalAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Episode episode, int pos) {
            // A tap on the episode already given by idMovie does nothing. Any other episode is
            // fetched and then played.
            if (idMovie != episode.getId()){
                callMovieDetail(episode.getId());
            }
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_list_horizontal);
        context = this;

        // Order matters: initView needs bitmapBg and idMovie, and initData needs the swiper,
        // adapter and scroll listener built by initView.
        getIntentData();
        initView();
        setupRemoteConfig();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a successful fetch is activated, so later getBoolean calls see the
        // new values.
        fetchRemoteMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idMovie = extras.getInt("id_movie", 0);
            // Decodes the background from the "byte_array" extra. With no extras, bitmapBg stays
            // null and idMovie stays 0.
            bitmapBg = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byte_array"), 0, getIntent().getByteArrayExtra("byte_array").length);
        }
    }

    private void setupRemoteConfig() {
        // create setting configuration
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // These XML defaults answer getBoolean until a fetched config is activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteMenu() {
        // setup remote config
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes to the
        // server
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
            }
        });
    }

    private void initView() {
        mainLayout = findViewById(R.id.main_layout);
        ivClose = findViewById(R.id.iv_close);
        swiper = findViewById(R.id.swiper);
        swiper.setOnRefreshListener(refreshListener);

        animator = findViewById(R.id.animator);
        recyclerView = findViewById(R.id.rv_movies);
        tvEmpty = findViewById(R.id.tv_empty);
        ivBackground = findViewById(R.id.iv_background);

        // The passed bitmap is center-cropped and blurred. The translucent black color shows while
        // it loads or if it fails.
        Glide.with(context)
                .load(bitmapBg)
                .thumbnail(0.1f)
                .apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.black_transparent)
                    .error(R.color.black_transparent)
                    .transforms(new CenterCrop(), new BlurTransformation()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivBackground);

        ivClose.setOnClickListener(closeListener);

        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new EpisodeHorizontalAdapter(context, idMovie,  arrayData);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // currentPage is ignored and the page field drives the request. The guards stop a second
        // load while one is running, and stop loads past the last page.
        loadMoreListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (!isLoading && hasNextPage) {
                    loadData(false);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private void initData() {
        page = 1;
        loadData(true);
    }

    /**
     * Child 1 shows the list when it holds any item, child 2 the empty view otherwise.
     */
    private void updateUI() {
        if (arrayData.size() > 0) {
            animator.setDisplayedChild(1);
        } else {
            animator.setDisplayedChild(2);
        }
    }


    /**
     * With isRefresh true it asks for page 1 and swaps the whole list when the reply comes. With
     * false it appends the next page behind a loading row. Both paths set isLoading and take a new
     * load number.
     */
    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    swiper.setRefreshing(true);
                }
            });
        }

        // null item acts as the loading footer while the next page is fetched
        if (page > 1) {
            arrayData.add(null);
            // The insert is posted so the adapter is told after the current call returns, not
            // inside the scroll callback that started the load.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayData.size() - 1);
                }
            });
        }

        isLoading = true;
        // Each call takes the next number, and its callbacks act only while it is still the
        // latest. E.g. a next-page load is number 4 and a refresh then takes 5, so reply 4 is
        // dropped.
        final int load = ++lastLoad;
        TadoTV.getInstance(context).movieEpisode(idMovie, page, new Callback<RestResponse<MovieEpisodeResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieEpisodeResponse> mResponse) {
                if (load != lastLoad) return;
                isLoading = false;

                // Removes the loading row added for this request; page still holds the requested
                // page here, as page++ comes later.
                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                // The old list stays on screen until the new first page arrives, and the scroll
                // listener's own count is reset with it.
                if (isRefresh) {
                    if (swiper.isRefreshing()) {
                        swiper.setRefreshing(false);
                    }
                    arrayData.clear();
                    loadMoreListener.reset();
                }


                if (mResponse.getData() != null) {
                    arrayData.addAll(mResponse.getData().getEpisodeList());

                    // Only "Y" keeps paging; any other value stops load-more.
                    if (mResponse.getData().getMore().equals("Y")) {
                        hasNextPage = true;
                    }else {
                        hasNextPage = false;
                    }
                    // E.g. after page 1 arrives page becomes 2, so the next load adds a loading
                    // row and appends.
                    page++;
                }else{
                    // A reply without data ends paging and leaves page unchanged.
                    hasNextPage = false;
                }

                // A full notify, because a refresh may have cleared and refilled the whole list.
                adapter.notifyDataSetChanged();
                updateUI();

            }

            @Override
            public void onFailed(int code, String errorMessage) {
                if (load != lastLoad) return;
                isLoading = false;

                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                if (isRefresh) {
                    // Restores the page saved by the refresh listener; the list shown before the
                    // refresh is kept.
                    page = pageBeforeRefresh;
                    swiper.post(new Runnable() {
                        @Override
                        public void run() {
                            swiper.setRefreshing(false);
                        }
                    });
                }


                // The empty view is shown only when nothing is listed; a list already on screen
                // stays.
                if (arrayData.size() == 0) {
                    animator.setDisplayedChild(2);
                }

                // Without a connection a fixed message is shown; otherwise the server's message is
                // shown.
                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout, R.string.error_cannot_load, Snackbar.LENGTH_LONG).show();
                }else{
                    Snackbar.make(mainLayout, errorMessage, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void callTicketCheck(final Movie movie){
        // The non-cancelable dialog blocks the screen until ticketCheck replies; both callbacks
        // dismiss it.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).ticketCheck(new Callback<RestResponse<TicketCheckResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<TicketCheckResponse> mResponse) {
                pd.dismiss();
                if (mResponse.getData() != null) {

                    // A cost of 0 tickets plays at once, still with useTicket true and 0 passed
                    // on.
                    if (mResponse.getData().getTicketForPlay() == 0){
                        callMoviePlay(movie, true, 0);
                    }else{
                        showTicketDialog(mResponse.getData(), movie);
                    }

                }else{
                    UtilTadoTV.info(context, code, getString(R.string.error), mResponse.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                pd.dismiss();
                UtilTadoTV.info(context, code, getString(R.string.error), errorMessage);
            }
        });
    }

    private void showTicketDialog(final TicketCheckResponse ticketCheck, final Movie movie) {
        // With no tickets held, only the caption from the reply is shown and nothing plays.
        // Otherwise the flag decides between a confirmation dialog and playing at once.
        if(ticketCheck.getTicketAmount()==0) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_ticket_limited);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tv_message = dialog.findViewById(R.id.tv_message);
            tv_message.setText(ticketCheck.getTicketCaption());

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }else{
            if (remoteConfig.getBoolean(LIMIT_POPUP_PLAY)) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_ticket);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tv_total_ticket = dialog.findViewById(R.id.tv_total_ticket);
                TextView tv_use_ticket = dialog.findViewById(R.id.tv_use_ticket);
                LinearLayout lin_use_ticket = dialog.findViewById(R.id.lin_use_ticket);
                LinearLayout lin_cancel = dialog.findViewById(R.id.lin_cancel);

                // E.g. 3 tickets held shows "x 3", and the use label gets the cost appended after
                // a space.
                tv_total_ticket.setText("x " + ticketCheck.getTicketAmount());
                tv_use_ticket.setText(context.getResources().getString(R.string.text_use_ticket) + " " + ticketCheck.getTicketForPlay());

                lin_use_ticket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // play
                        callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
                    }
                });
                lin_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }else{
                callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
            }
        }
    }



    /* api */
    private void callMovieDetail(int idMovie) {
        // The idMovie argument is the tapped episode's id, not the field. The blocking dialog
        // stays up until movieDetail replies.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).movieDetail(idMovie, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> mResponse) {
                pd.dismiss();
                if (mResponse.getData() != null) {
                    // With the flag off, playback starts without a ticket and with 0 as the ticket
                    // count.
                    if (remoteConfig.getBoolean(LIMIT_PLAYING)) {
                        callTicketCheck(mResponse.getData());
                    }else{
                        callMoviePlay(mResponse.getData(), false, 0);
                    }
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), mResponse.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.text_oops), errorMessage);
            }
        });
    }

    private void callMoviePlay(final Movie movie, boolean useTicket, final int ticketForPlay) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        int movieId;
        // A series with a latest episode plays that episode's id; anything else plays the movie's
        // own id.
        if (movie.isSeries() && movie.getLatestEpisode()!=null){
            movieId = movie.getLatestEpisode().getId();
        }else{
            movieId = movie.getId();
        }
        TadoTV.getInstance(context).moviePlayer(movieId, useTicket, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> mResponse) {
                // A reply without data goes through onFailed, so the dialog is dismissed and an
                // error shown.
                if (mResponse.getData() == null) {
                    onFailed(code, mResponse.getMessage());
                    return;
                }
                pd.dismiss();
                Log.d("HomeResponse", mResponse.getData().toString());
                // The player response is stored in the "com.cynotor.tv.player" preferences before the
                // player starts.
                UtilSessionPlayer.setJsonTempMovie(getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE), mResponse.getData().toString());
                Intent intent = new Intent(context, TadoTvHorizontalActivity.class);
                if (movie.isSeries() && movie.getLatestEpisode()!=null){
                    // The episode label joins the series title and episode number, e.g. a title
                    // plus " 5".
                    movie.getLatestEpisode().setSeriesName(movie.getTitle()+" "+movie.getLatestEpisode().getNumberEpisode());
                    intent.putExtra("movie", movie.getLatestEpisode());
                }else{
                    intent.putExtra("movie", movie);
                }
                intent.putExtra("title", movie.getTitle());
                if (movie.isSeries() && movie.getLatestEpisode()!=null){
                    intent.putExtra("idMovie", movie.getLatestEpisode().getId());
                }else{
                    intent.putExtra("idMovie", movie.getId());
                }
                intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                // The player gets the ticket count spent, 0 when no ticket was used.
                intent.putExtra("ticket_for_play", ticketForPlay);
                startActivity(intent);
                // Closing here means leaving the player does not come back to this list.
                finish();
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.error), errorMessage);
            }
        });
    }

}
