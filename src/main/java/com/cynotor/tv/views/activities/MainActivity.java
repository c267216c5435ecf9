/*
 * Shows the home screen: a horizontally looping featured carousel over a blurred copy of the
 * centered item's artwork, and a vertical list of movie segments whose rows load more items on
 * demand. Startup data arrives in intent extras. getIntentData fills the lists, initView builds
 * adapters around them and wires the listeners, and initData selects the first real featured item
 * and starts autoscroll. A Handler posts moveRunnable five seconds after each carousel settle, and
 * every scroll step cancels it, so the carousel advances one item at a time. Item clicks fetch
 * details through TadoTV and open the trailer or series screen.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.MovieTimelineResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.DisableHorizontalLinearLayoutManager;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.SnapHelperOneByOne;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MainAdapter;
import com.cynotor.tv.views.adapters.MainFeaturedAdapter;
import com.cynotor.tv.views.adapters.MainMovieAdapter;
import com.cynotor.tv.views.adapters.MainMovieLargeAdapter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MainActivity extends AppCompatActivity {

    private Context context;

    private ViewAnimator animator;
    private AppBarLayout appBarLayout;
    private RecyclerView rvFeatured, rvMovies;
    private View mainLayout;
    private ImageView ivMenu, ivBackground, ivLogo;
    private TextView tvEmpty;

    /**
     * Index into arrayFeatured of the item the carousel treats as current. moveScroll targets
     * activePos + 1, and the background artwork is loaded from this index. It is set to 1 on load
     * and updated each time scrolling goes idle.
     */
    private int activePos;
    private RelativeLayout relToolbar;

    /**
     * Segment rows for rvMovies. mainAdapter is built around this list, so it must be filled
     * before initView runs. loadData appends a null entry as a temporary loading row while a later
     * page is pending.
     */
    private ArrayList<SegmentMovie> arrayMovie = new ArrayList<>();
    /**
     * In the padded form that loadData builds, the last real item comes first, then all real
     * items, then the first real item again. Real entries sit at indexes 1 to size-2, and the two
     * ends are copies that the scroll listener jumps across.
     */
    private ArrayList<MovieLite> arrayFeatured = new ArrayList<>();

    private SwipeRefreshLayout swiper;

    private FixedLinearLayoutManager featuredLayoutManager;
    private MainFeaturedAdapter featuredAdapter;

    private MainAdapter mainAdapter;

    /**
     * moveRunnable advances the carousel by one item. It is posted on scrollHandler with a 5000 ms
     * delay and removed in onStop and on every scroll step.
     */
    private Handler scrollHandler;
    private Runnable moveRunnable;

    /**
     * isFeaturedReady stops onResume from arming autoscroll until initData or loadData has
     * positioned the carousel. isFirstDialogShow comes from the extras and decides whether the
     * first-install dialog appears.
     */
    private boolean isFeaturedReady = false, isFirstDialogShow = false;

    /**
     * page counts loaded timeline pages, and loadData treats page > 1 as a follow-up page that
     * gets a loading row. ticketEarned and ticketCaption fill the first-install dialog.
     */
    private int page, ticketEarned = 0;
    private String ticketCaption = "", from = "";
    /**
     * hasNextPage is cleared when a timeline response has no data. isLoading is true between a
     * loadData request and its callback.
     */
    private boolean hasNextPage, isLoading;

    /**
     * Snaps the featured carousel one item at a time. When scrolling goes idle, its findSnapView
     * gives the view whose position becomes activePos.
     */
    private SnapHelperOneByOne startSnapHelper;

    private EndlessRecyclerOnScrollListener loadMoreListener;

    /**
     * Movie passed in the extras. When from equals "pn", initData opens it straight in
     * TrailerMovieActivity.
     */
    private Movie movie;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // The order matters. initView builds the adapters around the lists and shows the dialog
        // using the ticket fields that getIntentData fills. initData then uses the views, adapters
        // and scrollHandler that initView creates.
        getIntentData();
        initView();
        initData();

    }

    private void getIntentData() {
        // Without extras, every field keeps its default: empty lists, no dialog, zero tickets and
        // empty strings. getString with a default returns the default for a missing key, so from
        // is not null when initData compares it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            arrayMovie = extras.getParcelableArrayList("segment_movies");
            arrayFeatured = extras.getParcelableArrayList("featured_movies");
            isFirstDialogShow = extras.getBoolean("show_first_dialog", false);
            ticketEarned = extras.getInt("ticket_earned", 0);
            ticketCaption = extras.getString("ticket_caption", "");
            from = extras.getString("from", "");
            movie = extras.getParcelable("movie");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts autoscroll on return to the screen. Any pending advance is removed first, so
        // returning does not leave two posted, and the five-second wait starts fresh.
        if (isFeaturedReady) {
            scrollHandler.removeCallbacks(moveRunnable);
            scrollHandler.postDelayed(moveRunnable, 5000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops autoscroll while the activity is not visible, so the carousel does not scroll in
        // the background. onResume posts it again.
        scrollHandler.removeCallbacks(moveRunnable);
    }

    private void initView() {

        // Shown before the views are looked up, because it needs only ticketEarned and
        // ticketCaption from getIntentData.
        if (isFirstDialogShow) {
            showFirstDialog();
        }

        mainLayout = findViewById(R.id.main_layout);
        appBarLayout = findViewById(R.id.appbarlayout);

        // The listener reads relToolbar and ivLogo, which are assigned below. Offset changes are
        // only dispatched once layout runs, which happens after onCreate has returned.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // For example, range 400 and
                // offset -360 give 0.9, which switches to the dark bar and the white logo. With a
                // range of 0, an offset of 0 gives NaN and keeps the bar transparent.
                float collapsedFraction = Float.valueOf(Math.abs(verticalOffset)) / totalScrollRange;
                if (collapsedFraction >= 0.9f) {
                    relToolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.bunker));
                    ivLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_logo_white));
                } else {
                    relToolbar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    ivLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_logo_black));
                }
            }
        });

        relToolbar = findViewById(R.id.rel_toolbar);
        ivBackground = findViewById(R.id.iv_background);
        ivLogo = findViewById(R.id.iv_logo);
        ivMenu = findViewById(R.id.iv_menu);
        swiper = findViewById(R.id.swiper);
        // Pull-to-refresh is disabled here, so the gesture cannot fire refreshListener. loadData
        // still drives the indicator through setRefreshing.
        swiper.setOnRefreshListener(refreshListener);
        swiper.setRefreshing(false);
        swiper.setEnabled(false);
        animator = findViewById(R.id.animator);
        rvMovies = findViewById(R.id.rv_movies);
        rvFeatured = findViewById(R.id.rv_featured);
        tvEmpty = findViewById(R.id.tv_empty);

        // The screen width in pixels is handed to both adapters.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        DisableHorizontalLinearLayoutManager moviesLayoutManager = new DisableHorizontalLinearLayoutManager(context);
        moviesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mainAdapter = new MainAdapter(context, arrayMovie, width);

        rvMovies.setLayoutManager(moviesLayoutManager);
        rvMovies.setAdapter(mainAdapter);
        // With no item animator, inserting and removing the null loading row and the full
        // notifyDataSetChanged refreshes apply without animation.
        rvMovies.setItemAnimator(null);

        // Horizontal featured carousel. featuredLayoutManager is kept as a field because the
        // scroll listener asks it for the first visible position and for the snapped view's
        // position.
        featuredLayoutManager = new FixedLinearLayoutManager(context);
        featuredLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        featuredAdapter = new MainFeaturedAdapter(context, arrayFeatured, width);

        rvFeatured.setLayoutManager(featuredLayoutManager);
        rvFeatured.setAdapter(featuredAdapter);

        startSnapHelper = new SnapHelperOneByOne();
        startSnapHelper.attachToRecyclerView(rvFeatured);

        // The two load-more listeners route to loadMoreSegment or loadMoreLargeSegment, depending
        // on which section adapter type asks.
        mainAdapter.setOnMovieClickListener(movieClickListener);
        mainAdapter.setOnLoadMoreListener(mainloadMoreListener);
        mainAdapter.setOnLoadMoreLargeListener(mainloadMoreLargeListener);
        featuredAdapter.setOnItemClickListener(featuredClickListener);

        rvFeatured.addOnScrollListener(featuredScrollListener);
        ivMenu.setOnClickListener(menuListener);

        // Created on the main thread, so moveRunnable runs there and can drive rvFeatured.
        scrollHandler = new Handler();
        moveRunnable = new Runnable() {
            @Override
            public void run() {
                moveScroll();
            }
        };
    }

    private void initData() {
        // Index 1 is the first real item in the padded layout, matching activePos and
        // scrollToPosition below. With no featured entries the background keeps its default.
        if (arrayFeatured.size() > 1) {
            Glide.with(context).load(arrayFeatured.get(1).getArtwork().getSmall())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(
                                    new CenterCrop(),
                                    new BlurTransformation(25)
                            ))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivBackground);
        }
        // Selects the first real featured item and marks the carousel ready, so onResume may
        // re-arm autoscroll.
        activePos = 1;
        isFeaturedReady = true;
        rvFeatured.scrollToPosition(1);
        rvMovies.requestFocus();
        // The first advance waits 1000 ms before posting and then the 5000 ms delay, so it comes
        // about six seconds after startup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollHandler.postDelayed(moveRunnable, 5000L);
            }
        }, 1000);
        updateUI();

        // When launched with from "pn" and a movie, that movie opens at once. This activity is not
        // finished, so it stays underneath.
        if (from.equals("pn")) {
            if (movie != null) {
                Intent intent = new Intent(context, TrailerMovieActivity.class);
                intent.putExtra("movie", movie);
                intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_PUSH_NOTIFICATIONS);
                startActivity(intent);
            }
        }
    }

    private void showFirstDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_first_install);
        // A transparent window background leaves only the dialog_first_install layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTotalTicket = (TextView) dialog.findViewById(R.id.tv_total_ticket);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);

        // The count is shown after "x ", so 3 tickets show "x 3".
        tvTotalTicket.setText("x " + ticketEarned);
        tvMessage.setText(ticketCaption);

        // to close the dialog when touch outside the dialog
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Switches the animator to child 1 when there are segment rows, and to child 2 otherwise.
     */
    private void updateUI() {
        if (arrayMovie.size() > 0) {
            animator.setDisplayedChild(1);
        } else {
            animator.setDisplayedChild(2);
        }
    }

    /**
     * Fetches one timeline page. With isRefresh both lists are replaced; otherwise the page is
     * appended. A page after the first gets a null loading row at the end of arrayMovie, and both
     * callbacks remove that last entry before anything else.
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

        if (page > 1) {
            arrayMovie.add(null);
            final Handler handler = new Handler();
            // notifyItemInserted is posted rather than called directly, so the adapter learns of
            // the new row on a later main-thread message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mainAdapter.notifyItemInserted(arrayMovie.size() - 1);
                }
            });
        }

        isLoading = true;

        TadoTV.getInstance(context).movieTimeline(new Callback<RestResponse<MovieTimelineResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieTimelineResponse> response) {
                isLoading = false;

                // Removes the loading row. notifyItemRemoved receives the new size, which is the
                // removed row's old index. For example, 4 rows plus the null give size 5; removing
                // index 4 leaves size 4, and index 4 is notified.
                if (page > 1 && arrayMovie.size() > 0) {
                    arrayMovie.remove(arrayMovie.size() - 1);
                    mainAdapter.notifyItemRemoved(arrayMovie.size());
                }

                // On refresh, the old lists are cleared only when the new page arrives, so the
                // current rows stay visible while it loads.
                if (isRefresh) {
                    if (swiper.isRefreshing()) {
                        swiper.setRefreshing(false);
                    }

                    arrayMovie.clear();
                    arrayFeatured.clear();

                    loadMoreListener.reset();
                }

                // A null data payload ends paging by clearing hasNextPage. page and activePos then
                // stay as they were.
                if (response.getData() != null) {
                    System.out.println("arrayfeatured size : " + response.getData().getFeatured().getMovieList().size());
                    arrayMovie.addAll(response.getData().getSegmentMovie());
                    ArrayList<MovieLite> movieList = response.getData().getFeatured().getMovieList();

                    // Rebuilds the carousel padding. For example, A,B,C becomes [C,A,B,C,A] with
                    // size 5, so index 1 is A. An empty featured list adds nothing.
                    if (!movieList.isEmpty()) {
                        arrayFeatured.add(movieList.get(movieList.size() - 1)); // take last item
                        arrayFeatured.addAll(response.getData().getFeatured().getMovieList());
                        arrayFeatured.add(movieList.get(0)); // take first item
                        System.out.println("arrayfeatured after : " + arrayFeatured.size());

                        Glide.with(context).load(arrayFeatured.get(1).getArtwork().getSmall())
                                .thumbnail(0.1f)
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.ic_default_movie)
                                        .error(R.drawable.ic_default_movie)
                                        .transforms(
                                                new CenterCrop(),
                                                new BlurTransformation(25)
                                        ))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(ivBackground);
                    }
                    // The carousel restarts at the first real item, and the next request asks for
                    // the following page.
                    activePos = 1;
                    page++;
                } else {
                    hasNextPage = false;
                }

                // Both adapters refresh in full and the carousel jumps back to index 1. Autoscroll
                // is then armed again with the same 1000 ms plus 5000 ms wait as initData.
                isFeaturedReady = true;
                featuredAdapter.notifyDataSetChanged();
                mainAdapter.notifyDataSetChanged();
                rvFeatured.scrollToPosition(1);
                rvMovies.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollHandler.postDelayed(moveRunnable, 5000L);
                    }
                }, 1000);
                updateUI();
            }

            @Override
            public void onFailed(int code, String message) {
                isLoading = false;

                // Removes the loading row the same way as onSuccess. When no rows are left, the
                // animator shows child 2. When offline, the snackbar shows the fixed
                // error_cannot_load text; otherwise it shows the server message.
                if (page > 1 && arrayMovie.size() > 0) {
                    arrayMovie.remove(arrayMovie.size() - 1);
                    mainAdapter.notifyItemRemoved(arrayMovie.size());
                }

                if (isRefresh) {
                    swiper.post(new Runnable() {
                        @Override
                        public void run() {
                            swiper.setRefreshing(false);
                        }
                    });
                }

                if (arrayMovie.size() == 0) {
                    animator.setDisplayedChild(2);
                }

                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout,
                            R.string.error_cannot_load,
                            Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainLayout,
                            message,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A non-cancelable progress dialog blocks input until the detail request answers, and both
     * callbacks dismiss it first. With data, TrailerMovieActivity opens with the movie, the click
     * type and from "main". Without data, the response message appears in an info dialog.
     */
    private void callMovieDetail(int id, final int type) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        TadoTV.getInstance(context).movieDetail(id, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> response) {
                pd.dismiss();
                if (response.getData() != null) {
                    Intent intent = new Intent(context, TrailerMovieActivity.class);
                    intent.putExtra("movie", response.getData());
                    intent.putExtra("type", type);
                    intent.putExtra("from", "main");
                    intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                    startActivity(intent);
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.text_oops), message);
            }
        });
    }

    /**
     * Requests page 1 of the series. With data, it opens SeriesNewActivity with the series id,
     * poster, latest episode and first movie list. hasNextPage is true only when getMore is
     * exactly "Y"; any other value, such as "N", means no further pages.
     */
    private void callMovieSeriesDetail(final int idMovie, int type) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        TadoTV.getInstance(context).movieSeriesDetail(idMovie, 1,
                new Callback<RestResponse<MovieSeriesResponse>>() {
                    @Override
                    public void onSuccess(int code, RestResponse<MovieSeriesResponse> response) {
                        pd.dismiss();
                        if (response.getData() != null) {
                            Intent intent = new Intent(context, SeriesNewActivity.class);
                            intent.putExtra("id_series", idMovie);
                            intent.putExtra("series_poster",
                                    response.getData().getSeriesPoster());
                            intent.putExtra("latest_episode",
                                    response.getData().getLatestEpisode());
                            intent.putExtra("movie_list",
                                    response.getData().getMovieList());
                            intent.putExtra("hasNextPage",
                                    response.getData().getMore().equals("Y"));
                            startActivity(intent);
                        } else {
                            UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        pd.dismiss();
                        UtilTadoTV.info(context, 0, getString(R.string.text_oops), message);
                    }
                });
    }

    /**
     * Type 1 always goes through callMovieDetail, even for a series. Other types choose the series
     * or movie request by isSeries. callMovieDetail forwards the type as the "type" extra.
     */
    private MainAdapter.OnMovieClickListener movieClickListener = new MainAdapter.OnMovieClickListener() {
        @Override
        public void onItemClick(View view, MovieLite movie, int position, int type) {
            if (type == 1) {
                callMovieDetail(movie.getId(), type);
            } else {
                if (movie.isSeries()) {
                    callMovieSeriesDetail(movie.getId(), type);
                } else {
                    callMovieDetail(movie.getId(), type);
                }
            }
        }
    };

    private MainAdapter.OnLoadMoreListener mainloadMoreListener = new MainAdapter.OnLoadMoreListener() {

        @Override
        public void onLoad(MainMovieAdapter section, SegmentMovie data, int sectionPosition) {
            loadMoreSegment(section, data, sectionPosition);
        }
    };

    private MainAdapter.OnLoadMoreLargeListener mainloadMoreLargeListener = new MainAdapter.OnLoadMoreLargeListener() {

        @Override
        public void onLoad(MainMovieLargeAdapter section, SegmentMovie data, int sectionPosition) {
            loadMoreLargeSegment(section, data, sectionPosition);
        }
    };

    /**
     * Featured clicks use type 2, so they take the same series-or-movie choice as segment clicks
     * of types other than 1.
     */
    private MainFeaturedAdapter.OnItemClickListener featuredClickListener = new MainFeaturedAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, MovieLite movie, int position) {
            if (movie.isSeries()) {
                callMovieSeriesDetail(movie.getId(), 2);
            } else {
                callMovieDetail(movie.getId(), 2);
            }
        }
    };

    /**
     * Every scroll step cancels the pending advance, so a drag or a programmed scroll postpones
     * autoscroll until the idle state posts it again.
     */
    private RecyclerView.OnScrollListener featuredScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollHandler.removeCallbacks(moveRunnable);

            int firstItem = featuredLayoutManager.findFirstVisibleItemPosition();

            // jump between the duplicated edge items so the carousel loops
            if (firstItem > 0 && firstItem % (arrayFeatured.size() - 1) == 0) {
                recyclerView.getLayoutManager().scrollToPosition(1);
            } else if (firstItem == 0) {
                recyclerView.getLayoutManager().scrollToPosition(arrayFeatured.size() - 2);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When the carousel settles, the snapped view's position becomes activePos. Without a
            // snap view the last index is used, and a position past the end falls back to 1. The
            // background then reloads from that item, blurred with radius 25.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View centerView = startSnapHelper.findSnapView(featuredLayoutManager);
                int pos;
                if (centerView != null) {
                    pos = featuredLayoutManager.getPosition(centerView);
                } else {
                    pos = arrayFeatured.size() - 1;
                }

                if (pos >= arrayFeatured.size()) {
                    pos = 1;
                }

                activePos = pos;

                // Once the activity is finishing, neither the background load nor another advance
                // is started, so autoscroll stops with the screen.
                if (!isFinishing()) {
                    Glide.with(context).load(arrayFeatured.get(activePos).getArtwork().getSmall())
                            .thumbnail(0.1f)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.ic_default_movie)
                                    .error(R.drawable.ic_default_movie)
                                    .transforms(
                                            new CenterCrop(),
                                            new BlurTransformation(25)
                                    ))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(ivBackground);
                    scrollHandler.postDelayed(moveRunnable, 5000L);
                }
            }
        }
    };

    /**
     * On the first call for a segment (page 0), the ids already shown are joined into a comma
     * list; ids 5, 8 and 13 give "5,8,13". That list is stored on the segment and sent as except
     * with every later request. Page 0 becomes 1 before the first request, and each success
     * increments it.
     */
    private void loadMoreSegment(final MainMovieAdapter section, final SegmentMovie segment, int sectionPosition) {
        String except = "";
        if (segment.getPage() == 0) {
            segment.setPage(1);
            // buat pertama kali ambil exceptnya dulu
            for (int i = 0; i < segment.getMovieList().size(); i++) {
                if (i == segment.getMovieList().size() - 1) {
                    except = except + String.valueOf(segment.getMovieList().get(i).getId());
                } else {
                    except = except + String.valueOf(segment.getMovieList().get(i).getId()) + ",";
                }
            }
            segment.setExcept(except);
        } else {
            except = segment.getExcept();
        }

        // A null entry at the end of the section's data stands for the loading row. Both callbacks
        // remove the last entry, so this row must stay last while the request runs.
        section.getData().add(null);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                section.notifyItemInserted(section.getData().size() - 1);
            }
        });

        // Marks the segment busy for the duration of the request, and both callbacks clear the
        // flag first.
        segment.setLoading(true);
        TadoTV.getInstance(context).movieSegmentMore(segment.getId(), except, segment.getPage(),
                new Callback<RestResponse<SegmentMovie>>() {
                    @Override
                    public void onSuccess(int code, RestResponse<SegmentMovie> response) {
                        segment.setLoading(false);

                        section.getData().remove(section.getData().size() - 1);
                        section.notifyItemRemoved(section.getData().size());

                        // On success, the new movies are appended to the segment's list and to the
                        // section's data, the server's more flag is taken over and the page
                        // advances. Missing data sets more to "N". A full notifyDataSetChanged
                        // follows either way.
                        if (response.getData() != null && response.getData().getMovieList() != null) {
                            segment.getMovieList().addAll(response.getData().getMovieList());
                            segment.setMore(response.getData().getMore());
                            segment.setPage(segment.getPage() + 1);
                            section.getData().addAll(response.getData().getMovieList());
                        } else {
                            segment.setMore("N");
                        }

                        section.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        segment.setLoading(false);

                        section.getData().remove(section.getData().size() - 1);
                        section.notifyItemRemoved(section.getData().size());

                        if (!UtilTadoTV.isNetworkConnected(context)) {
                            Snackbar.make(mainLayout,
                                    R.string.error_cannot_load,
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(mainLayout,
                                    message,
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as loadMoreSegment, for the large section adapter: the same except list, page
     * counting, null loading row and more-flag handling.
     */
    private void loadMoreLargeSegment(final MainMovieLargeAdapter section, final SegmentMovie segment, int sectionPosition) {
        String except = "";
        if (segment.getPage() == 0) {
            segment.setPage(1);
            // buat pertama kali ambil exceptnya dulu
            for (int i = 0; i < segment.getMovieList().size(); i++) {
                if (i == segment.getMovieList().size() - 1) {
                    except = except + String.valueOf(segment.getMovieList().get(i).getId());
                } else {
                    except = except + String.valueOf(segment.getMovieList().get(i).getId()) + ",";
                }
            }
            segment.setExcept(except);
        } else {
            except = segment.getExcept();
        }

        section.getData().add(null);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                section.notifyItemInserted(section.getData().size() - 1);
            }
        });

        segment.setLoading(true);
        TadoTV.getInstance(context).movieSegmentMore(segment.getId(), except, segment.getPage(),
                new Callback<RestResponse<SegmentMovie>>() {
                    @Override
                    public void onSuccess(int code, RestResponse<SegmentMovie> response) {
                        segment.setLoading(false);

                        section.getData().remove(section.getData().size() - 1);
                        section.notifyItemRemoved(section.getData().size());

                        if (response.getData() != null && response.getData().getMovieList() != null) {
                            segment.getMovieList().addAll(response.getData().getMovieList());
                            segment.setMore(response.getData().getMore());
                            segment.setPage(segment.getPage() + 1);
                            section.getData().addAll(response.getData().getMovieList());
                        } else {
                            segment.setMore("N");
                        }

                        section.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        segment.setLoading(false);

                        section.getData().remove(section.getData().size() - 1);
                        section.notifyItemRemoved(section.getData().size());

                        if (!UtilTadoTV.isNetworkConnected(context)) {
                            Snackbar.make(mainLayout,
                                    R.string.error_cannot_load,
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(mainLayout,
                                    message,
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Smoothly scrolls the carousel to the item after activePos; activePos itself changes only
     * when scrolling goes idle. Speed is 120 / densityDpi milliseconds per pixel: 0.25 ms at 480
     * dpi, so a 1080-pixel move takes about 270 ms.
     */
    private void moveScroll() {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(rvFeatured.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_ANY;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 120f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(activePos + 1);
        rvFeatured.getLayoutManager().startSmoothScroll(smoothScroller);

    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }
    };

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens MenuActivity with a slide transition from the right.
            Intent intent = new Intent(context, MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    @Override
    public void onBackPressed() {
        // finish ends the activity and overridePendingTransition sets the reverse slide for
        // leaving. super.onBackPressed then runs on an activity that is already finishing.
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs EVENT_WATCHED_CONTENT_EXIT, with no parameters, through the app's event tracker
        // each time this activity is destroyed.
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_EXIT, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like the back key, and every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
