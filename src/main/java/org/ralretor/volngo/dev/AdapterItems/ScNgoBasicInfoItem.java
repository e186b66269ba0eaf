/*
 * Renders an NGO's "about" card from one ScNgoModel into a ScNgoBasicInfoViewHolder.
 * bindViewHolder clears the holder's three tables. It then shows or hides the service-area text
 * and adds a key/value row for each non-empty registration, type, taxation, founding, staff and
 * background field. Next it fills the contact table with the NGO's name and contact details. When
 * the model has a parent, the parent's name and contact details go into a second table that is
 * hidden otherwise. Rows are freshly inflated on every bind: key/value rows by getTableRow,
 * icon/text rows by getTableRowContact through setUpContactLayout.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScContactInfoModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.ViewHolders.ScNgoBasicInfoViewHolder;

public class ScNgoBasicInfoItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	/**
	 * Model read on every bindViewHolder; the item never changes it.
	 */
	private ScNgoModel basicInfo;

	public ScNgoBasicInfoItem(ScNgoModel basicInfo)
	{
		this.basicInfo = basicInfo;
	}

	@Override
	public int hashCode()
	{
		// Equal items are the same instance and so share one model, which keeps this hash
		// consistent with the identity-based equals.
		return basicInfo.hashCode();
	}

	@Override
	public boolean equals(Object inObject)
	{
		// Identity equality: two items built from the same model are still distinct to the
		// adapter.
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_basic_info_item;
	}

	@Override
	public ScNgoBasicInfoViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoBasicInfoViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		// The expected holder comes from createViewHolder; any other holder type is left untouched
		// rather than cast.
		if(!(holder instanceof ScNgoBasicInfoViewHolder))
			return;

		ScNgoBasicInfoViewHolder basicInfoHolder = (ScNgoBasicInfoViewHolder)holder;
		Context context = basicInfoHolder.itemView.getContext();

		// Holders are recycled, so rows from an earlier bind are removed first; without this every
		// rebind would append duplicate rows.
		basicInfoHolder.table.removeAllViews();
		basicInfoHolder.contactTable.removeAllViews();
		basicInfoHolder.parentContactTable.removeAllViews();

		// TextUtils.isEmpty treats null and "" alike, so a missing value hides both the label and
		// the value view.
		if(!TextUtils.isEmpty(basicInfo.service_areas))
		{
			basicInfoHolder.keyServiceAreasTextView.setVisibility(View.VISIBLE);
			basicInfoHolder.serviceAreasTextView.setVisibility(View.VISIBLE);
			basicInfoHolder.keyServiceAreasTextView.setText(context.getString(R.string.NGO_ABOUT_SERVICE_COVERAGE) + ":");
			// service_areas holds HTML, which is converted to styled text instead of being shown
			// as markup.
			basicInfoHolder.serviceAreasTextView.setText(ScDataManager.getSpannedFromHtmlString(basicInfo.service_areas));
		}
		else
		{
			basicInfoHolder.keyServiceAreasTextView.setVisibility(View.GONE);
			basicInfoHolder.serviceAreasTextView.setVisibility(View.GONE);
		}

		// Rows are appended in this order: registration form, registration number, organization
		// type, tax-exempt flag, reference number, year founded, total staff, religious and
		// political background. An empty field just drops its row.
		if(basicInfo.registration_info != null)
		{
			if(!TextUtils.isEmpty(basicInfo.registration_info.registered_category))
			{
				basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_REGISTRATION_FORM), basicInfo.registration_info.registered_category));
			}

			if(!TextUtils.isEmpty(basicInfo.registration_info.registration_number))
			{
				basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_REGISTRATION_NUMBER), basicInfo.registration_info.registration_number));
			}
		}

		if(basicInfo.other_info != null && !TextUtils.isEmpty(basicInfo.other_info.organization_type))
		{
			basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_ORGANIZATION_TYPE), basicInfo.other_info.organization_type));
		}

		// The tax-exempt row is added whenever taxation_info exists, showing the localized true or
		// false text even when taxation_number is empty.
		if(basicInfo.taxation_info != null)
		{
			String taxationText = basicInfo.taxation_info.certified_charity ? context.getString(R.string.COMMON_TRUE) : context.getString(R.string.COMMON_FALSE);
			basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_TAX_EXEMPT_CHARITY), taxationText));

			if(!TextUtils.isEmpty(basicInfo.taxation_info.taxation_number))
			{
				basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_REF_NUMBER), basicInfo.taxation_info.taxation_number));
			}
		}

		if(!TextUtils.isEmpty(basicInfo.year_founded))
		{
			basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_YEAR_FOUNDED), basicInfo.year_founded));
		}

		if(!TextUtils.isEmpty(basicInfo.total_staff))
		{
			basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_TOTAL_STAFF), basicInfo.total_staff));
		}

		if(basicInfo.other_info != null)
		{
			if(!TextUtils.isEmpty(basicInfo.other_info.religion_background))
			{
				basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_RELIGIOUS_BACKGROUND), basicInfo.other_info.religion_background));
			}

			if(!TextUtils.isEmpty(basicInfo.other_info.political_background))
			{
				basicInfoHolder.table.addView(getTableRow(context, context.getString(R.string.NGO_ABOUT_POLITICAL_BACKGROUND), basicInfo.other_info.political_background));
			}
		}

		// The heading reads "contact" for an NGO that has a parent and "head office" for one
		// without.
		if(basicInfo.parent != null)
		{
			basicInfoHolder.contactTitleTextView.setText(context.getString(R.string.NGO_ABOUT_CONTACT));
		}
		else
		{
			basicInfoHolder.contactTitleTextView.setText(context.getString(R.string.NGO_ABOUT_HEADOFFICE));
		}

		if(!TextUtils.isEmpty(basicInfo.name))
		{
			basicInfoHolder.contactTable.addView(getTableRowContact(context, R.drawable.ic_home_white_24dp, basicInfo.name));
		}

		// contact_info must not be null here, because setUpContactLayout only null-checks its
		// phones and emails maps.
		setUpContactLayout(context, basicInfoHolder.contactTable, basicInfo.contact_info);

		if(basicInfo.parent != null)
		{
			basicInfoHolder.parentContactTitleTextView.setVisibility(View.VISIBLE);
			basicInfoHolder.parentContactTable.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(basicInfo.parent.name))
			{
				basicInfoHolder.parentContactTable.addView(getTableRowContact(context, R.drawable.ic_home_white_24dp, basicInfo.parent.name));
			}

			// parent itself is passed as the contact info, so its own phone, fax, email, website
			// and address fill the second table.
			setUpContactLayout(context, basicInfoHolder.parentContactTable, basicInfo.parent);
		}
		else
		{
			basicInfoHolder.parentContactTitleTextView.setVisibility(View.GONE);
			basicInfoHolder.parentContactTable.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends up to five icon rows in fixed order: phone, fax, email, website, address. From the
	 * phones and emails maps only the "business" entry is read; for example, a phones map with
	 * only a "mobile" entry adds no phone row.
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

	private TableRow getTableRow(Context context, String key, String value)
	{	
		// With a null parent the root's layout_ attributes are not applied; the TableLayout
		// supplies default row params when it adds the row.
		TableRow row = (TableRow)View.inflate(context, R.layout.table_row_ngo_basic_info_item, null);
		TextView keyTextView = (TextView)row.findViewById(R.id.row_ngo_basic_info_key);
		TextView valueTextView = (TextView)row.findViewById(R.id.row_ngo_basic_info_value);	
		// The colon is appended here, so callers pass bare labels; for example, "Year founded"
		// displays as "Year founded:".
		keyTextView.setText(key + ":");
		valueTextView.setText(value);
		return row;
	}

	private TableRow getTableRowContact(Context context, int iconId, String text)
	{	
		// Same icon/text row layout for the name line and every contact line; iconId is a drawable
		// resource.
		TableRow row = (TableRow)View.inflate(context, R.layout.table_row_ngo_contact_info_item, null);
		ImageView imageView = (ImageView)row.findViewById(R.id.row_ngo_contact_info_icon);
		TextView textView = (TextView)row.findViewById(R.id.row_ngo_contact_info_value);
		imageView.setImageResource(iconId);
		textView.setText(text);
		return row;
	}
}
