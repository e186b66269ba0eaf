/*
 * Shows an organization's events tab: some widget cards, a header, then a paged list of events
 * that loads as the user scrolls. setUpData fetches the widgets, builds the adapter, stores the
 * organization in ngo and requests page 0 through getEvents. Each successful page is appended with
 * onLoadMoreComplete and advances currentPage, and the adapter's endless scroll then calls
 * onLoadMore for more. Bookmark and attendance events that arrive on the EventBus between onCreate
 * and onDestroy are passed to the adapter so existing event rows update in place.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.AdapterItems.ScEventItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoQuotesItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoTextGenericItem;
import org.ralretor.volngo.dev.AdapterItems.ScPlaceholderItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Events.ScEventEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScEventsAPI;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScEventsResponseModel;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScNgoDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScNgoResponseModel;
import org.ralretor.volngo.dev.Models.ScWidgetsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScNgoProfileEventsTabFragment extends ScBaseFragment implements FlexibleAdapter.EndlessScrollListener
{
	/**
	 * Loading indicator, hidden once the widget request returns; the list is shown in both the
	 * success and the generic error cases.
	 */
	@BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
	@BindView(R.id.fragment_sc_ngo_profile_events_tab_rv) RecyclerView recyclerView;

	private ScNgoProfileActivity parentActivity;
	/**
	 * Counts pages loaded since the last setUpData success; reset to 0 there and incremented after
	 * each successful page.
	 */
	private int currentPage;
	/**
	 * A single footer item shared across pages: it is given to the adapter as the endless-scroll
	 * indicator and set to ON_ERROR when a page fails.
	 */
	private ScProgressItem progressItem;
	/**
	 * Organization from the last successful setUpData; getEvents does nothing while it is null,
	 * and every ScEventItem receives it.
	 */
	private ScNgoModel ngo;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        parentActivity = (ScNgoProfileActivity) getActivity();
		progressItem = new ScProgressItem();
        // Registration here pairs with unregister in onDestroy, so the subscriber methods below
        // receive events only in between.
        EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent event)
    {
        switch (event.getType())
        {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":
                // The adapter is null until the first setUpData success, so events before then are
                // dropped. Only bookmarks of type "event" concern this list, and they pass null
                // where attendance updates pass their type.
                if (event.getBookmarkType().equals("event") && adapter != null)
                    adapter.doOnEventUpdate(event.getId(), event.getSource(), null);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(ScEventEvent event)
    {
        // The four attendance types are forwarded with the type itself so the adapter can apply it
        // to the matching row.
        switch (event.getType())
        {
            case GOING:
            case NOT_GOING:
            case INTERESTED:
            case UNSELECTED:
                if (adapter != null)
                    adapter.doOnEventUpdate(event.getId(), event.getSource(), event.getType());
                break;
            default:
                break;
        }
    }

	@Override
	protected void onNetworkConnected()
	{
		// Reloads the whole tab when connectivity returns, which also restarts paging at page 0.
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
		View view = inflater.inflate(R.layout.fragment_sc_ngo_profile_events_tab, container, false);
		ButterKnife.bind(this, view);
		rootView = view.findViewById(R.id.fragment_sc_ngo_profile_events_root);

		// Set layout manager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
		recyclerView.setLayoutManager(linearLayoutManager);

		setUpData();

		return view;
	}

    /**
     * Fetches the tab's widget data and rebuilds the adapter from scratch, so after every success
     * the event list starts again at page 0.
     */
    private void setUpData()
    {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class).scNgoEvent(parentActivity.ngoUserName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ScDisposableSingleObserver<ScNgoResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM)
            {
                @Override
                public void scOnSuccess(ScNgoResponseModel response)
                {
                    progressLinearLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // hold on to adapter items
                    ArrayList<AbstractFlexibleItem> itemArrayList = processAdapterItems(response.DisplaySettings, response.widgets);
                    // The events header is always appended after the widget items, so the list has
                    // at least one item even when no widget matches.
                    itemArrayList.add(new ScNgoHeaderItem(getString(R.string.EVENT_AND_ACTIVITIES)));

                    adapter = new ScFlexibleAdapter(itemArrayList);
                    recyclerView.setAdapter(adapter);

                    // Reset before ngo is stored and getEvents is called, because getEvents'
                    // success handler checks currentPage == 0 to decide whether to add the
                    // empty-result placeholder.
                    currentPage = 0;
                    // keep the organization for the event search
					ngo = response.data.organization;
                    getEvents(currentPage);
                }

                @Override
                public void scOnError(Throwable e)
                {
                    // show recycler view
                    recyclerView.setVisibility(View.VISIBLE);
                    // The indicator is hidden but no adapter is set and getEvents is not called,
                    // so the list stays empty.
                    progressLinearLayout.setVisibility(View.GONE);
                }

                @Override
                public void scOnCustomError(String errorMessage)
                {
                    // An empty message shows nothing; otherwise the retry action reruns setUpData,
                    // which rebuilds the list.
                    if (!TextUtils.isEmpty(errorMessage))
                    {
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
	 * Requests one page of events for ngo with a ScJobSearchRequestModel built from the
	 * organization id and the logged-in user id. pageNum is sent as a string along with the fixed
	 * "9" argument. The results are appended to the existing adapter rather than replacing it.
	 */
	private void getEvents(final int pageNum)
	{
	    // Handles a response with no organization: no event request is made, and only the widget
	    // items and header show.
	    if (ngo == null)
	        return;

		ScJobSearchRequestModel requestModel = new ScJobSearchRequestModel();
		requestModel.setNgos(ngo.id, ScConstants.getLoggedInUserId());

		compositeDisposable.add(ScRetrofitClient.getClient().create(ScEventsAPI.class).scEventsSearch(Integer.toString(pageNum), "9", requestModel)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeWith(new ScDisposableSingleObserver<ScEventsResponseModel>(parentActivity, ScErrorFeedbackEnum.TOAST)
			{
				@Override
				public void scOnSuccess(ScEventsResponseModel response)
				{
					ArrayList<AbstractFlexibleItem> itemArrayList = processEventItems(response.events);

					// show the no result item when the first page has no events
					if (currentPage == 0 && response.events != null && response.events.size() == 0)
						itemArrayList.add(new ScPlaceholderItem(getString(R.string.RESULT_NO_JOB)));

					// load more items
					adapter.onLoadMoreComplete(itemArrayList);

					// increase current page when all calls is done
					currentPage++;
					// Set after every success, so endless scrolling starts only once the first
					// page has arrived; progressItem is the footer shown while the next page
					// loads.
					adapter.setEndlessScrollListener(ScNgoProfileEventsTabFragment.this, progressItem);
				}

				@Override
				public void scOnError(Throwable e)
				{
					// On failure the shared footer shows its error state and the pending load
					// completes with no items; currentPage does not advance.
					progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
					adapter.onLoadMoreComplete(null);
				}
			})
		);
	}

    /**
     * The same ordered, case-insensitive mapping as the about tab, but for two widget names only.
     * It null-checks the settings, their widget list and the widgets object, so a missing block
     * yields an empty list.
     */
    private ArrayList<AbstractFlexibleItem> processAdapterItems(ScNgoDisplaySettingsModel displaySettings, ScWidgetsModel widgetsModel)
    {
        // hold on to adapter items
        ArrayList<AbstractFlexibleItem> itemArrayList = new ArrayList<>();

        if (displaySettings != null && displaySettings.widgets != null && widgetsModel != null)
        {
            for (String widget : displaySettings.widgets)
            {
                switch (widget.toLowerCase())
                {
                    case "text_generic_1":
                        // The generic text widget is skipped when its content is empty.
                        if (widgetsModel.text_generic_1 != null && !TextUtils.isEmpty(widgetsModel.text_generic_1.content))
                            itemArrayList.add(new ScNgoTextGenericItem(widgetsModel.text_generic_1));
                        break;
                    case "ngo_quotes":
                        if (widgetsModel.ngo_quotes != null && widgetsModel.ngo_quotes.size() > 0)
                            itemArrayList.add(new ScNgoQuotesItem(widgetsModel.ngo_quotes));
                        break;
                    default:
                        break;
                }
            }
        }

        return itemArrayList;
    }

	/**
	 * Wraps each event together with the stored organization; a null list gives an empty list.
	 */
	private ArrayList<AbstractFlexibleItem> processEventItems(ArrayList<ScEventModel> eventArrayList)
	{
		ArrayList<AbstractFlexibleItem> adapterItems = new ArrayList<>();

		if (eventArrayList != null)
			for (ScEventModel event : eventArrayList)
				adapterItems.add(new ScEventItem(event, ngo));

		return adapterItems;
	}

	@Override
	public void onLoadMore(int lastPosition, int currentPage)
	{
		// The listener's currentPage argument is not used; the request uses the field plus one.
		getEvents(this.currentPage + 1);
	}

	@Override
	public void noMoreLoad(int newItemsSize)
	{
		// do nothing
	}

    /**
     * Null until the first setUpData success. The EventBus handlers check for null, while
     * getEvents' callbacks rely on setUpData having set it first.
     */
    private ScFlexibleAdapter adapter;
}
