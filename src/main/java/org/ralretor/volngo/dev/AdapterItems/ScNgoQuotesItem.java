/*
 * Presents a list of quote widgets as a carousel, one slide per ScWidgetModel. bindViewHolder sets
 * the page count to the list size and installs a ViewListener that the carousel calls with a page
 * position. The listener inflates a fresh slide, fills the quote and author lines, and loads the
 * optional banner image with Glide, bypassing the memory cache.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.ViewListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Models.ScWidgetModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScNgoQuotesViewHolder;

public class ScNgoQuotesItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	/**
	 * The slide callback indexes this list by page position, so its size has to match the page
	 * count set at bind time.
	 */
	private ArrayList<ScWidgetModel> ngoQuotes;

	public ScNgoQuotesItem(ArrayList<ScWidgetModel> ngoQuotes)
	{
		this.ngoQuotes = ngoQuotes;
	}

	@Override
	public boolean equals(Object inObject)
	{
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_quotes_carousel_view;
	}

	@Override
	public ScNgoQuotesViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoQuotesViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		if(!(holder instanceof ScNgoQuotesViewHolder))
			return;

		ScNgoQuotesViewHolder quotesHolder = (ScNgoQuotesViewHolder)holder;
		// final because the anonymous ViewListener captures it to inflate slides and start image
		// loads.
		final Context context = quotesHolder.itemView.getContext();

		// The page count equals the list size, so each position the carousel requests maps to one
		// quote.
		quotesHolder.carouselView.setPageCount(ngoQuotes.size());

		quotesHolder.carouselView.setViewListener(new ViewListener()
		{
			@Override
			public View setViewForPosition(int position)
			{
				// Each slide is inflated fresh, so visibility set below never carries over from
				// another quote.
				View view = View.inflate(context, R.layout.widget_ngo_quotes_carousel_slide, null);

				ImageView bannerImageView = (ImageView)view.findViewById(R.id.ngo_quotes_slide_banner);
				TextView quoteTextView = (TextView)view.findViewById(R.id.ngo_quotes_slide_quote);
				TextView quoteByTextView = (TextView)view.findViewById(R.id.ngo_quotes_slide_quote_by);

				ScWidgetModel quote = ngoQuotes.get(position);

				// The author line is shown only with the quote text and when quote_by is not empty,
				// and is prefixed with "- ".
				if(!TextUtils.isEmpty(quote.quote_text))
				{
					quoteTextView.setVisibility(View.VISIBLE);
					quoteByTextView.setVisibility(TextUtils.isEmpty(quote.quote_by) ? View.GONE : View.VISIBLE);

					quoteTextView.setText(quote.quote_text);
					quoteByTextView.setText("- " + quote.quote_by);
				}
				else
				{
					quoteTextView.setVisibility(View.GONE);
					quoteByTextView.setVisibility(View.GONE);
				}

				// A null media or an empty uri hides the banner, so a slide may show text only, an
				// image only, or neither.
				if(quote.media != null && !TextUtils.isEmpty(quote.media.uri))
				{
					bannerImageView.setVisibility(View.VISIBLE);
					Glide.with(context).load(quote.media.uri).skipMemoryCache(true).into(bannerImageView);
				}
				else
				{
					bannerImageView.setVisibility(View.GONE);
				}

				return view;
			}
		});
	}
}
