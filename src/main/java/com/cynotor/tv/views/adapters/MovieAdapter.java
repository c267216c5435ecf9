/*
 * Feeds a RecyclerView of Movie tiles, where a null entry in the list stands for a loading row.
 * For each tile, onBindViewHolder loads a thumbnail with Glide and shows an episode count for
 * series or a duration for films. It then sets a group of overlay views according to whether the
 * entry is selected, coming soon or a series. Because holders are recycled, each overlay's
 * visibility is set on every bind, and later steps override earlier ones. Taps on the whole tile
 * go to the listener set by setOnItemClickListener with the entry and its bind-time position.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.MovieViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int VIEW_PROGRESS = 0;
	private final int VIEW_ITEM = 1;
	private OnItemClickListener itemClickListener;
	private ArrayList<Movie> data;
	private LayoutInflater inflater = null;
	private Context context;


	/**
	 * Keeps the caller's list itself, not a copy; getItemCount and getItemViewType read it
	 * directly.
	 */
	public MovieAdapter(Context context, ArrayList<Movie> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			View v = inflater.inflate(R.layout.item_movie, parent, false);
			vh = new MovieViewHolder(v);
		} else {
			View v = inflater.inflate(R.layout.load_more_movie, parent, false);
			vh = new LoadMoreMovieViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof MovieViewHolder) {
			final Movie dataPosition = data.get(position);
			final MovieViewHolder viewHolder = (MovieViewHolder) holder;

			viewHolder.tvGenre.setText(dataPosition.getGenre());
			// Series show the latest episode's thumbnail and their episode count; films show their
			// own thumbnail and duration. Both loads use the same options: a tenth-size preview,
			// full disk caching, a placeholder during loading and on error, and a center crop
			// followed by rounded corners.
			if (dataPosition.isSeries()) {
				Glide.with(context)
						.load(dataPosition.getLatestEpisode().getThumbnail())
						.thumbnail(0.1f)
						.apply(new RequestOptions()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.ic_default_movie)
								.error(R.drawable.ic_default_movie)
								.transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
						.transition(GenericTransitionOptions.with(R.anim.fade_in_image))
						.into(viewHolder.ivMovie);
				// The relSeries visibility set here may be overridden below: selected tiles hide
				// it, and only unselected series that are not coming soon show it again.
				viewHolder.relSeries.setVisibility(View.VISIBLE);
				viewHolder.ivTime.setVisibility(View.GONE);
				// A missing count or duration shows "-", so a recycled holder never keeps text
				// from another tile.
				if (dataPosition.getTotalEpisode() != null) {
					viewHolder.tvTime.setText(dataPosition.getTotalEpisode().getShortStr());
				} else {
					viewHolder.tvTime.setText("-");
				}
			} else {
				Glide.with(context)
						.load(dataPosition.getThumbnail())
						.thumbnail(0.1f)
						.apply(new RequestOptions()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.ic_default_movie)
								.error(R.drawable.ic_default_movie)
								.transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
						.transition(GenericTransitionOptions.with(R.anim.fade_in_image))
						.into(viewHolder.ivMovie);
				viewHolder.relSeries.setVisibility(View.INVISIBLE);
				viewHolder.ivTime.setVisibility(View.VISIBLE);
				if (dataPosition.getDuration() != null) {
					viewHolder.tvTime.setText(dataPosition.getDuration().getShortStr());
				} else {
					viewHolder.tvTime.setText("-");
				}
			}

			// Selected tiles show the selection layer and relTapEpisode, and hide relDetail and
			// relSeries. The play icon and label are hidden for coming-soon entries. Otherwise
			// series get the tap-episode drawable and string, and films get the play-thumbnail
			// drawable and the tap-movie string.
			if (dataPosition.isSelected()) {
				viewHolder.relSelected.setVisibility(View.VISIBLE);
				viewHolder.relSeries.setVisibility(View.INVISIBLE);
				viewHolder.relTapEpisode.setVisibility(View.VISIBLE);
				viewHolder.relDetail.setVisibility(View.INVISIBLE);
				if (dataPosition.isComingsoon()) {
					viewHolder.ivPlay.setVisibility(View.GONE);
					viewHolder.tvPlay.setVisibility(View.GONE);
				} else {
					viewHolder.ivPlay.setVisibility(View.VISIBLE);
					viewHolder.tvPlay.setVisibility(View.VISIBLE);
					if (dataPosition.isSeries()) {
						viewHolder.ivPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tap_episode));
						viewHolder.tvPlay.setText(context.getResources().getString(R.string.text_tap_episode));
					} else {
						viewHolder.ivPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_thumbnail));
						viewHolder.tvPlay.setText(context.getResources().getString(R.string.text_tap_movie));
					}
				}
			} else {
				// Unselected tiles hide the selection layer. Example: an unselected coming-soon
				// series hides relDetail and the play views but keeps relSeries visible from the
				// branch above. An unselected film shows relDetail only when it has an episode
				// caption.
				viewHolder.relSelected.setVisibility(View.INVISIBLE);
				viewHolder.relTapEpisode.setVisibility(View.GONE);
				if (dataPosition.isComingsoon()) {
					viewHolder.ivPlay.setVisibility(View.GONE);
					viewHolder.tvPlay.setVisibility(View.GONE);
					viewHolder.relDetail.setVisibility(View.GONE);
				} else {
					viewHolder.ivPlay.setVisibility(View.VISIBLE);
					viewHolder.tvPlay.setVisibility(View.VISIBLE);
					if (dataPosition.isSeries()) {
						viewHolder.relTapEpisode.setVisibility(View.GONE);
						viewHolder.relSeries.setVisibility(View.VISIBLE);
						viewHolder.relDetail.setVisibility(View.VISIBLE);
					} else {
						if (dataPosition.getCaptionEpisode() != null) {
							viewHolder.relDetail.setVisibility(View.VISIBLE);
						} else {
							viewHolder.relDetail.setVisibility(View.GONE);
						}
					}
				}
			}

			// Clicks anywhere on the tile reach the listener with this entry and the position at
			// bind time.
			viewHolder.itemView.setOnClickListener(new ItemClickListener(dataPosition, position));
		} else {
			LoadMoreMovieViewHolder viewHolder = (LoadMoreMovieViewHolder) holder;
			// Loading rows only set their progress bar to spin indefinitely.
			viewHolder.pbLoader.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry selects the loading row; every other entry is a tile.
		if (data.get(position) != null)
			return VIEW_ITEM;
		else
			return VIEW_PROGRESS;
	}

	/**
	 * Captures the entry and position at bind time. The outer listener field is read on each
	 * click, so a listener set later still gets taps, and with no listener taps are dropped.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private Movie data;
		private int position;

		public ItemClickListener(Movie dataItem, int position) {
			this.data = dataItem;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(view, data, position);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, Movie data, int position);
	}
}
