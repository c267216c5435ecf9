/*
 * Drives a vertical list in which each row is one movie segment, shown as a titled horizontal
 * RecyclerView with its own child adapter. Segments of type 1 use a large child adapter; other
 * segments use a regular one, and null entries become loader rows. Binding copies the segment's
 * movies into the child adapter, attaches a load-more scroll listener and a start snap helper,
 * then posts a scroll to the child item index saved for that row. onViewRecycled writes that index
 * into scrollXstate and clears the row's scroll listeners, so the two methods share per-position
 * scroll state across recycling. Movie clicks and load-more requests are passed to the listeners
 * set through the setters.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.utils.EndlessRecyclerOnScrollListener;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.StartSnapHelper;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.MainLargeViewHolder;
import com.cynotor.tv.views.viewholders.MainViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_PROGRESS = 0;
    public static final int VIEW_ITEM = 1;
    /**
     * Returned by getItemViewType for segments whose getType() is 1; VIEW_ITEM covers every other
     * non-null segment and VIEW_PROGRESS covers null entries.
     */
    public static final int VIEW_ITEM_LARGE = 2;
    private Context context;
    private ArrayList<SegmentMovie> data;
    private LayoutInflater inflater = null;
    private OnMovieClickListener movieClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnLoadMoreLargeListener loadMoreLargeListener;
    private OnItemClickListener itemClickListener;
    private int widthScreen;
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Indexed by segment position, it holds the index of a child item, not a pixel offset;
     * onViewRecycled writes it and the runnables posted from onBindViewHolder read it.
     */
    private int[] scrollXstate;
    private int[] sizeData;

    public MainAdapter(Context context, ArrayList<SegmentMovie> data, int widthScreen) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.viewPool = new RecyclerView.RecycledViewPool();
        // Both arrays are sized from the segment count at construction; scrollXstate grows in
        // onBindViewHolder when segments are appended later.
        this.scrollXstate = new int[data.size()];
        this.sizeData = new int[data.size()];
        this.widthScreen = widthScreen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both row kinds inflate the same layout. They differ only in holder class, child adapter
        // type, and the listVersion value passed to movieClickListener (1 here, 2 for regular
        // rows).
        if (viewType == VIEW_ITEM_LARGE) {
            View view = inflater.inflate(R.layout.item_main, viewGroup, false);
            MainLargeViewHolder holder = new MainLargeViewHolder(view);
            // Each row gets its own horizontal layout manager and an empty child adapter; the real
            // movies are copied in on every bind.
            FixedLinearLayoutManager linearLayoutManager = new FixedLinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rvItem.setLayoutManager(linearLayoutManager);
            ArrayList<MovieLite> list = new ArrayList<>();
            MainMovieLargeAdapter movieAdapter = new MainMovieLargeAdapter(context, list, widthScreen);
            holder.rvItem.setAdapter(movieAdapter);
            movieAdapter.setOnItemClickListener(new MainMovieLargeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, MovieLite data, int position) {
                    if (movieClickListener != null) {
                        // The listVersion value of 1 tells the listener the click came from a
                        // large row; the position is the index inside the child list, not the
                        // segment position.
                        movieClickListener.onItemClick(view, data, position, 1);
                    }
                }
            });
            holder.rvItem.setHasFixedSize(true);
            // Turns off nested scrolling on the inner horizontal list, so its scrolls are not
            // dispatched to an enclosing nested-scrolling parent.
            ViewCompat.setNestedScrollingEnabled(holder.rvItem, false);
            return holder;
        }

        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_main, viewGroup, false);
            MainViewHolder holder = new MainViewHolder(view);
            FixedLinearLayoutManager linearLayoutManager = new FixedLinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rvItem.setLayoutManager(linearLayoutManager);
            ArrayList<MovieLite> list = new ArrayList<>();
            MainMovieAdapter movieAdapter = new MainMovieAdapter(context, list);
            holder.rvItem.setAdapter(movieAdapter);
            movieAdapter.setOnItemClickListener(new MainMovieAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, MovieLite data, int position) {
                    if (movieClickListener != null) {
                        movieClickListener.onItemClick(view, data, position, 2);
                    }
                }
            });
            holder.rvItem.setHasFixedSize(true);
            ViewCompat.setNestedScrollingEnabled(holder.rvItem, false);
            return holder;
        } else {
            // Reached for VIEW_PROGRESS, which getItemViewType returns for a null segment.
            View view = inflater.inflate(R.layout.load_more_movie, viewGroup, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        // Segments may be appended after construction. Arrays.copyOf pads with zeros, so a new row
        // starts at child item 0. For example, with 3 segments at construction and 5 now, the
        // length grows to 5 and indices 3 and 4 read 0.
        if (scrollXstate.length < data.size()) {
            scrollXstate = Arrays.copyOf(scrollXstate, data.size());
        }
        if (baseHolder instanceof MainLargeViewHolder) {
            final SegmentMovie segmentMovie = data.get(position);
            final MainLargeViewHolder holder = (MainLargeViewHolder) baseHolder;
            holder.tvCategory.setText(segmentMovie.getName());
            final MainMovieLargeAdapter movieAdapter = (MainMovieLargeAdapter) holder.rvItem.getAdapter();
            // A new listener is added on each bind, with the bind-time position captured in it;
            // onViewRecycled removes all of them with clearOnScrollListeners.
            holder.rvItem.addOnScrollListener(new OnScrollLargeListener(segmentMovie, movieAdapter, position));

            // The child adapter keeps its own ArrayList. It is cleared and refilled with the
            // segment's MovieLite references, so it is a separate list from the segment's movie
            // list.
            ArrayList<MovieLite> list = new ArrayList<>();
            list.addAll(segmentMovie.getMovieList());
            movieAdapter.getData().clear();
            movieAdapter.getData().addAll(list);
            movieAdapter.notifyDataSetChanged();

            SnapHelper startSnapHelper = new StartSnapHelper();
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
            // OnFlingListener. A recycled holder still carries the previous bind's helper, so it
            // is removed first.
            holder.rvItem.setOnFlingListener(null);
            startSnapHelper.attachToRecyclerView(holder.rvItem);

            // Posted so the scroll runs after the child list has laid out its new data. The row
            // position is read again at run time because the row may have moved; NO_POSITION (-1)
            // skips the restore.
            holder.rvItem.post(new Runnable() {
                @Override
                public void run() {
                if (baseHolder.getAdapterPosition() >= 0) {
                    FixedLinearLayoutManager linearLayoutManager = (FixedLinearLayoutManager) holder.rvItem.getLayoutManager();
                    // An offset of 0 puts the saved item at the start edge, which matches where
                    // the start snap helper leaves items.
                    linearLayoutManager.scrollToPositionWithOffset(scrollXstate[baseHolder.getAdapterPosition()], 0);
                }
                }
            });

        } else
            if (baseHolder instanceof MainViewHolder) {
            final SegmentMovie segmentMovie = data.get(position);
            final MainViewHolder holder = (MainViewHolder) baseHolder;
            holder.tvCategory.setText(segmentMovie.getName());
            final MainMovieAdapter movieAdapter = (MainMovieAdapter) holder.rvItem.getAdapter();
            holder.rvItem.addOnScrollListener(new OnScrollListener(segmentMovie, movieAdapter, position));

            ArrayList<MovieLite> list = new ArrayList<>();
            list.addAll(segmentMovie.getMovieList());
            movieAdapter.getData().clear();
            movieAdapter.getData().addAll(list);
            movieAdapter.notifyDataSetChanged();

            SnapHelper startSnapHelper = new StartSnapHelper();
            holder.rvItem.setOnFlingListener(null);
            startSnapHelper.attachToRecyclerView(holder.rvItem);

            holder.rvItem.post(new Runnable() {
                @Override
                public void run() {
                if (baseHolder.getAdapterPosition() >= 0) {
                    // Negative values are clamped to 0 before indexing the child list.
                    // onViewRecycled already stores 0 in place of NO_POSITION.
                    if (scrollXstate[baseHolder.getAdapterPosition()] < 0) {
                        scrollXstate[baseHolder.getAdapterPosition()] = 0;
                    }
                    FixedLinearLayoutManager linearLayoutManager = (FixedLinearLayoutManager) holder.rvItem.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(scrollXstate[baseHolder.getAdapterPosition()], 0);
                }
                }
            });
        } else {
            LoadMoreMovieViewHolder holder = (LoadMoreMovieViewHolder) baseHolder;
            holder.pbLoader.setIndeterminate(true);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof MainLargeViewHolder) {
            MainLargeViewHolder mainHolder = (MainLargeViewHolder) holder;
            // Saves the first fully visible child item. For example, if items 4 to 6 are fully
            // visible, 4 is stored and the next bind scrolls item 4 to the start edge.
            // NO_POSITION, returned when no item is fully visible (for example an empty list), is
            // stored as 0.
            int firstpos = ((FixedLinearLayoutManager)mainHolder.rvItem.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstpos == RecyclerView.NO_POSITION){
                firstpos = 0;
            }
            // A holder whose row was removed or changed reports no position and saves nothing.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                scrollXstate[holder.getAdapterPosition()] = firstpos;
            }
            // Removes the load-more listener added at bind, so the next bind's listener does not
            // run alongside a stale one tied to another segment.
            mainHolder.rvItem.clearOnScrollListeners();
            // Prints the saved index next to the current pixel offset to standard output.
            System.out.println("save position " + mainHolder.getAdapterPosition() + " : x " + mainHolder.rvItem.computeHorizontalScrollOffset()+ " , firstpos : " + firstpos);
        } else if (holder instanceof MainViewHolder) {
            MainViewHolder mainHolder = (MainViewHolder) holder;
            int firstpos = ((FixedLinearLayoutManager)mainHolder.rvItem.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstpos == RecyclerView.NO_POSITION){
                firstpos = 0;
            }
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                scrollXstate[holder.getAdapterPosition()] = firstpos;
            }
            mainHolder.rvItem.clearOnScrollListeners();
            System.out.println("save position " + mainHolder.getAdapterPosition() + " : x " + mainHolder.rvItem.computeHorizontalScrollOffset()+ " , firstpos : " + firstpos);
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Counts null placeholder segments too, so loader rows get positions.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null segment yields a loader row. Type 1 yields a large row, and any other type yields
        // a regular row.
        if (data.get(position) != null) {
            return (data.get(position).getType() == 1) ? VIEW_ITEM_LARGE : VIEW_ITEM;
        } else {
            return VIEW_PROGRESS;
        }
    }

    public void notifyChildAdapter(int position) {
        if (data.get(position) != null) {
            data.get(position).getType();
        }
    }

    public void setOnMovieClickListener(OnMovieClickListener movieClickListener) {
        this.movieClickListener = movieClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnLoadMoreLargeListener(OnLoadMoreLargeListener loadMoreLargeListener) {
        this.loadMoreLargeListener = loadMoreLargeListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MovieLite data, int position);
    }

    public interface OnMovieClickListener {
        /**
         * listVersion is 1 for clicks from large rows and 2 for clicks from regular rows.
         */
        void onItemClick(View view, MovieLite data, int position, int listVersion);
    }

    public interface OnLoadMoreListener {
        /**
         * Receives the regular row's child adapter, its segment, and the segment position captured
         * when the row was bound.
         */
        void onLoad(MainMovieAdapter adapter, SegmentMovie data, int position);
    }

    public interface OnLoadMoreLargeListener {
        void onLoad(MainMovieLargeAdapter adapter, SegmentMovie data, int position);
    }

    /**
     * Load-more trigger for regular rows. It fires when the last movie of the segment is fully
     * visible, the segment is not already loading, and the segment reports more pages.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {

        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int firstVisibleItem, visibleItemCount, totalItemCount;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
        private SegmentMovie movie;
        private MainMovieAdapter adapter;
        private int position;

        public OnScrollListener(SegmentMovie segmentMovie, MainMovieAdapter mainAdapter, int segmentPosition) {
            movie = segmentMovie;
            adapter = mainAdapter;
            position = segmentPosition;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            FixedLinearLayoutManager linearLayoutManager = (FixedLinearLayoutManager) recyclerView.getLayoutManager();

            // The guard uses the loading flag stored on the SegmentMovie itself. That flag
            // outlives this listener, so a rebind creates a new listener that still sees a load
            // already in flight.
            if (!this.movie.isLoading() && this.movie.getMore().equals("Y")) {
                // For example, with 10 movies the request fires once the item at index 9 is
                // completely visible.
                if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == movie.getMovieList().size() - 1) {
                    if (loadMoreListener != null) {
                        // The flag is set before the callback, so further scroll events do not
                        // fire again until something clears it on the segment.
                        this.movie.setLoading(true);
                        loadMoreListener.onLoad(adapter, this.movie, position);
                    }
                }
            }
        }
    }

    /**
     * Load-more trigger for large rows. It uses a visible-threshold check with a local loading
     * flag instead of waiting for the last item.
     */
    private class OnScrollLargeListener extends RecyclerView.OnScrollListener {

        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        int firstVisibleItem, visibleItemCount, totalItemCount;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
        private SegmentMovie movie;
        private MainMovieLargeAdapter adapter;
        private int position;

        public OnScrollLargeListener(SegmentMovie data, MainMovieLargeAdapter mainAdapter, int segmentPosition) {
            movie = data;
            adapter = mainAdapter;
            position = segmentPosition;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This counts the attached child views, not the adapter's items.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = recyclerView.getLayoutManager().getItemCount();
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // set loading = false when finish load data
            if (loading) {
                // The first call has loading true and previousTotal 0. Once any items exist, the
                // flag clears and the count is recorded, so another request waits until the count
                // grows past it.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // For example, with 20 items, 3 child views, and the first visible item at 15, 20 - 3
            // = 17 <= 15 + 2 = 17, so a request is triggered.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // loading data here
                loading = true;
                // The local flag is already set at this point, even when this segment check blocks
                // the call, so the next trigger waits for the item count to grow. This listener
                // does not set the segment's own loading flag.
                if (!this.movie.isLoading() && this.movie.getMore().equals("Y")) {
                    if (loadMoreLargeListener != null) {
                        loadMoreLargeListener.onLoad(adapter, this.movie, position);
                    }
                }
            }
        }
    }

    /**
     * Forwards a click with the movie and position captured at creation to itemClickListener, and
     * does nothing when no listener is set.
     */
    private class ItemClickListener implements View.OnClickListener {
        private MovieLite data;
        private int position;

        public ItemClickListener(MovieLite data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, data, position);
            }
        }
    }
}
