/*
 * Feeds a horizontal carousel of featured movies that appears to repeat, because the item count is
 * twice the list size and every position wraps back into the list with a modulo. Each card is
 * sized from the screen width. Its artwork is loaded as a bitmap, and once the bitmap arrives its
 * dominant colour paints a gradient background that fades to transparent. Null movies produce
 * loader rows, and clicks go to the listener set through setOnItemClickListener.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.MainFeaturedViewHolder;

import java.util.ArrayList;

public class MainFeaturedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_PROGRESS = 0;
    private final int VIEW_ITEM = 1;
    private Context context;
    private ArrayList<MovieLite> data;
    private LayoutInflater inflater = null;
    private int widthScreen = 0;
    private MainFeaturedAdapter.OnItemClickListener itemClickListener;

    public MainFeaturedAdapter(Context context, ArrayList<MovieLite> data, int widthScreen) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.widthScreen = widthScreen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_main_featured, viewGroup, false);
            return new MainFeaturedViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.load_more_movie, viewGroup, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        if (baseHolder instanceof MainFeaturedViewHolder) {
            // Positions wrap around the list. For example, with 5 movies the count is 10, and
            // position 7 shows movie 2.
            MovieLite movie = data.get(position % data.size());
            final MainFeaturedViewHolder holder = (MainFeaturedViewHolder) baseHolder;
            //set width movie
            holder.itemView.getLayoutParams().width = widthScreen - 100;
            // Sizes are fractions of the card width. With a screen width of 1080, the card is 980,
            // the image is 980 * 6 / 10 = 588, and the background is 980 * 7 / 10 = 686.
            holder.ivMovie.getLayoutParams().width = (widthScreen - 100) * 6 / 10;
            holder.background.getLayoutParams().width = (widthScreen - 100) * 7 / 10;

            // asBitmap makes onResourceReady receive a Bitmap for Palette. The thumbnail loads the
            // same image at a tenth of its size first. Center-crop runs before the corner
            // rounding, so the corners are cut on the cropped image.
            Glide.with(context).asBitmap().load(movie.getArtwork().getLarge()).thumbnail(0.1f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_default_movie).error(R.drawable.ic_default_movie).transforms(new CenterCrop(), new RoundedCorners(8))).transition(GenericTransitionOptions.with(R.anim.fade_in_image)).into(new BitmapImageViewTarget(holder.ivMovie) {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // The super call puts the bitmap into ivMovie. The gradient below is built
                    // only after a successful load; placeholders and error images never reach this
                    // method.
                    super.onResourceReady(bitmap, transition);
                    // Palette.generate runs synchronously on the calling thread. If no dominant
                    // swatch is found, getDominantColor returns defColor.
                    Palette palette = Palette.from(bitmap).generate();
                    int defColor = Color.parseColor("#111111");
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // The mask drops the alpha byte, and the colour is written as six hex digits.
                    // For example, 0xFF3366CC becomes "#3366CC", and the next line makes it
                    // "#003366CC": the same RGB value at zero alpha.
                    String opaqueColor = String.format("#%06X", (0xFFFFFF & palette.getDominantColor(defColor)));
                    String transColor = "#00" + opaqueColor.substring(1);
                    int transparentColor = Color.parseColor(transColor);
                    // The three stops are evenly spaced, so the colour is solid across the left
                    // half and fades to transparent across the right half.
                    int[] colors = {palette.getDominantColor(defColor), palette.getDominantColor(defColor), transparentColor};
                    gradientDrawable.setColors(colors);

                    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

                    holder.background.setBackground(gradientDrawable);
                }
            });
            holder.tvGenre.setText(movie.getGenre());
            holder.tvTitle.setText(movie.getTitle());
            // The position passed on is the wrapped adapter position, not the index in data; in
            // the example above it is 7, not 2.
            holder.viewRipple.setOnClickListener(new ItemClickListener(movie, position));

        } else {
            LoadMoreMovieViewHolder holder = (LoadMoreMovieViewHolder) baseHolder;
            holder.pbLoader.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Doubles the count for the repeating effect. A null list gives 0 and an empty list also
        // gives 0, so the modulo by data.size() is never reached with a size of 0.
        return (data == null) ? 0 : data.size() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position % data.size()) != null) {
            return VIEW_ITEM;
        } else {
            return VIEW_PROGRESS;
        }
    }

    public void setOnItemClickListener(MainFeaturedAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MovieLite data, int position);
    }

    /**
     * Forwards a click with the movie and position captured at bind time, and does nothing when no
     * listener is set.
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
