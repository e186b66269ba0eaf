/*
 * Shows a related organization as a card: an optional banner image above a table of the
 * organization's name and business contact details. bindViewHolder clears the table and loads or
 * hides the banner from contact_info.other_image_uri. It then adds a name row and calls
 * setUpContactLayout, which appends icon rows built by getTableRowContact. The contact-row logic
 * matches ScNgoBasicInfoItem's but is kept as this class's own private copy.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScContactInfoModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScNgoRelatedOrganizationsViewHolder;

public class ScNgoRelatedOrganizationsItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	/**
	 * Its contact_info is read without a null check in bindViewHolder, so it has to be present for
	 * this item to bind.
	 */
	private ScNgoModel ngo;

	public ScNgoRelatedOrganizationsItem(ScNgoModel ngo)
	{
		this.ngo = ngo;
	}

	@Override
	public ScNgoRelatedOrganizationsViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoRelatedOrganizationsViewHolder(view, adapter);
	}

	@Override
	public boolean equals(Object inObject)
	{
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_related_organizations_item;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		if(!(holder instanceof ScNgoRelatedOrganizationsViewHolder))
			return;

		ScNgoRelatedOrganizationsViewHolder orgHolder = (ScNgoRelatedOrganizationsViewHolder)holder;
		Context context = orgHolder.itemView.getContext();

		// Removing earlier rows first keeps a recycled holder from showing the previous
		// organization's contacts ahead of this one's.
		orgHolder.contactTable.removeAllViews();

		if(!TextUtils.isEmpty(ngo.contact_info.other_image_uri))
		{
			orgHolder.bannerImageView.setVisibility(View.VISIBLE);
			Glide.with(context).load(ngo.contact_info.other_image_uri).skipMemoryCache(true).into(orgHolder.bannerImageView);
		}
		else
		{
			// Clearing the drawable as well as hiding the view drops any image left on this
			// recycled view by a previous bind.
			orgHolder.bannerImageView.setImageDrawable(null);
			orgHolder.bannerImageView.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(ngo.name))
		{
			orgHolder.contactTable.addView(getTableRowContact(context, R.drawable.ic_home_white_24dp, ngo.name));
		}

		setUpContactLayout(context, orgHolder.contactTable, ngo.contact_info);
	}

	/**
	 * Appends rows in fixed order: phone, fax, email, website, address. phones and emails are maps
	 * and only their "business" key is read; for example, emails holding only a "personal" entry
	 * adds no email row, and a null map is skipped.
	 */
	private void setUpContactLayout(Context context, TableLayout table, ScContactInfoModel contactInfo)
	{
		if(contactInfo.phones != null && !TextUtils.isEmpty(contactInfo.phones.get("business")))
		{
			table.addView(getTableRowContact(context, R.drawable.ic_phone_white_24dp, contactInfo.phones.get("business")));
		}

		if(!TextUtils.isEmpty(contactInfo.fax))
		{
			table.addView(getTableRowContact(context, R.drawable.ic_print_white_24dp, contactInfo.fax));
		}

		if(contactInfo.emails != null && !TextUtils.isEmpty(contactInfo.emails.get("business")))
		{
			table.addView(getTableRowContact(context, R.drawable.ic_email_white_24dp, contactInfo.emails.get("business")));
		}

		if(!TextUtils.isEmpty(contactInfo.website))
		{
			table.addView(getTableRowContact(context, R.drawable.ic_http_white_24dp, contactInfo.website));
		}

		if(!TextUtils.isEmpty(contactInfo.address))
		{
			table.addView(getTableRowContact(context, R.drawable.ic_location_on_white_24dp, contactInfo.address));
		}
	}

	private TableRow getTableRowContact(Context context, int iconId, String text)
	{	
		// Inflated without a parent, so the table supplies default row layout params when it adds
		// the row.
		TableRow row = (TableRow)View.inflate(context, R.layout.table_row_ngo_contact_info_item, null);
		ImageView imageView = (ImageView)row.findViewById(R.id.row_ngo_contact_info_icon);
		TextView textView = (TextView)row.findViewById(R.id.row_ngo_contact_info_value);
		imageView.setImageResource(iconId);
		textView.setText(text);
		return row;
	}
}
