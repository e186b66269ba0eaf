/*
 * Loads an organization's about data for the profile tab and turns it into a list of cards, or
 * shows a placeholder image when there is nothing to show. The organization name comes from the
 * hosting ScNgoProfileActivity, which onCreate captures, so onCreate must run before setUpData.
 * setUpData starts from onCreateView and again from onNetworkConnected. Its response goes to
 * processAdapterItems, which maps the server's ordered widget names to adapter items. Requests are
 * held in the inherited compositeDisposable, and an error with a message offers a retry that calls
 * setUpData again.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.AdapterItems.ScNgoBasicInfoItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoRelatedOrganizationsItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoServicesItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoVisionAndMissionItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScNgoDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScNgoResponseModel;
import org.ralretor.volngo.dev.Models.ScWidgetsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScNgoProfileAboutTabFragment extends ScBaseFragment
{
	/**
	 * Loading indicator shown until the about request returns; both the success and the generic
	 * error callbacks hide it.
	 */
	@BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
	@BindView(R.id.fragment_sc_ngo_profile_about_tab_rv) RecyclerView recyclerView;
	/**
	 * Container for the placeholder image, shown when the organization is missing or unpublished,
	 * or has no widgets with content.
	 */
	@BindView(R.id.fragment_sc_ngo_profile_about_tab_fl_coming_soon) FrameLayout comingSoonFrameLayout;
	@BindView(R.id.fragment_sc_ngo_profile_about_tab_iv_coming_soon) ImageView comingSoonImageView;

	/**
	 * Host activity cast from getActivity(); the cast throws ClassCastException if this fragment
	 * is attached to another activity type. It supplies ngoUserName for the request and the
	 * context for the layout manager and Glide.
	 */
	private ScNgoProfileActivity parentActivity;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		parentActivity = (ScNgoProfileActivity) getActivity();
	}

	@Override
	protected void onNetworkConnected()
	{
		super.onNetworkConnected();

		// Reloads the tab when connectivity returns, after the base class has handled the change.
		setUpData();
	}

	@Override
	protected void onNetworkDisconnected()
	{
		super.onNetworkDisconnected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sc_ngo_profile_about_tab, container, false);
		ButterKnife.bind(this, view);
		// rootView is inherited and anchors the retry snackbar, so it must be set before any
		// request can report an error.
		rootView = view.findViewById(R.id.fragment_sc_ngo_profile_about_root);
		
		// Set layout manager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
		recyclerView.setLayoutManager(linearLayoutManager);
		
		// The request runs asynchronously; the views bound above are touched only in its
		// callbacks, on the main thread.
		setUpData();
		
		return view;
	}
	
    /**
     * Fetches the about data for parentActivity.ngoUserName on the io scheduler and handles the
     * result on the main thread. Each call issues a new request, and a successful call replaces
     * the adapter rather than adding to it.
     */
    private void setUpData()
    {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class).scNgoAbout(parentActivity.ngoUserName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ScDisposableSingleObserver<ScNgoResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM)
            {
                @Override
                public void scOnSuccess(ScNgoResponseModel response)
                {
                    progressLinearLayout.setVisibility(View.GONE);

                    // Only a published organization gets its widget list; a null organization or
                    // is_published false goes straight to the placeholder.
                    if (response.data.organization != null && response.data.organization.is_published)
                    {
                        recyclerView.setVisibility(View.VISIBLE);

                        ArrayList<AbstractFlexibleItem> itemArrayList = processAdapterItems(response.DisplaySettings, response.widgets);

                        // The list is empty when no display-settings entry matched a widget with
                        // content, e.g. only "services" listed while the services list is empty.
                        if (itemArrayList.size() > 0)
                        {
                            adapter = new ScFlexibleAdapter(itemArrayList);
                            recyclerView.setAdapter(adapter);
                        }
                        else
                        {
                            // coming soon page
                            recyclerView.setVisibility(View.GONE);
                            comingSoonFrameLayout.setVisibility(View.VISIBLE);
                            // skipMemoryCache(true) tells Glide not to keep this image in its
                            // memory cache.
                            Glide.with(parentActivity)
                                .load("https://res.cloudinary.com/sample-org/image/upload/f_auto,w_auto,d_auto/v1490151372/public/ngo_blank_profile_v1.webp")
                                .skipMemoryCache(true)
                                .into(comingSoonImageView);
                        }
                    }
                    else
                    {
                        // coming soon page
                        recyclerView.setVisibility(View.GONE);
                        comingSoonFrameLayout.setVisibility(View.VISIBLE);
                        Glide.with(parentActivity)
                            .load("https://res.cloudinary.com/sample-org/image/upload/f_auto,w_auto,d_auto/v1490151372/public/ngo_blank_profile_v1.webp")
                            .skipMemoryCache(true)
                            .into(comingSoonImageView);
                    }
                }

                @Override
                public void scOnError(Throwable e)
                {
                    // A generic failure hides the loading indicator and shows the list area with
                    // no adapter set; the placeholder is not shown.
                    recyclerView.setVisibility(View.VISIBLE);
                    progressLinearLayout.setVisibility(View.GONE);
                }

                @Override
                public void scOnCustomError(String errorMessage)
                {
                    // With an empty message nothing is shown and the loading indicator is left as
                    // it is.
                    if (!TextUtils.isEmpty(errorMessage))
                    {
                        // The indefinite snackbar stays until dismissed; its action reruns
                        // setUpData, so each retry issues a fresh request.
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage,
                            getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    setUpData();
                                }
                            }, false);
                    }
                }
            })
        );
    }

    /**
     * Builds adapter items in the order the server lists widget names in displaySettings.widgets,
     * matched case-insensitively. Unknown names add nothing, and so do names whose data is null or
     * empty. A name listed twice adds its item twice. Example: ["Basic_Info",
     * "related_organizations"], with basic_info present and two related organizations, yields four
     * items: basic info, a header, then one item per organization.
     */
    private ArrayList<AbstractFlexibleItem> processAdapterItems(ScNgoDisplaySettingsModel displaySettings, ScWidgetsModel widgetsModel)
    {
        // hold on to adapter items
        ArrayList<AbstractFlexibleItem> itemArrayList = new ArrayList<>();

        for (String widget : displaySettings.widgets)
        {
            switch (widget.toLowerCase())
            {
                case "services":
                    if (widgetsModel.services != null && widgetsModel.services.size() > 0)
                        itemArrayList.add(new ScNgoServicesItem(widgetsModel.services));
                    break;
                case "vision_n_mission":
                    // Vision and mission is shown only when its description text is non-empty,
                    // whatever its other fields hold.
                    if (widgetsModel.vision_n_mission != null && !TextUtils.isEmpty(widgetsModel.vision_n_mission.description))
                        itemArrayList.add(new ScNgoVisionAndMissionItem(widgetsModel.vision_n_mission));
                    break;
                case "basic_info":
                    if (widgetsModel.basic_info != null)
                        itemArrayList.add(new ScNgoBasicInfoItem(widgetsModel.basic_info));
                    break;
                case "related_organizations":
                    // The header is added only together with at least one organization, so an
                    // empty list leaves no lone header.
                    if (widgetsModel.related_organizations != null && widgetsModel.related_organizations.size() > 0)
                    {
                        // add header item
                        itemArrayList.add(new ScNgoHeaderItem(getString(R.string.NGO_ABOUT_SERVICE_UNITS)));

                        for (ScNgoModel relatedOrganization : widgetsModel.related_organizations)
                            itemArrayList.add(new ScNgoRelatedOrganizationsItem(relatedOrganization));
                    }
                    break;
                default:
                    break;
            }
        }

        return itemArrayList;
    }

    /**
     * Created anew on each successful load that produces items; stays unset when the placeholder
     * is shown.
     */
    private ScFlexibleAdapter adapter;
}
