/*
 * Feeds a RecyclerView of option chips built from MovieOption entries, with a null entry standing
 * for a loading row. Each chip's label is picked from a per-language title object in this order:
 * the language set through setSelectedLanguage, then the device language, then the "ID" entry.
 * Selected chips are drawn filled with dark text and, when flagged for animation, flash after a
 * delay. Unselected chips flagged for animation are hidden but keep their space. Taps go to the
 * listener set by setOnItemClickListener with the entry and its bind-time position.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.views.viewholders.LoadMoreViewHolder;
import com.cynotor.tv.views.viewholders.MovieOptionViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class MovieOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int VIEW_PROGRESS = 0;
	private final int VIEW_ITEM = 1;
	private OnItemClickListener itemClickListener;
	private ArrayList<MovieOption> data;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Key tried first when picking a title; it stays as set until setSelectedLanguage changes it.
	 */
	private String selectedLanguage = "";
	/**
	 * Captured from the device locale at construction and only read or replaced through
	 * getLanguage and setLanguage.
	 */
	private String language = "";


	public MovieOptionAdapter(Context context, ArrayList<MovieOption> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		language = getDeviceLanguage();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			View v = inflater.inflate(R.layout.item_movie_option, parent, false);
			vh = new MovieOptionViewHolder(v);
		} else {
			View v = inflater.inflate(R.layout.load_more, parent, false);
			vh = new LoadMoreViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof MovieOptionViewHolder) {
			final MovieOption dataPosition = data.get(position);
			final MovieOptionViewHolder viewHolder = (MovieOptionViewHolder) holder;


			// Cleared first so a recycled chip whose title holds none of the three keys shows no
			// text instead of another option's label.
			viewHolder.tvChoice.setText("");
			if (dataPosition.getTitle()!=null) {
				// Example: with selectedLanguage "EN" and a title holding only "ID", the first two
				// checks fail on an English device and the "ID" text is shown.
				if (dataPosition.getTitle().has(selectedLanguage))
					viewHolder.tvChoice.setText(dataPosition.getTitle().get(selectedLanguage).getAsString());
				else if (dataPosition.getTitle().has(getDeviceLanguage())) {
					viewHolder.tvChoice.setText(dataPosition.getTitle().get(getDeviceLanguage()).getAsString());
				} else if (dataPosition.getTitle().has("ID")) {
					viewHolder.tvChoice.setText(dataPosition.getTitle().get("ID").getAsString());
				}
			}

			// itemView visibility is set in every branch because a recycled holder may have been
			// hidden by the unselected animated case.
			if (dataPosition.isSelected()){
				viewHolder.itemView.setVisibility(View.VISIBLE);
				viewHolder.tvChoice.setTextColor(ContextCompat.getColor(context, R.color.black));
				viewHolder.relChoice.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
				// Flashes the filled chip 1200 ms after binding, for 800 ms. Because this runs on
				// each bind, rebinding a selected animated chip plays the flash again.
				if (dataPosition.isAnimation())
					YoYo.with(Techniques.Flash)
							.delay(1200)
							.duration(800)
							.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
							.interpolate(new AccelerateDecelerateInterpolator())
							.playOn(viewHolder.relChoice);

			}else{
				viewHolder.tvChoice.setTextColor(ContextCompat.getColor(context, R.color.white));
				viewHolder.relChoice.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
				// An animated option that is not selected is made INVISIBLE rather than GONE, so
				// the row keeps its slot in the layout.
				if (dataPosition.isAnimation()){
					viewHolder.itemView.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.itemView.setVisibility(View.VISIBLE);
				}
			}

			// Each bind attaches a fresh listener holding this entry and position.
			viewHolder.itemView.setOnClickListener(new ItemClickListener(dataPosition, position));
		} else {
			LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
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

	private class ItemClickListener implements View.OnClickListener {
		private MovieOption data;
		private int position;

		public ItemClickListener(MovieOption dataItem, int position) {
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

	public String getSelectedLanguage() {
		return selectedLanguage;
	}

	public void setSelectedLanguage(String selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, MovieOption data, int position);
	}

	/**
	 * Maps the default locale's language to a title key: "en" in any case gives "EN", and
	 * everything else, such as "fr", gives "ID".
	 */
	private String getDeviceLanguage(){
		return Locale.getDefault().getLanguage().equalsIgnoreCase("en")?"EN":"ID";
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
