/*
 * Feeds a RecyclerView of wide movie cards built from MovieLite entries, where a null entry in the
 * list stands for a loading row with a spinner. getItemViewType picks the row kind from the entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Each card sizes
 * its image and backdrop from the screen width given at construction and loads the artwork with
 * Glide. Once the bitmap arrives, the backdrop is tinted with a gradient made from the image's
 * dominant colour. Taps reach the listener set by setOnItemClickListener along with the bound
 * entry and position.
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
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.MainMovieLargeViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MainMovieLargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type codes returned by getItemViewType and read back in onCreateViewHolder; the two
	 * values must stay distinct.
	 */
	private final int VIEW_PROGRESS = 0;
	private final int VIEW_ITEM = 1;
	private OnItemClickListener itemClickListener;
	private ArrayList<MovieLite> data;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Width in pixels used to size each card; with 0, both sized views get width 0.
	 */
	private int widthScreen = 0;


	/**
	 * Keeps the caller's list itself rather than a copy, so getData hands back that same list and
	 * changes to it are what the adapter shows.
	 */
	public MainMovieLargeAdapter(Context context, ArrayList<MovieLite> data, int widthScreen) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.widthScreen = widthScreen;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			View v = inflater.inflate(R.layout.item_main_movie_large, parent, false);
			vh = new MainMovieLargeViewHolder(v);
		} else {
			View v = inflater.inflate(R.layout.load_more_movie, parent, false);
			vh = new LoadMoreMovieViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Dispatches on the holder's class, which follows from getItemViewType, so a null entry
		// never reaches the card branch.
		if (holder instanceof MainMovieLargeViewHolder) {
			final MovieLite dataPosition = data.get(position);
			final MainMovieLargeViewHolder viewHolder = (MainMovieLargeViewHolder) holder;

			// Sizes are whole pixels, with the product taken before the division: a 1080 px screen
			// gives a 648 px image and an 864 px backdrop. They are set on every bind because a
			// recycled holder keeps its old layout params.
			viewHolder.ivMovie.getLayoutParams().width = widthScreen * 6 / 10;
			viewHolder.background.getLayoutParams().width = widthScreen * 8 / 10;

			// Loads the large artwork as a Bitmap so the target below can read its pixels. A
			// tenth-size thumbnail shows first, and the placeholder drawable covers both loading
			// and failure. On failure onResourceReady is not reached, so the backdrop keeps its
			// previous background.
			Glide.with(context)
					.asBitmap()
					.load(dataPosition.getArtwork().getLarge())
					.thumbnail(0.1f)
					.apply(new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.ic_default_movie)
							.error(R.drawable.ic_default_movie)
							.transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
					.transition(GenericTransitionOptions.with(R.anim.fade_in_image))
					.into(new BitmapImageViewTarget(viewHolder.ivMovie) {
						@Override
						public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
							// The super call puts the bitmap into ivMovie; everything after it
							// only builds the backdrop.
							super.onResourceReady(bitmap, transition);
							Palette palette = Palette.from(bitmap).generate();
							// Fallback handed to getDominantColor, used when the palette finds no
							// dominant swatch.
							int defaultValue = Color.parseColor("#111111");

							GradientDrawable mGradientDrawable = new GradientDrawable();
							// Dominant colour with zero alpha, so the gradient fades out
							String colorsTrans = "#00" + String.format("#%06X", 0xFFFFFF & palette.getDominantColor(defaultValue)).substring(1);

							// Example: a dominant colour of 0xFF336699 is masked to 0x336699,
							// formatted as #336699, trimmed to 336699 and prefixed to give
							// #00336699, which is the same hue fully transparent.
							int color = Color.parseColor(colorsTrans);
							int[] colorGradent;
							// Two solid stops followed by the transparent one, so with the
							// left-to-right orientation the left half is solid and the right half
							// fades to clear.
							colorGradent = new int[]{palette.getDominantColor(defaultValue), palette.getDominantColor(defaultValue), color};

							mGradientDrawable.setColors(colorGradent);
							mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
							mGradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

							viewHolder.background.setBackground(mGradientDrawable);

						}
					});
			viewHolder.tvGenre.setText(dataPosition.getGenre());
			viewHolder.tvTitle.setText(dataPosition.getTitle());
			viewHolder.tvComingsoon.setText(dataPosition.getCaptionEpisode());

			// The listener goes on viewRipple, not on itemView, and holds the entry and position
			// captured at this bind.
			viewHolder.viewRipple.setOnClickListener(new ItemClickListener(dataPosition, position));
		} else {
			LoadMoreMovieViewHolder viewHolder = (LoadMoreMovieViewHolder) holder;
			// Loading rows carry no data; they only set their progress bar to spin indefinitely.
			viewHolder.pbLoader.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry selects the loading row; any other entry is a card.
		if (data.get(position) != null)
			return VIEW_ITEM;
		else
			return VIEW_PROGRESS;
	}

	/**
	 * Binds one entry and its bind-time position to a click. The outer listener field is read at
	 * click time, so a listener set after binding still receives taps.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private MovieLite data;
		private int position;

		public ItemClickListener(MovieLite dataItem, int position) {
			this.data = dataItem;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// With no listener set, taps are ignored.
			if (itemClickListener != null) {
				itemClickListener.onItemClick(view, data, position);
			}
		}
	}

	public ArrayList<MovieLite> getData() {
		return data;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, MovieLite data, int position);
	}
}
