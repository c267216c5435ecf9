/*
 * Shows a paged grid of watched movies fetched from the TadoTV API's movieWatched call, with
 * pull-to-refresh and more rows loaded on scroll. initData and the refresh listener ask for page 1
 * with isRefresh set, and the scroll listener asks for the next page; both go through loadData.
 * loadData appends a null placeholder row for pages past the first and numbers each request so
 * that only the latest reply is applied. Replies update the shared list arrayData, the page cursor
 * and hasNextPage, then switch the ViewAnimator between the list and the empty view. Taps log
 * analytics events and open TrailerMovieActivity.
 */
package com.cynotor.tv.views.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedGridLayoutManager;
import com.cynotor.tv.utils.ItemOffsetDecoration;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.WatchedMovieAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchedMoviesActivity extends AppCompatActivity {
    private LinearLayout mainLayout;
    private Toolbar toolbar;
    private SwipeRefreshLayout swiper;
    private ViewAnimator animator;
    private EndlessRecyclerOnScrollListener loadMoreListener;
    private RecyclerView recyclerView;
    private WatchedMovieAdapter adapter;
    /**
     * Handed to the adapter in initView; a null entry at the end stands for the loading row while
     * a page past the first is in flight.
     */
    private ArrayList<Movie> arrayData;
    /**
     * Next page to request, starting at 1. It advances only after a reply that carries data, so
     * once pages 1 and 2 have loaded it holds 3.
     */
    private int page;
    // The page to go on from when a refresh fails, and the number of the latest load: the reply
    // to an earlier load, which a refresh has replaced, is dropped.
    private int pageBeforeRefresh, lastLoad;
    /**
     * Set from the start of a request until its current reply arrives; onLoadMore skips while it
     * is set, so further scrolling doesn't fire a second request.
     */
    private boolean isLoading;
    /**
     * Set from the reply's more flag, and false when a reply has no data, which stops load-more
     * until a refresh.
     */
    private boolean hasNextPage;
    private TextView tvEmpty;

    private Context context;

    /**
     * Creating the list here means it already exists when initView hands it to the adapter.
     */
    public WatchedMoviesActivity() {
        arrayData = new ArrayList<Movie>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watched_movies);

        context = this;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the trailer screen logs the screen and the
        // open event again.
        TadoTVApp.getInstance().setScreenTracker(this, FirebaseAnalyticsConst.WATCHED_MOVIES_SCREEN);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_OPEN, null);
    }

    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Relies on the up arrow enabled just above; the icon is tinted black with SRC_ATOP.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        swiper = (SwipeRefreshLayout) findViewById(R.id.swiper);
        swiper.setOnRefreshListener(refreshListener);
        animator = (ViewAnimator) findViewById(R.id.animator);
        recyclerView = (RecyclerView)findViewById(R.id.rv_movies);
        tvEmpty = (TextView)findViewById(R.id.tv_empty);

        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(context, 2);
        adapter = new WatchedMovieAdapter(context, arrayData);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.twelve_dp));
        recyclerView.setAdapter(adapter);
        // The page number passed in by the scroll listener is ignored; the activity's own page
        // field decides what is fetched.
        loadMoreListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!isLoading && hasNextPage) {
                    loadData(false);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private void initData() {
        // The first load is treated as a refresh, so the spinner shows and no placeholder row is
        // added.
        page = 1;
        loadData(true);
    }

    /**
     * Child 1 of the animator holds the list and child 2 the empty view; child 0, shown before any
     * reply, is never chosen here.
     */
    private void updateUI() {
        if (arrayData.size() > 0) {
            animator.setDisplayedChild(1);
        } else {
            animator.setDisplayedChild(2);
        }
    }

    /**
     * Pull-to-refresh restarts at page 1. The old rows are cleared only when the reply arrives, so
     * they stay on screen until then. A next page still loading is given up: its loading row goes
     * now and its reply is dropped.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
            // Checked before page is reset: page above 1 with a load running means the last entry
            // is the null placeholder.
            if (isLoading && page > 1) {
                arrayData.remove(arrayData.size() - 1);
                adapter.notifyItemRemoved(arrayData.size());
            }
            pageBeforeRefresh = page;
            page = 1;
            loadData(true);
        }
    };

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // Posted, so the spinner is turned on from the message queue after the current call
            // returns, including when loadData is called from onCreate.
            swiper.post(new Runnable() {
                @Override public void run() {
                    swiper.setRefreshing(true);
                }
            });
        }

        if (page > 1) {
            // Adds the loading placeholder; its insert notice is posted so it runs after this
            // call, outside the scroll callback that usually gets here through onLoadMore.
            arrayData.add(null);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayData.size() - 1);
                }
            });
        }

        isLoading = true;
        // Numbered before the request is sent; if a refresh starts meanwhile, lastLoad moves on
        // and this load's callbacks return at once.
        final int load = ++lastLoad;
        TadoTV.getInstance(context).movieWatched(page, new Callback<RestResponse<ArrayList<Movie>>>() {
            @Override public void onSuccess(int code, RestResponse<ArrayList<Movie>> response) {
                if (load != lastLoad) return;
                isLoading = false;

                // Tests the current page: for a next-page load it is above 1 and the last entry is
                // the placeholder; for a refresh it is 1, and nothing is removed. The size check
                // keeps remove from being given -1 on an empty list.
                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                if (isRefresh) {
                    if (swiper.isRefreshing()) {
                        swiper.setRefreshing(false);
                    }
                    // The scroll listener is reset together with the cleared list, so load-more
                    // starts over from the new first page.
                    arrayData.clear();
                    loadMoreListener.reset();
                }

                if (response.getData() != null) {
                    arrayData.addAll(response.getData());

                    // Example: page 1 returns 20 movies with more set to "Y", so hasNextPage is
                    // true and page becomes 2; reaching the end of the grid then asks for page 2.
                    // Any value other than "Y" ends paging.
                    if (response.getMeta().getMore().equals("Y")) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }

                    page++;
                } else {
                    // A reply without data leaves page unchanged and ends paging.
                    hasNextPage = false;
                }
                // One full adapter refresh covers both a cleared list and appended rows.
                adapter.notifyDataSetChanged();
                updateUI();
            }

            // page is left unchanged (a refresh goes back to the page it started from), so the
            // next load asks for the same page again.
            @Override public void onFailed(int code, String message) {
                if (load != lastLoad) return;
                isLoading = false;

                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                if (isRefresh) {
                    // Example: pages 1 to 3 had loaded, so page was 4; a failed refresh puts it
                    // back to 4, and the old rows, never cleared, stay on screen.
                    page = pageBeforeRefresh;
                    swiper.post(new Runnable() {
                        @Override public void run() {
                            swiper.setRefreshing(false);
                        }
                    });
                }

                // Rows already on screen stay; only an empty list switches to the empty view.
                if (arrayData.size() == 0) {
                    animator.setDisplayedChild(2);
                }

                // When offline a fixed string resource is shown; otherwise the message from the
                // failed call.
                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout, R.string.error_cannot_load, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private WatchedMovieAdapter.OnItemClickListener itemClickListener = new WatchedMovieAdapter.OnItemClickListener() {
        // A non-empty series title marks the item as series content; anything else, including
        // null, is logged as a movie.
        @Override public void onItemClick(View view, Movie movie, int position) {
            HashMap<String, String> eventValue = new HashMap<>();
            if (movie.getSeriesTitle() != null && !movie.getSeriesTitle().equals("")) {
                eventValue.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                eventValue.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, movie.getSeriesTitle());
            } else {
                eventValue.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
            }
            eventValue.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, movie.getTitle());
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_SELECT, eventValue);

            HashMap<String, String> mapValueSelectContent = new HashMap<>();
            if (movie.getSeriesTitle() != null && !movie.getSeriesTitle().equals("")) {
                mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, movie.getSeriesTitle());
            } else {
                mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
            }
            mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, movie.getTitle());
            // Only the select-content event carries the directory and the genre.
            mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_DIRECTORY, FirebaseAnalyticsConst.PARAM_DIRECTORY_WATCHEDCONTENTS);
            mapValueSelectContent.put(FirebaseAnalyticsConst.PARAM_GENRE, movie.getGenre());
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SELECT_CONTENT, mapValueSelectContent);

            Intent intent = new Intent(context, TrailerMovieActivity.class);

            // Passing the movie as an extra requires Movie to be Serializable or Parcelable.
            intent.putExtra("movie", movie);
            intent.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_WATCHEDCONTENTS);
            startActivity(intent);
        }
    };

    @Override
    public void onBackPressed() {
        // Finishes and sets the slide-out transition before the default back handling runs.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exit event is logged on destroy, so leaving for the trailer screen is not logged as
        // an exit.
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_EXIT, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed and so gets the same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
