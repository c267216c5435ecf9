/*
 * Feeds a RecyclerView of notification cards, each built from a Notification whose metadata
 * carries the thumbnail, titles, genre, creation time and duration; a null entry stands for a
 * loading row. onBindViewHolder loads the thumbnail with Glide, toggles the new tag and the series
 * line, and writes a relative added time through UtilTadoTV.getTimeAgoShort. Taps on the card's
 * ripple view go to the listener set by setOnItemClickListener with the entry and its bind-time
 * position.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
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
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.NotificationViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int VIEW_PROGRESS = 0;
	private final int VIEW_ITEM = 1;
	private OnItemClickListener itemClickListener;
	private ArrayList<Notification> data;
	private LayoutInflater inflater = null;
	private Context context;


	public NotificationAdapter(Context context, ArrayList<Notification> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			View v = inflater.inflate(R.layout.item_notification, parent, false);
			vh = new NotificationViewHolder(v);
		} else {
			// The loading row inflates load_more but is wrapped in LoadMoreMovieViewHolder, the
			// same type onBindViewHolder casts it back to.
			View v = inflater.inflate(R.layout.load_more, parent, false);
			vh = new LoadMoreMovieViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof NotificationViewHolder) {
			final Notification dataPosition = data.get(position);
			final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

			// Uses a tenth-size preview, full disk caching, a placeholder during loading and on
			// failure, and a center crop followed by rounded corners.
			Glide.with(context)
					.load(dataPosition.getMetadata().getThumbnail())
					.thumbnail(0.1f)
					.apply(new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.ic_default_movie)
							.error(R.drawable.ic_default_movie)
							.transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
					.transition(GenericTransitionOptions.with(R.anim.fade_in_image))
					.into(viewHolder.ivMovie);
			// Only an isNew value of exactly 0 hides the tag; any other number shows it.
			if (dataPosition.getIsNew()==0){
				viewHolder.ivTagNew.setVisibility(View.GONE);
			}else{
				viewHolder.ivTagNew.setVisibility(View.VISIBLE);
			}
			// The label is the movie-added string, a space, and then the short relative time
			// computed from the metadata's created value.
			viewHolder.tvAdded.setText(context.getResources().getString(R.string.text_movie_added)+" "+UtilTadoTV.getTimeAgoShort(context, dataPosition.getMetadata().getCreated()));
			// The series line shows only for a non-null, non-empty name. Otherwise it is set GONE,
			// so a recycled card drops an old series name.
			if (dataPosition.getMetadata().getSeriesName()!=null && !dataPosition.getMetadata().getSeriesName().equals("")){
				viewHolder.tvSmallTitle.setVisibility(View.VISIBLE);
				viewHolder.tvSmallTitle.setText(dataPosition.getMetadata().getSeriesName());
			}else{
				viewHolder.tvSmallTitle.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(dataPosition.getMetadata().getTitle());
			viewHolder.tvGenre.setText(dataPosition.getMetadata().getGenre());
			viewHolder.tvTime.setText(dataPosition.getMetadata().getDuration().getLongStr());

			// Clicks are caught on viewRipple and carry this entry and the position at bind time.
			viewHolder.viewRipple.setOnClickListener(new ItemClickListener(dataPosition, position));
		} else {
			LoadMoreMovieViewHolder viewHolder = (LoadMoreMovieViewHolder) holder;
			viewHolder.pbLoader.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry selects the loading row.
		if (data.get(position) != null)
			return VIEW_ITEM;
		else
			return VIEW_PROGRESS;
	}

	/**
	 * Reads the outer listener at click time, so taps made while no listener is set are dropped.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private Notification data;
		private int position;

		public ItemClickListener(Notification dataItem, int position) {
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
		public void onItemClick(View view, Notification data, int position);
	}
}
