/*
 * Shows one series: a header with the series poster and the latest episode's artwork, genre,
 * title, length and synopsis, above a three-column grid of its episodes. The first page of
 * episodes, and whether more exist, arrive in the intent. Loading therefore starts at page 2 and
 * runs only when the user scrolls to the end of the grid. Each further page is appended after a
 * null loading row that stays until its reply. Tapping an episode or the latest episode's artwork
 * fetches that movie's details behind a blocking progress dialog, then opens the trailer screen.
 */
package com.cynotor.tv.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedGridLayoutManager;
import com.cynotor.tv.utils.ItemOffsetDecoration;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.SeriesEpisodeAdapter;

import java.util.ArrayList;

public class SeriesActivity extends AppCompatActivity {
    private Context context;
    private RelativeLayout mainLayout;
    private NestedScrollView nestedScrollView;
    private View headerSpace;
    private LinearLayout linEpisodeList, linPlay;
    private ImageView ivBackground, ivMovie, ivBack;
    private TextView tvGenre, tvTitle, tvTime, tvDesc;
    private RecyclerView rvMovies;
    private SeriesEpisodeAdapter adapter;
    private EndlessRecyclerOnScrollListener loadMoreListener;

    /**
     * Poster address; an empty string hides the header space and skips loading a background.
     */
    private String seriesPoster;
    private int idSeries;
    /**
     * initData reads its artwork, genre, title, duration and synopsis directly, so the intent has
     * to supply it.
     */
    private Movie latestEpisode;
    /**
     * Replaced by the intent's list in getIntentData. The adapter is built on this same list, so
     * appends and removals here reach the grid after a notify.
     */
    private ArrayList<MovieLite> arrayMovie = new ArrayList<>();
    /**
     * The next page to request; the list passed in the intent counts as page 1.
     */
    private int page = 1;
    private boolean hasNextPage;
    private boolean isLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        context = this;

        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to 0, an empty poster and false for hasNextPage.
            idSeries = bundle.getInt("id_series", 0);
            seriesPoster = bundle.getString("series_poster", "");
            latestEpisode = bundle.getParcelable("latest_episode");
            arrayMovie = bundle.getParcelableArrayList("movie_list");
            hasNextPage = bundle.getBoolean("hasNextPage");
            // Example: the intent brings page 1 with more available, so page becomes 2 and the
            // first scroll load asks for page 2. Without more, page stays 1 and hasNextPage false
            // keeps scrolling from loading.
            if (hasNextPage) page++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        headerSpace = findViewById(R.id.header_space);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivMovie = (ImageView) findViewById(R.id.iv_movie);
        tvGenre = (TextView) findViewById(R.id.tv_genre);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        linEpisodeList = (LinearLayout) findViewById(R.id.lin_episode_list);
        linPlay = (LinearLayout) findViewById(R.id.lin_play);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rvMovies = (RecyclerView) findViewById(R.id.rv_movies);
    }

    private void initData() {
        // The header space and background appear only when a poster was passed.
        if (seriesPoster.equals("")) {
            headerSpace.setVisibility(View.GONE);
        } else {
            headerSpace.setVisibility(View.VISIBLE);
            // Shows a tenth-size thumbnail first, caches both the original and transformed images
            // on disk, and falls back to the default artwork on error.
            Glide.with(context)
                    .load(seriesPoster)
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop()))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(ivBackground);
        }

        Glide.with(context)
                .load(latestEpisode.getArtwork().getSmall())
                .thumbnail(0.1f)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_movie)
                        .error(R.drawable.ic_default_movie)
                        .transforms(new CenterCrop()))
                .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                .into(ivMovie);

        tvGenre.setText(latestEpisode.getGenre());
        tvTitle.setText(latestEpisode.getTitle());
        tvTime.setText(latestEpisode.getDuration().getShortStr());
        tvDesc.setText(latestEpisode.getSynopsis());

        // With exactly one episode the episode list section is hidden; any other count, including
        // zero, shows it.
        if (arrayMovie.size() == 1) {
            linEpisodeList.setVisibility(View.GONE);
        } else {
            linEpisodeList.setVisibility(View.VISIBLE);
        }
        ivBack.setOnClickListener(backListener);
        ivMovie.setOnClickListener(movieListener);

        // Three columns, spaced by the twelve-dp offset decoration added below.
        FixedGridLayoutManager manager = new FixedGridLayoutManager(context, 3);
        adapter = new SeriesEpisodeAdapter(context, arrayMovie);
        adapter.setOnItemClickListener(itemClickListener);
        rvMovies.setLayoutManager(manager);
        rvMovies.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.twelve_dp));
        rvMovies.setAdapter(adapter);
        // Loads only when no load is running and the last reply said more pages exist; currentPage
        // is ignored because the page number is kept in page.
        loadMoreListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (!isLoading && hasNextPage) loadData(false);
            }
        };
        rvMovies.addOnScrollListener(loadMoreListener);
    }

    private void loadData(final boolean isRefresh) {
        // A next page gets a null loading row at the end of the grid.
        if (page > 1) {
            arrayMovie.add(null);
            // Posting delays the insert notice until the scroll callback that started this load
            // has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(arrayMovie.size() - 1);
                }
            });
        }

        isLoading = true;
        TadoTV.getInstance(context).movieSeriesDetail(idSeries, page, new Callback<RestResponse<MovieSeriesResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieSeriesResponse> response) {
                isLoading = false;
                // page still holds the requested page here, so this removes the loading row added
                // above before the new episodes are appended.
                if (page > 1 && arrayMovie.size() > 0) {
                    arrayMovie.remove(arrayMovie.size() - 1);
                    adapter.notifyItemRemoved(arrayMovie.size());
                }

                // A refresh replaces the whole list and resets the scroll listener's page count.
                if (isRefresh) {
                    arrayMovie.clear();
                    loadMoreListener.reset();
                }

                // Here the more flag comes from the response data rather than its meta. Example:
                // page 2 returns with more "N". Its episodes are appended, hasNextPage becomes
                // false, page becomes 3, and scrolling starts no further loads.
                if (response.getData() != null) {
                    arrayMovie.addAll(response.getData().getMovieList());
                    if (response.getData().getMore().equals("Y")) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }
                    page++;
                } else {
                    hasNextPage = false;
                }

                // The whole grid is redrawn because rows may have been removed, cleared and
                // appended in one reply.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                isLoading = false;
                if (page > 1 && arrayMovie.size() > 0) {
                    arrayMovie.remove(arrayMovie.size() - 1);
                    adapter.notifyItemRemoved(arrayMovie.size());
                }
                // Errors are shown only for a refresh. A failed next-page load only removes its
                // loading row and leaves page and hasNextPage as they were.
                if (isRefresh) {
                    if (!UtilTadoTV.isNetworkConnected(context)) {
                        Snackbar.make(mainLayout, R.string.error_cannot_load, Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(mainLayout, errorMessage, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void callMovieDetail(int movieId, final int type) {
        // The dialog cannot be cancelled, so the screen is blocked until the detail reply arrives;
        // both callbacks dismiss it first.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).movieDetail(movieId, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> response) {
                pd.dismiss();
                // A reply without data shows the server's message in an info dialog instead of
                // opening the trailer.
                if (response.getData() != null) {
                    Intent i = new Intent(context, TrailerMovieActivity.class);
                    i.putExtra("movie", response.getData());
                    // Both callers pass type 2; it goes to the trailer screen together with the
                    // full movie and the all-content directory.
                    i.putExtra("type", type);
                    i.putExtra("from", "main");
                    i.putExtra("directory", FirebaseAnalyticsConst.PARAM_DIRECTORY_ALLCONTENT);
                    startActivity(i);
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                pd.dismiss();
                UtilTadoTV.info(context, 0, getString(R.string.text_oops), errorMessage);
            }
        });
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without the slide animation that onBackPressed uses.
            finish();
        }
    };

    private View.OnClickListener movieListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the latest episode shown in the header, fetching its full details by id first.
            callMovieDetail(latestEpisode.getId(), 2);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Starts again from page 1 so that loadData replaces the list when the reply succeeds.
            page = 1;
            loadData(true);
        }
    };

    private SeriesEpisodeAdapter.OnItemClickListener itemClickListener = new SeriesEpisodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, MovieLite model, int position) {
            // The grid item holds only a lite model, so the full details are fetched by its id
            // before the trailer opens.
            callMovieDetail(model.getId(), 2);
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        // Finishes with a slide-to-the-right animation back to the previous screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the watched-content exit event when the activity is destroyed.
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_WATCHED_CONTENT_EXIT, null);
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
