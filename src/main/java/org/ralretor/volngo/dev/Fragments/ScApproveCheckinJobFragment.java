/*
 * Shows one tab of check-ins for a single job and groups them into expandable rows by shift and by
 * parent application. The rows are loaded from the check-ins API for the status given through
 * setStatus. onCreateView binds the views and calls setUpData. Its observer builds the rows
 * through processItems and the two getUserExpandableItem overloads, then reports the check-in
 * count back to the host activity as a tab title. Rows get click or overflow handlers chosen by
 * status, and these pass the selected check-in on to the activity or to the ratings screen.
 * setStatus, setTabTitle and setPosition must be called before the view is created, because
 * setUpData and its observer read them.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScApproveCheckinJobActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsAddActivity;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderExpandableItem;
import org.ralretor.volngo.dev.AdapterItems.ScUserExpandableItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScApproveCheckinJobFragment extends ScBaseFragment {
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.fragment_sc_approve_checkin_job_root)
    View rootView;
    @BindView(R.id.fragment_sc_approve_checkin_job_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_sc_approve_checkin_job_rv)
    RecyclerView recyclerView;

    /**
     * Host activity, cast in onCreate. The job being shown and every follow-up action (refresh,
     * comments, unconfirm, tab titles) go through it, so any other host fails the cast.
     */
    private ScApproveCheckinJobActivity parentActivity;
    /**
     * Created on the first successful load and kept afterwards, so later loads only swap its data
     * set. searchUserList does nothing while it is still null.
     */
    private ScFlexibleAdapter adapter;
    /**
     * status picks the API filter and the row behaviour in the switch statements, and it is
     * compared with string literals, so it must be set before setUpData runs. tabTitle is the base
     * text that gets the count appended.
     */
    private String tabTitle, status;
    /**
     * Index of this tab in the host, passed back unchanged to updateTabTitles.
     */
    private int position;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is done here, before onCreateView, so parentActivity is ready when the layout
        // manager and setUpData need it.
        this.parentActivity = (ScApproveCheckinJobActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_approve_checkin_job, container, false);

        // Binding must come before the recycler and swipe layout are used below, because those
        // fields are only filled by ButterKnife.
        ButterKnife.bind(this, rootView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.parentActivity);
        this.recyclerView.setLayoutManager(layoutManager);

        setUpSwipeToRefresh();

        // The first load starts as soon as the view is built. The progress layout stays visible
        // until the observer hides it.
        setUpData();

        return rootView;
    }

    private void setUpSwipeToRefresh() {
        this.swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(this.parentActivity));
        // A pull asks the activity to update the lists instead of calling setUpData here, so the
        // reload is left to the host. updateUserList is the public entry that reruns setUpData.
        this.swipeRefreshLayout.setOnRefreshListener(() -> this.parentActivity.updateUserLists());
    }

    /**
     * Lets the host switch the pull gesture off and on. While it is disabled, no refresh reaches
     * updateUserLists.
     */
    public void disableSwipeToRefresh() {
        this.swipeRefreshLayout.setEnabled(false);
    }

    public void enableSwipeToRefresh() {
        this.swipeRefreshLayout.setEnabled(true);
    }

    private void setUpData() {
        final String jobId = Integer.toString(this.parentActivity.job.id);
        // CONFIRMED lists pass "false" as the expiry filter; every other status passes an empty
        // string.
        final String isExpiredFilter = this.status.equals("CONFIRMED")? "false": "";
        // The request runs on the IO scheduler and results arrive on the main thread, which the
        // observer needs because it touches views. The subscription is kept in compositeDisposable
        // from the base fragment.
        this.compositeDisposable.add(ScRetrofitClient.getClient()
            .create(ScCheckinsAPI.class)
            .scCheckinsListCheckin(jobId, this.status, isExpiredFilter, this.parentActivity.job.source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(this.parentActivity,
                ScErrorFeedbackEnum.CUSTOM) {
                @Override
                public void scOnSuccess(ScCheckinsResponseModel checkinsResponseModel) {
                    // Both loading indicators are cleared on every success, even when data turns
                    // out to be null.
                    ScApproveCheckinJobFragment.this.swipeRefreshLayout.setRefreshing(false);
                    ScApproveCheckinJobFragment.this.progressLinearLayout.setVisibility(View.GONE);

                    // With no data list, the existing rows and tab title are left as they were.
                    if (checkinsResponseModel.data != null) {
                        ArrayList<AbstractFlexibleItem> userExpandableItems = processItems(
                                checkinsResponseModel.parent_applications,
                                checkinsResponseModel.data);

                        // On the first success the recycler is made visible, a new adapter is
                        // attached and the start-up expansion runs. Later successes, such as
                        // refreshes or retries, only replace the data set, so the adapter stays
                        // attached.
                        if (ScApproveCheckinJobFragment.this.adapter == null) {
                            ScApproveCheckinJobFragment.this.recyclerView.setVisibility(View.VISIBLE);

                            ScApproveCheckinJobFragment.this.adapter = new ScFlexibleAdapter(userExpandableItems);
                            ScApproveCheckinJobFragment.this.recyclerView.setAdapter(ScApproveCheckinJobFragment.this.adapter);
                            ScApproveCheckinJobFragment.this.adapter.expandItemsAtStartUp();
                        } else {
                            ScApproveCheckinJobFragment.this.adapter.updateDataSet(userExpandableItems);
                        }

                        // The title counts check-ins, not rows. For example, base title
                        // "Confirmed" with 3 check-ins in data gives "Confirmed (3)", however many
                        // headers and groups those check-ins form.
                        final String newTabTitle = tabTitle + " (" + Integer.toString(checkinsResponseModel.data.size()) + ")";
                        ScApproveCheckinJobFragment.this.parentActivity.updateTabTitles(position, newTabTitle);
                    }
                }

                @Override
                public void scOnError(Throwable e) {
                    // On failure only the indicators are cleared; the current rows remain.
                    ScApproveCheckinJobFragment.this.swipeRefreshLayout.setRefreshing(false);
                    ScApproveCheckinJobFragment.this.progressLinearLayout.setVisibility(View.GONE);
                }

                @Override
                public void scOnCustomError(String message) {
                    // A non-empty message shows a snackbar that stays until it is acted on, and
                    // its try-again action reruns setUpData with the same status. An empty message
                    // shows nothing.
                    if (!TextUtils.isEmpty(message)) {
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(ScApproveCheckinJobFragment.this.rootView,
                                message,
                                getString(R.string.ACTION_TRY_AGAIN),
                                v -> ScApproveCheckinJobFragment.this.setUpData(),
                                false);
                    }
                }
            }));
    }

    /**
     * Builds the rows in two passes. First, check-ins are bucketed by schedule_title in a
     * LinkedHashMap, so headers follow the order in which each title first appears. For example, A
     * (morning), B (evening), C (morning) give header morning with A and C, then header evening
     * with B. Second, each bucket becomes one expanded header. Inside a header, application groups
     * come first with their matching check-ins nested under them, and check-ins that match no
     * application follow directly under the header.
     */
    private ArrayList<AbstractFlexibleItem> processItems(HashMap<Integer, ScApplicationModel> applicationModelHashMap,
                                                         ArrayList<ScCheckinModel> checkinModels) {
        LinkedHashMap<String, ArrayList<ScCheckinModel>> separatedByShiftTitle = new LinkedHashMap<>();
        for (ScCheckinModel checkInModel : checkinModels) {
            ArrayList<ScCheckinModel> checkinModelArrayList = separatedByShiftTitle.get(checkInModel.schedule_title);
            if (checkinModelArrayList == null) {
                checkinModelArrayList = new ArrayList<>();
            }

            checkinModelArrayList.add(checkInModel);
            // Putting an existing key again keeps its original position in the LinkedHashMap, so
            // header order is fixed by first appearance.
            separatedByShiftTitle.put(checkInModel.schedule_title, checkinModelArrayList);
        }

        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        ArrayList<String> keys = new ArrayList<>(separatedByShiftTitle.keySet());
        for (String key : keys ) {
            ArrayList<ScCheckinModel> subShiftTitle = separatedByShiftTitle.get(key);

            // A copy of the bucket from which matched check-ins are removed. Whatever is left
            // after the application loop is shown without a parent group.
            ArrayList<ScCheckinModel> nestedCheckinModels = new ArrayList<>(subShiftTitle);

            // The header label comes from the first check-in in the bucket. Every bucket holds at
            // least one entry, so get(0) always has an element here.
            ScHeaderExpandableItem headerItem = new ScHeaderExpandableItem(subShiftTitle.get(0).schedule_title_display);
            headerItem.setExpanded(true);

            // Every application in the map becomes a group under this header, whether or not any
            // of this bucket's check-ins point to it. With a null map, all check-ins go straight
            // under the header.
            if (applicationModelHashMap != null) {
                ArrayList<Integer> ids = new ArrayList<>(applicationModelHashMap.keySet());
                for (Integer id : ids) {
                    ScApplicationModel applicationModel = applicationModelHashMap.get(id);

                    ScUserExpandableItem groupExpandableItem = getUserExpandableItem(applicationModel);

                    for (int i = 0; i < subShiftTitle.size(); i++) {
                        ScCheckinModel checkinModel = subShiftTitle.get(i);

                        // A check-in belongs to the group when its parent_application_id equals
                        // the map key. It is then added indented and dropped from the leftover
                        // copy.
                        if (id == checkinModel.parent_application_id) {
                            ScUserExpandableItem checkinExpandableItem = getUserExpandableItem(checkinModel, true);
                            groupExpandableItem.addSubItem(checkinExpandableItem);

                            nestedCheckinModels.remove(checkinModel);
                        }
                    }
                    headerItem.addSubItem(groupExpandableItem);
                }
            }

            // Leftovers are added after all groups and without indentation.
            for (ScCheckinModel checkInModel : nestedCheckinModels) {
                ScUserExpandableItem checkinExpandableItem = getUserExpandableItem(checkInModel, false);
                headerItem.addSubItem(checkinExpandableItem);
            }

            items.add(headerItem);
        }

        return items;
    }

    /**
     * Group row for a parent application. It carries the full name, no profile picture, the logos
     * of its member_of organisations, a phone line and expansion level 1, and it starts expanded.
     */
    private ScUserExpandableItem getUserExpandableItem(ScApplicationModel applicationModel) {
        final String fullName = ScStringManager.getUserFullName(applicationModel.first_name, applicationModel.last_name);

        ScUserExpandableItem groupExpandableItem = new ScUserExpandableItem(applicationModel, fullName, null);
        if (ScArrayUtils.isNotEmpty(applicationModel.member_of)) {
            ArrayList<String> logoUrls = new ArrayList<>();
            for (ScNgoModel ngo : applicationModel.member_of) {
                logoUrls.add(ngo.logo_uri);
            }
            groupExpandableItem.setLogoUrls(logoUrls);
        }

        groupExpandableItem.addExtraPhoneText(applicationModel.phone);

        groupExpandableItem.setExpansionLevel(1);
        groupExpandableItem.setExpanded(true);

        // Each link of the chain is checked before ngo_messages is read. The messages for the
        // current user language are turned into bulleted text behind a show/hide toggle.
        if (applicationModel.custom_settings != null
                && applicationModel.custom_settings.messageSettings != null
                && applicationModel.custom_settings.messageSettings.ngo_messages != null) {
            final String userLanguage = ScConstants.getUserLanguage();

            final String bulletNewLineSeparatedStringFromArrayList =
                    ScStringManager.getBulletNewLineSeparatedStringFromArrayList(this.parentActivity,
                            applicationModel.custom_settings.messageSettings.ngo_messages.get(userLanguage));
            groupExpandableItem.addExtraToggleText(bulletNewLineSeparatedStringFromArrayList,
                    getString(R.string.SHOW_CHILD_APPLICATIONS), getString(R.string.HIDE_CHILD_APPLICATIONS));
        }

        return groupExpandableItem;
    }

    /**
     * Builds a check-in row; indent is true for check-ins nested under a group, and those rows get
     * no member_of logos. The rest depends on status. CHECKED rows open the ratings screen on
     * click and show date and time. CONFIRMED rows get the overflow menu, icons and a confirmed
     * range. Any other status gets no handler, no extra text and an empty icon list.
     */
    private ScUserExpandableItem getUserExpandableItem(ScCheckinModel checkinModel, boolean indent) {
        ScUserExpandableItem childExpandableItem = new ScUserExpandableItem(checkinModel, checkinModel.full_name, checkinModel.profile_pic_uri);

        if (!indent && ScArrayUtils.isNotEmpty(checkinModel.member_of)) {
            ArrayList<String> logoUrls = new ArrayList<>();
            for (ScNgoModel ngo : checkinModel.member_of) {
                logoUrls.add(ngo.logo_uri);
            }
            childExpandableItem.setLogoUrls(logoUrls);
        }

        // A custom user gets a red CUSTOM_USER chip. The raw flag is turned into a Boolean object
        // before it is tested.
        if (ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(checkinModel.is_custom_user))) {
            childExpandableItem.addChip("CUSTOM_USER", getString(R.string.CUSTOM_USER), ContextCompat.getColor(this.parentActivity, R.color.sc_txt_color_red));
        }

        childExpandableItem.setExpansionLevel(1);
        childExpandableItem.setShouldIndent(indent);

        final ArrayList<Integer> iconDrawables = new ArrayList<>();
        switch (this.status) {
            case "CHECKED":
                childExpandableItem.setClick(this.checkinClick);

                final String expectedStartDate = ScDateTimeManager.toLocalDate(this.parentActivity,
                        checkinModel.expected_start_datetime);

                final String checkInTime = ScDateTimeManager.toLocalTime(this.parentActivity,
                        checkinModel.check_in_datetime);

                // Joins the local date of the expected start with the local time of the actual
                // check-in, separated by a space.
                childExpandableItem.addExtraText("STATUS_CHECKED", expectedStartDate + " " + checkInTime);

                break;
            case "CONFIRMED":
                childExpandableItem.setHelperOverflowIconClick(this.helperClick);

                // Icons are added in order: the comment icon first, then one icon for confirmed_by
                // "signature" or "approval". Any other confirmed_by value adds no second icon.
                if (checkinModel.has_comment) {
                    iconDrawables.add(R.drawable.ic_speaker_notes_black_24dp);
                }

                if ("signature".equals(checkinModel.confirmed_by)) {
                    iconDrawables.add(R.drawable.ic_signature_24dp);
                } else if ("approval".equals(checkinModel.confirmed_by)) {
                    iconDrawables.add(R.drawable.ic_email_approve_24dp);
                }

                final String dateTimeRange = ScDateTimeManager.toDateTimeRange(this.parentActivity,
                        checkinModel.confirmed_start_datetime, checkinModel.confirmed_end_datetime);

                childExpandableItem.addExtraText("STATUS_CONFIRMED", dateTimeRange);

                break;
        }

        // Set for every status, so rows that are not CONFIRMED receive an empty list.
        childExpandableItem.setIconDrawables(iconDrawables);

        return childExpandableItem;
    }

    /**
     * Overflow handler for CONFIRMED rows; it reads the check-in from the view's tag_object tag
     * and does nothing in CHECKED status. The popup shows add comment only when can_add_comment is
     * set, view comment only when has_comment is set, and view bio only when confirmed_by is
     * non-null. Unconfirm is not toggled here. Each handled item forwards the check-in to the
     * matching activity method and returns true; other ids return false.
     */
    private View.OnClickListener helperClick = v -> {
        final ScCheckinModel checkinModel = (ScCheckinModel) v.getTag(R.id.tag_object);

        switch (this.status) {
            case "CHECKED":
                break;
            case "CONFIRMED":
                PopupMenu popup = new PopupMenu(this.parentActivity, v, Gravity.END);
                popup.inflate(R.menu.menu_sc_approve_checkin_list);

                final Menu menu = popup.getMenu();
                menu.findItem(R.id.menu_sc_approve_checkin_btn_add_comment).setVisible(checkinModel.can_add_comment);
                menu.findItem(R.id.menu_sc_approve_checkin_btn_view_comment).setVisible(checkinModel.has_comment);
                menu.findItem(R.id.menu_sc_approve_checkin_btn_view_bio).setVisible(checkinModel.confirmed_by != null);

                popup.show();
                popup.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_sc_approve_checkin_btn_add_comment:
                                this.parentActivity.doAddComment(checkinModel);
                                return true;
                            case R.id.menu_sc_approve_checkin_btn_unconfirm:
                                this.parentActivity.doUnconfirm(checkinModel);
                                return true;
                            case R.id.menu_sc_approve_checkin_btn_view_bio:
                                this.parentActivity.doViewBio(checkinModel);
                                return true;
                            case R.id.menu_sc_approve_checkin_btn_view_comment:
                                this.parentActivity.doViewComment(checkinModel);
                                return true;
                        }
                        return false;
                });
                break;
        }
    };

    /**
     * Click handler for CHECKED rows that starts ScRatingsAddActivity for this single check-in.
     * The intent carries no extras. Instead, a one-element list and the status "CHECKIN" are
     * stored in the ScDataHolder singleton just before launch. The parent activity starts it with
     * request code 0, so the result goes to the activity, not to this fragment.
     */
    private View.OnClickListener checkinClick = v -> {
        final ScCheckinModel checkinModel = (ScCheckinModel) v.getTag(R.id.tag_object);

        switch (this.status) {
            case "CHECKED":
                ArrayList<ScCheckinModel> checkins = new ArrayList<>();
                checkins.add(checkinModel);

                Intent addRatingIntent = new Intent(this.parentActivity, ScRatingsAddActivity.class);
                ScDataHolder.getInstance().setHolderCheckins(checkins);
                ScDataHolder.getInstance().setHolderStatus("CHECKIN");

                this.parentActivity.startActivityForResult(addRatingIntent, 0);

                break;
            case "CONFIRMED":
                break;
        }
    };

    /**
     * Public reload. Once the adapter exists, the new results replace its data set instead of
     * creating a new adapter.
     */
    public void updateUserList() {
        setUpData();
    }

    /**
     * Ignored until the first load has created the adapter, and ignored when the query matches the
     * current filter. Otherwise the filter is stored and filtering runs with the
     * SC_SEARCH_DEBOUNCE delay.
     */
    public void searchUserList(String query) {
        if (this.adapter != null && this.adapter.hasNewFilter(query)) {
            this.adapter.setFilter(query);
            this.adapter.filterItems(ScConstants.SC_SEARCH_DEBOUNCE);
        }
    }
}
