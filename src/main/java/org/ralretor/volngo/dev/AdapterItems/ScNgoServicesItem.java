/*
 * Presents a list of service widgets as a carousel with one slide per ScWidgetModel.
 * bindViewHolder sets the page count to the list size and registers a ViewListener. For each
 * requested page position, the listener inflates a new slide, shows the service title when
 * present, and loads its media image through Glide with the memory cache skipped.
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
import org.ralretor.volngo.dev.ViewHolders.ScNgoServicesViewHolder;

public class ScNgoServicesItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	private ArrayList<ScWidgetModel> services;

	public ScNgoServicesItem(ArrayList<ScWidgetModel> services)
	{
		this.services = services;
	}

	@Override
	public boolean equals(Object inObject)
	{
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_services_carousel_view;
	}

	@Override
	public ScNgoServicesViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoServicesViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		if(!(holder instanceof ScNgoServicesViewHolder))
			return;

		ScNgoServicesViewHolder servicesHolder = (ScNgoServicesViewHolder)holder;
		// final so the anonymous ViewListener can use it for inflation and Glide loads.
		final Context context = servicesHolder.itemView.getContext();

		servicesHolder.carouselView.setPageCount(services.size());

		servicesHolder.carouselView.setViewListener(new ViewListener()
		{
			@Override
			public View setViewForPosition(int position)
			{
				// Every slide starts from a newly inflated layout, so a banner hidden for one
				// service does not stay hidden for another.
				View view = View.inflate(context, R.layout.widget_ngo_services_carousel_slide, null);

				ImageView bannerImageView = (ImageView)view.findViewById(R.id.ngo_services_slide_banner);
				TextView titleTextView = (TextView)view.findViewById(R.id.ngo_services_slide_title);

				// Looked up by page index; an index at or beyond services.size() would throw, so
				// the page count set above has to match the list.
				ScWidgetModel service = services.get(position);

				if(!TextUtils.isEmpty(service.title))
				{
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.setText(service.title);
				}
				else
				{
					titleTextView.setVisibility(View.GONE);
				}

				// A null media or an empty uri hides the banner, leaving a title-only slide.
				if(service.media != null && !TextUtils.isEmpty(service.media.uri))
				{
					Glide.with(context).load(service.media.uri).skipMemoryCache(true).into(bannerImageView);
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
