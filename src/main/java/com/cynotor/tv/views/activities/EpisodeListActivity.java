/*
 * Shows a paged list of episodes for the movie id passed in the intent, over a blurred background
 * built from bitmap bytes also passed in the intent. Every list load goes through loadData: page 1
 * on create, the next page when the scroll listener reaches the end and more pages exist, and page
 * 1 again on swipe-to-refresh. The fields page, isLoading, hasNextPage, pageBeforeRefresh and
 * lastLoad are shared by these paths and decide which reply is applied. Tapping another episode
 * fetches its details, may check tickets and show a ticket dialog depending on remote-config
 * flags, then requests player data, saves it to preferences and opens the player screen.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.cynotor.tv.api.rest.response.MovieEpisodeResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.EpisodeAdapter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Remote config is set up once in onCreate and fetched again on every resume, so flag changes can
 * reach the next episode tap without reopening the screen.
 */
public class EpisodeListActivity extends AppCompatActivity {

    /**
     * Remote-config key; when true, opening an episode goes through the ticket check in
     * callTicketCheck before playing, otherwise it plays with no ticket.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    /**
     * Remote-config key; when true and tickets remain, a confirm dialog is shown before tickets
     * are used; when false, play starts at once with the ticket count from the check.
     */
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";

    private Context context;
    /**
     * Same list instance the adapter shows; while a page after the first is loading, its last
     * element is a null loading row.
     */
    private ArrayList<Episode>arrayData = new ArrayList<>();
    private EpisodeAdapter adapter;
    private ViewAnimator animator;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swiper;
    private TextView tvEmpty;
    private EndlessRecyclerOnScrollListener loadMoreListener;
    /**
     * page is the next page number to request; it starts at 1 and grows by one only after a reply
     * that carries data. idMovie is 0 when the intent has no id.
     */
    private int page, idMovie;
    /**
     * True from a request until the reply for the latest load arrives; onLoadMore checks it so
     * scrolling cannot start a second load.
     */
    private boolean isLoading;
    /**
     * Set from the reply's more flag; once false, scrolling to the end requests nothing more until
     * a refresh.
     */
    private boolean hasNextPage;
    // The page to go on from when a refresh fails, and the number of the latest load: the reply
    // to an earlier load, which a refresh has replaced, is dropped.
    private int pageBeforeRefresh, lastLoad;
    private ImageView ivClose, ivBackground;
    private RelativeLayout mainLayout;
    private Bitmap bitmapBg;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_list);

        context = EpisodeListActivity.this;

        // Intent data must be read first, because initView hands idMovie to the adapter and
        // bitmapBg to Glide.
        getIntentData();
        initView();
        setupRemoteConfig();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume; fetched values only take effect once onComplete activates them.
        fetchRemoteMenu();

    }

    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idMovie = extras.getInt("id_movie", 0);
            // Runs only when extras exist, so without extras bitmapBg stays null and Glide shows
            // the error color instead.
            bitmapBg = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byte_array"), 0, getIntent().getByteArrayExtra("byte_array").length);
        }
    }
    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }
    private void fetchRemoteMenu() {
        // Cache age in seconds: one hour normally, 0 in developer mode so every fetch asks the
        // server; setupRemoteConfig turns developer mode on, so 0 is used here.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Activation makes the fetched values visible to getBoolean; until then
                        // the XML defaults or values activated earlier are returned.
                        remoteConfig.activateFetched();
                    }
                }
            });
    }
    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        ivClose = (ImageView) findViewById(R.id.iv_close);

        swiper = (SwipeRefreshLayout) findViewById(R.id.swiper);
        swiper.setOnRefreshListener(refreshListener);

        animator = (ViewAnimator) findViewById(R.id.animator);
        recyclerView = (RecyclerView) findViewById(R.id.rv_movies);

        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        ivBackground = (ImageView) findViewById(R.id.iv_background);
        // Loads the in-memory bitmap with a 10% thumbnail first, then center-crops and blurs it,
        // fading in; a transparent black color shows while loading or on error.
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
        // The adapter gets arrayData itself, so each change to the list must be followed by a
        // notify call for the view to match.
        adapter = new EpisodeAdapter(context, idMovie, arrayData);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The listener's own page number is ignored; the activity's page counter decides what is
        // requested.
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
        // Page 1 with isRefresh true, so the first reply clears the list and the refresh spinner
        // is shown during the load.
        page = 1;
        loadData(true);
    }

    /**
     * Child 1 holds the list and child 2 the empty view; a successful reply with no rows shows the
     * empty view.
     */
    private void updateUI() {
        if (arrayData.size() > 0) {
            animator.setDisplayedChild(1);
        } else {
            animator.setDisplayedChild(2);
        }
    }

    private void loadData(final boolean isRefresh) {
        // Posting runs the spinner call on the swiper's message queue, after the current work such
        // as onCreate has finished.
        if (isRefresh)
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    swiper.setRefreshing(true);
                }
            });

        // After the first page loads page is 2, so each scroll load appends a null row that the
        // adapter can draw as a loading row; refresh loads use page 1 and add none.
        if (page > 1) {
            // placeholder item while the next page loads
            arrayData.add(null);
            // Posting defers the notification until after the current callback returns, so the
            // adapter does not change while the RecyclerView is dispatching a scroll.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayData.size() - 1);
                }
            });
        }

        isLoading = true;
        // Each call takes a new number. Example: a scroll load takes 5, a refresh then takes 6;
        // when reply 5 arrives it differs from lastLoad 6 and is ignored, leaving isLoading and
        // the list to load 6.
        final int load = ++lastLoad;
        TadoTV.getInstance(context).movieEpisode(idMovie, page, new com.cynotor.tv.api.rest.Callback<RestResponse<MovieEpisodeResponse>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<MovieEpisodeResponse> response) {
                if (load != lastLoad) return;
                isLoading = false;

                // page is only advanced after this point, so page above 1 here means this load
                // added the null row at the end, which is removed before new rows are added.
                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                // A refresh replaces the list only on success, and resets the scroll listener's
                // own counters to match the shortened list.
                if (isRefresh) {
                    if (swiper.isRefreshing()) {
                        swiper.setRefreshing(false);
                    }
                    arrayData.clear();
                    loadMoreListener.reset();
                }

                if (response.getData() != null) {
                    arrayData.addAll(response.getData().getEpisodeList());

                    // Only the exact value "Y" keeps paging on. Example: the page 1 reply says
                    // "Y", so hasNextPage is true and page becomes 2, which the next scroll to the
                    // end requests.
                    if (response.getData().getMore().equals("Y")) {
                        hasNextPage = true;

                    } else {
                        hasNextPage = false;
                    }
                    page++;
                } else {
                    // A reply without data ends paging and leaves page as it was.
                    hasNextPage = false;
                }

                // A full redraw covers the rows added or cleared above, after the single-row
                // removal notice.
                adapter.notifyDataSetChanged();
                updateUI();
            }

            @Override
            public void onFailed(int statusCode, String message) {
                if (load != lastLoad) return;
                isLoading = false;
                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                if (isRefresh) {
                    // The list still holds its old rows, so paging goes on from the saved page.
                    // Example: pages 1 to 3 were loaded and page was 4; the refresh set 1, and
                    // after the failure it is 4 again.
                    page = pageBeforeRefresh;
                    //close layout swipe
                    swiper.post(new Runnable() {
                        @Override
                        public void run() {
                            swiper.setRefreshing(false);
                        }
                    });
                }

                // The empty view is shown only when there are no rows; rows loaded earlier stay
                // visible after a failed load.
                if (arrayData.size() == 0) {
                    animator.setDisplayedChild(2);
                }

                // With no connection a fixed message is shown; otherwise the message passed to
                // onFailed is shown.
                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout,R.string.error_cannot_load,Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainLayout,message,Snackbar.LENGTH_LONG).show();
                }

            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A next page still loading is given up: its loading row goes now and its reply is
            // dropped.
            if (isLoading && page > 1) {
                // The null row at the end is removed here, since the refresh reply will use page 1
                // and not remove it.
                arrayData.remove(arrayData.size() - 1);
                adapter.notifyItemRemoved(arrayData.size());
            }
            pageBeforeRefresh = page;
            page = 1;
            loadData(true);
        }
    };

    private EpisodeAdapter.OnItemClickListener itemClickListener = new EpisodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, Episode episode, int position) {
            // The episode's id is used as a movie id; tapping the row whose id equals this
            // screen's idMovie does nothing.
            if (idMovie != episode.getId()) {
                callMovieDetail(episode.getId());
            }
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Reached from the close icon and from the toolbar home item.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog cannot be cancelled and is dismissed in both callbacks. A ticketForPlay
     * of 0 plays at once with no dialog; any other value goes to showTicketDialog, and a reply
     * without data shows its message.
     */
    private void callTicketCheck(final Movie movie) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        TadoTV.getInstance(context).ticketCheck(new com.cynotor.tv.api.rest.Callback<RestResponse<TicketCheckResponse>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<TicketCheckResponse> response) {
                pd.dismiss();
                if (response.getData() != null) {
                    if (response.getData().getTicketForPlay() == 0) {
                        callMoviePlay(movie,true,0);
                    } else {
                        showTicketDialog(response.getData(), movie);
                    }
                } else {
                    UtilTadoTV.info(context, statusCode, getString(R.string.error), response.getMessage());
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, statusCode, getString(R.string.error), message);
            }
        });
    }

    private void showTicketDialog(final TicketCheckResponse ticketCheck, final Movie movie) {
        // With no tickets left, only the caption is shown and nothing plays; the user can dismiss
        // it by back or by touching outside.
        if (ticketCheck.getTicketAmount() == 0) {
            Dialog ticketLimitedDialog = new Dialog(context);
            ticketLimitedDialog.setContentView(R.layout.dialog_ticket_limited);
            ticketLimitedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView message = (TextView) ticketLimitedDialog.findViewById(R.id.tv_message);
            message.setText(ticketCheck.getTicketCaption());
            ticketLimitedDialog.setCancelable(true);
            ticketLimitedDialog.setCanceledOnTouchOutside(true);
            ticketLimitedDialog.show();
        } else {
            if (remoteConfig.getBoolean(LIMIT_POPUP_PLAY)) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_ticket);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView tvTotalTicket = (TextView) dialog.findViewById(R.id.tv_total_ticket);
                TextView tvUseTicket = (TextView) dialog.findViewById(R.id.tv_use_ticket);
                LinearLayout linUseTicket = (LinearLayout) dialog.findViewById(R.id.lin_use_ticket);
                LinearLayout linCancel = (LinearLayout) dialog.findViewById(R.id.lin_cancel);
                // Example: 3 tickets shows "x 3", and the use line ends with the number of tickets
                // one play needs.
                tvTotalTicket.setText("x " + ticketCheck.getTicketAmount());
                tvUseTicket.setText(context.getResources().getString(R.string.text_use_ticket) + " " + ticketCheck.getTicketForPlay());

                linUseTicket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog closes first, then play starts with the same ticket count the
                        // check returned.
                        callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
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
            }else{
                callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
            }
        }
    }

    /**
     * The parameter shadows the field, so the screen's own idMovie is not changed by the tap.
     */
    private void callMovieDetail(final int idMovie) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        TadoTV.getInstance(context).movieDetail(idMovie, new com.cynotor.tv.api.rest.Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<Movie> response) {
                pd.dismiss();
                if (response.getData() != null) {
                    // LIMIT_PLAYING decides whether tickets are involved; without it play starts
                    // with isTicket false and a ticket count of 0.
                    if(remoteConfig.getBoolean(LIMIT_PLAYING)) {
                        callTicketCheck(response.getData());
                    }else{
                        callMoviePlay(response.getData(), false, 0);
                    }
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.text_oops), message);
            }
        });
    }

    private void callMoviePlay(final Movie movie, final boolean isTicket, final int ticketForPlay) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        // For a series with a latest episode, the player data is requested for that episode's id,
        // and the same rule picks the idMovie extra below so both match.
        int idMovie = movie.isSeries() && movie.getLatestEpisode() != null ? movie.getLatestEpisode().getId() : movie.getId();
        TadoTV.getInstance(context).moviePlayer(idMovie, isTicket, new com.cynotor.tv.api.rest.Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<JsonObject> response) {
                // A reply without data goes to onFailed, which dismisses the progress dialog and
                // shows the message.
                if (response.getData() == null) {
                    onFailed(statusCode, response.getMessage());
                    return;
                }
                pd.dismiss();
                Log.d("HomeResponse", response.getData().toString());

                // The raw player response is kept in the "com.cynotor.tv.player" preferences (mode 0,
                // private) for the player screen.
                UtilSessionPlayer.setJsonTempMovie(getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE), response.getData().toString());

                Intent intent = new Intent(EpisodeListActivity.this.context, TadoTvPlayerActivity.class);

                if (movie.isSeries() && movie.getLatestEpisode() != null) {
                    // The series name becomes the movie title, a space and the episode number, and
                    // this episode object is sent as the movie extra.
                    movie.getLatestEpisode().setSeriesName(movie.getTitle() +" "+movie.getLatestEpisode().getNumberEpisode());
                    intent.putExtra("movie", movie.getLatestEpisode());
                } else {
                    intent.putExtra("movie", movie);
                }
                intent.putExtra("title", movie.getTitle());

                if (movie.isSeries() && movie.getLatestEpisode() != null) {
                    intent.putExtra("idMovie", movie.getLatestEpisode().getId());
                } else {
                    intent.putExtra("idMovie", movie.getId());
                }
                intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                // The number of tickets this play uses; 0 when no ticket check was made or none
                // was needed.
                intent.putExtra("ticket_for_play", ticketForPlay);
                startActivity(intent);
                // This screen closes after the player starts, so going back from the player does
                // not return to this list.
                finish();
            }

            @Override
            public void onFailed(int statusCode, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.error), message);
            }
        });
    }
}
