/*
 * Shows the user's notifications as a paged list that grows as the user scrolls and can be reset
 * by swiping down. Each load asks the activity endpoint for the current page. A reply appends to
 * arrayData, advances page and sets hasNextPage from the reply's more flag, while a null entry at
 * the end of arrayData stands for the loading row of a next page. A load number lets a refresh
 * discard the reply of a load it has replaced. Tapping a notification marks it read, logs a
 * select-content event and opens the trailer screen for its metadata. When started from a push
 * with a movie, the screen opens that trailer at once.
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
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.ActivityReadRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.NotificationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LinearLayout mainLayout;
    /**
     * Switches between its children by index: child 1 is shown when there are notifications and
     * child 2 when the list is empty.
     */
    private ViewAnimator animator;
    private SwipeRefreshLayout swiper;
    private RecyclerView recyclerView;
    private EndlessRecyclerOnScrollListener loadMoreListener;
    private NotificationAdapter adapter;
    private TextView tvEmpty;

    private Context context;

    /**
     * The next page to request, starting at 1. It is raised by one after each reply that carries
     * data, so after the first such reply it is 2.
     */
    private int page;
    /**
     * Set from the reply's more flag; scrolling to the end starts another load only while this is
     * true.
     */
    private boolean hasNextPage;
    /**
     * True from the start of a load until its reply or failure comes back, so scrolling cannot
     * start a second load meanwhile.
     */
    private boolean isLoading;
    // The page to go on from when a refresh fails, and the number of the latest load: the reply
    // to an earlier load, which a refresh has replaced, is dropped.
    private int pageBeforeRefresh, lastLoad;

    /**
     * Filled from the intent extras in getIntentData; without extras these keep their defaults.
     */
    private String from = "";
    private Movie movie;
    private int id, type;

    /**
     * Backs the adapter directly, so each change here is followed by a notify call on the adapter;
     * a trailing null is the loading row.
     */
    private ArrayList<Notification> arrayData = new ArrayList<>();

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A next page still loading is given up: its loading row goes now and its reply is
            // dropped.
            if (isLoading && page > 1) {
                // The loading row is the last element because loadData appended it, so removing it
                // before page is reset keeps a stray null out of the refreshed list.
                arrayData.remove(arrayData.size() - 1);
                adapter.notifyItemRemoved(arrayData.size());
            }
            // Example: with pages 1 and 2 shown, page is 3. A failed refresh puts page back to 3,
            // so scrolling resumes where the old rows end.
            pageBeforeRefresh = page;
            page = 1;
            loadData(true);
        }
    };

    private NotificationAdapter.OnItemClickListener itemClickListener = new NotificationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Notification model, int position) {

            // The read mark is sent without waiting. Both callbacks are empty, so the row is shown
            // as read below even if this request fails.
            ActivityReadRequest request = new ActivityReadRequest();
            request.setId(model.getId());
            TadoTV.getInstance(context).activityRead(request, new Callback<RestResponse<String>>() {
                @Override
                public void onSuccess(int code, RestResponse<String> response) {

                }

                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });

            // Clears the new flag locally so the adapter redraws the row as read.
            arrayData.get(position).setIsNew(0);
            adapter.notifyDataSetChanged();

            // Only a notification with metadata leads to a screen; without it the tap only marks
            // it read.
            if (model.getMetadata() != null) {
                HashMap<String, String> map = new HashMap<>();
                // A non-empty series title logs the event as a series selection carrying that
                // title; otherwise it is logged as a movie.
                if (model.getMetadata().getSeriesTitle() != null && !model.getMetadata().getSeriesTitle().equals("")) {
                    map.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    map.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, model.getMetadata().getSeriesTitle());
                } else {
                    map.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                map.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, model.getMetadata().getTitle());
                map.put(FirebaseAnalyticsConst.PARAM_DIRECTORY, FirebaseAnalyticsConst.PARAM_DIRECTORY_NOTIFICATIONS);
                map.put(FirebaseAnalyticsConst.PARAM_GENRE, model.getMetadata().getGenre());
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SELECT_CONTENT, map);
                Intent i = new Intent(context, TrailerMovieActivity.class);
                i.putExtra("movie", model.getMetadata());
                i.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_NOTIFICATIONS);
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;

        // The order matters: initData checks from and movie, which getIntentData sets, and
        // loadData uses the adapter, swiper and scroll listener that initView creates.
        getIntentData();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the trailer screen logs another page-open event.
        TadoTVApp.getInstance().setScreenTracker(this, FirebaseAnalyticsConst.NOTIFICATION_SCREEN);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_NOTIF_PAGE_OPEN, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_NOTIF_PAGE_EXIT, null);
    }

    /**
     * Without extras, from stays empty and movie null, so no trailer is opened at start.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from", "");
            id = bundle.getInt("id", 0);
            type = bundle.getInt("type", 0);
            movie = bundle.getParcelable("movie");
        }
    }

    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Tints the toolbar's up arrow black.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        swiper = (SwipeRefreshLayout) findViewById(R.id.swiper);
        swiper.setOnRefreshListener(refreshListener);
        animator = (ViewAnimator) findViewById(R.id.animator);
        recyclerView = (RecyclerView) findViewById(R.id.rv_movies);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        // The same manager is handed to the scroll listener, which reads its positions to tell
        // when the end of the list is reached.
        final FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context);
        adapter = new NotificationAdapter(context, arrayData);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //Load More
        loadMoreListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The guard stops a second load while one is running and stops loading after the
                // last page. current_page is ignored because the page number is kept in page.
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

        // A push opens this screen and then the trailer on top of it, so backing out of the
        // trailer lands on the list, whose first page is already loading.
        if (from.equals("pn") && movie != null) {
            Intent i = new Intent(context, TrailerMovieActivity.class);
            i.putExtra("movie", movie);
            i.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_PUSH_NOTIFICATIONS);
            startActivity(i);
        }
    }

    /**
     * Called only after a reply is applied: child 1 for a list with rows, child 2 for an empty
     * one.
     */
    private void updateUI() {
        if (arrayData.size() > 0) {
            animator.setDisplayedChild(1);
        } else {
            animator.setDisplayedChild(2);
        }
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // Posted so the spinner is set after the layout has been attached, since the first
            // call comes from onCreate.
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    swiper.setRefreshing(true);
                }
            });
        }

        // Only next-page loads get a loading row; a first load or refresh uses the swipe spinner
        // instead.
        if (page > 1) {
            arrayData.add(null);
            // Posting delays the insert notice until the scroll callback that started this load
            // has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayData.size() - 1);
                }
            });
        }

        isLoading = true;
        // Each call takes a new number. A reply whose number is no longer lastLoad belongs to a
        // replaced load and returns without touching state.
        final int load = ++lastLoad;
        TadoTV.getInstance(context).activity(page, new Callback<RestResponse<ArrayList<Notification>>>() {
            @Override
            public void onSuccess(int code, RestResponse<ArrayList<Notification>> response) {
                if (load != lastLoad) return;
                isLoading = false;
                // page still holds the requested page here because it is raised only further down,
                // so this removes exactly the row added for a next page. Example: loading page 3
                // appended a null at index n; that null is removed and index n is notified.
                if (page > 1 && arrayData.size() > 0) {
                    arrayData.remove(arrayData.size() - 1);
                    adapter.notifyItemRemoved(arrayData.size());
                }

                // A refresh replaces the whole list and resets the scroll listener so its own
                // count of pages starts again.
                if (isRefresh) {
                    if (swiper.isRefreshing()) swiper.setRefreshing(false);
                    arrayData.clear();
                    loadMoreListener.reset();
                }

                // Example: the first reply brings 20 items and more "Y". They are appended,
                // hasNextPage becomes true and page goes from 1 to 2. A reply without data ends
                // paging but leaves page as it was.
                if (response.getData() != null) {
                    arrayData.addAll(response.getData());
                    if (response.getMeta().getMore().equals("Y")) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }
                    page++;
                } else {
                    hasNextPage = false;
                }

                // The whole list is redrawn because a refresh may have replaced every row.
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
                    // A failed refresh keeps the old rows, so page goes back to where those rows
                    // end instead of staying at 1.
                    page = pageBeforeRefresh;
                    swiper.post(new Runnable() {
                        @Override
                        public void run() {
                            swiper.setRefreshing(false);
                        }
                    });
                }

                // With nothing to show, the empty view replaces whatever child was displayed.
                if (arrayData.size() == 0) {
                    animator.setDisplayedChild(2);
                }

                // When offline a fixed message is shown; otherwise the error text from the failed
                // call is shown.
                if (!UtilTadoTV.isNetworkConnected(context)) {
                    Snackbar.make(mainLayout, R.string.error_cannot_load, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainLayout, errorMessage, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes with a slide-to-the-right animation back to the previous screen.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
