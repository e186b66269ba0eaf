/*
 * Shows one tab of a job's check-in list. It loads the users with this tab's status for the parent
 * activity's job and selected date, groups them under their parent applications as expandable
 * rows, and sends each row action back to the parent activity. setStatus, setPosition and
 * setTabTitle must be called before the view is created, because onCreateView starts the first
 * load straight away. The users from the last successful response are kept so that a group row can
 * be expanded into its member ids when an action is clicked.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

import org.ralretor.volngo.dev.Activities.ScCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinChecklistActivity;
import org.ralretor.volngo.dev.AdapterItems.ScUserExpandableItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScCheckinTabFragment extends ScBaseFragment {

    /**
     * Set in onCreate and read by every load, item builder and click handler for job,
     * selectedDateString and isFutureDate, so the host must be a ScCheckinActivity or the cast in
     * onCreate throws ClassCastException.
     */
    private ScCheckinActivity parentActivity;

    @BindView(R.id.fragment_sc_checkin_tab_srl) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_sc_checkin_tab_root) View rootView;
    @BindView(R.id.fragment_sc_checkin_tab_rv) RecyclerView recyclerView;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;

    /**
     * status is sent to the API and chosen on in the item builders and the overflow menu, which
     * match "PENDING", "CHECKEDIN" and "CHECKEDOUT". Any other value gives rows without action
     * buttons. tabTitle is the base label that the user count is appended to.
     */
    private String status, tabTitle;
    /**
     * Index of this tab, passed to updateTabTitles so the activity renames the right tab.
     */
    private int position;

    private ScFlexibleAdapter adapter;
    /**
     * Copy of the users from the last successful response, or null before one arrives;
     * getUserIdsFromTagObject scans it to resolve group rows into member ids.
     */
    private ArrayList<ScUserModel> users;

    public ScCheckinTabFragment() { }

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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        parentActivity = ((ScCheckinActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_checkin_tab, container, false);
        // Views must be bound before setUpSwipeToRefresh and the load use them.
        ButterKnife.bind(this, view);
        setUpSwipeToRefresh();
        // The first load does not show the swipe spinner; the progress layout is hidden once the
        // response or an error arrives.
        scOnRefresh(false);

        return view;
    }

    /**
     * With showRefresh true the swipe spinner is shown before reloading; both the success and
     * error callbacks in setUpData turn it off again.
     */
    public void scOnRefresh(boolean showRefresh) {

        if(showRefresh) {
            ScViewUtils.showSwipeRefreshLayout(swipeRefreshLayout);
        }

        setUpData();
    }

    private void setUpSwipeToRefresh() {

        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        // The pull gesture goes through the activity's scOnRefresh instead of calling this tab's
        // own reload directly.
        swipeRefreshLayout.setOnRefreshListener(() -> parentActivity.scOnRefresh(true));
    }

    /**
     * Turns off the pull gesture only; scOnRefresh can still be called directly.
     */
    public void disableSwipeToRefresh() {

        swipeRefreshLayout.setEnabled(false);
    }

    public void enableSwipeToRefresh() {

        swipeRefreshLayout.setEnabled(true);
    }

    private void setUpData() {

        // A job without object_type is requested as "event".
        String objectString = (parentActivity.job.object_type != null) ? parentActivity.job.object_type : "event";

        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they touch views. The subscription is held in the inherited compositeDisposable.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
            .scCheckinsList(objectString, parentActivity.job.id, status, parentActivity.selectedDateString,
                    parentActivity.job.source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(parentActivity,
                    ScErrorFeedbackEnum.CUSTOM) {

                @Override
                public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel) {

                    // Success and error both stop the spinner and hide the progress layout, so
                    // neither stays on screen after a response.
                    swipeRefreshLayout.setRefreshing(false);
                    progressLinearLayout.setVisibility(View.GONE);

                    // A response with null users leaves the list, the stored users and the tab
                    // title unchanged.
                    if(scCheckinsResponseModel.users != null) {
                        users = new ArrayList<>(scCheckinsResponseModel.users);
                        ArrayList<AbstractFlexibleItem> items = processItems(scCheckinsResponseModel
                                .parent_applications, scCheckinsResponseModel.users);

                        // The first response creates the layout manager and adapter and expands
                        // the parents. Later responses only replace the data set, so the same
                        // adapter and layout manager are reused.
                        if(adapter == null) {
                            recyclerView.setVisibility(View.VISIBLE);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            adapter = new ScFlexibleAdapter(items);
                            recyclerView.setAdapter(adapter);

                            adapter.expandItemsAtStartUp();
                        } else {
                            adapter.updateDataSet(items);
                        }

                        // The count covers all users, including children, not the number of rows;
                        // for example tabTitle "Pending" with 5 users becomes "Pending (5)".
                        String newTabTitle = tabTitle + " (" +
                                Integer.toString(scCheckinsResponseModel.users.size()) + ")";
                        parentActivity.updateTabTitles(position, newTabTitle);
                    }
                }

                @Override
                public void scOnError(Throwable e) {

                    swipeRefreshLayout.setRefreshing(false);
                    progressLinearLayout.setVisibility(View.GONE);
                }

                @Override
                public void scOnCustomError(String errorMessage) {

                    // An empty message shows nothing. Otherwise an indefinite snackbar offers a
                    // retry that reloads this tab with the spinner.
                    if(!TextUtils.isEmpty(errorMessage)) {
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString
                                (R.string.ACTION_TRY_AGAIN), view -> scOnRefresh(true), false);
                    }
                }
            }));
    }

    /**
     * Builds one expanded parent row per application key, holding as children the users whose
     * parent_application_id equals that key. The remaining users are added after all parents as
     * standalone rows. Parent order follows HashMap iteration, and an application with no matching
     * users still appears without children. Example: map {7: A} and users u1 (parent 7), u2
     * (parent 9) give [A with child u1, u2].
     */
    private ArrayList<AbstractFlexibleItem> processItems(HashMap<Integer, ScApplicationModel> applicationHashMap, ArrayList<ScUserModel> users) {

        ArrayList<AbstractFlexibleItem> result = new ArrayList<>();

        // Matched users are removed from this copy rather than from users, which the inner loop is
        // still reading; what remains are the users not under any listed application.
        ArrayList<ScUserModel> clonedUsers = new ArrayList<>(users);

        if(applicationHashMap != null) {

            ArrayList<Integer> applicationIds = new ArrayList<>(applicationHashMap.keySet());

            int n = applicationIds.size();
            for(int x = 0; x < n; x++) {

                Integer applicationId = applicationIds.get(x);
                ScApplicationModel user = applicationHashMap.get(applicationId);

                // Create a parent item
                ScUserExpandableItem parent = getUserExpandableItem(user);

                // Every user is checked for every application, so the work grows with applications
                // times users.
                int m = users.size();
                for(int y = 0; y < m; y++) {
                    ScUserModel childUser = users.get(y);
                    if(applicationId == childUser.parent_application_id) {
                        // Create a child item
                        ScUserExpandableItem child = getUserExpandableItem(childUser, true);
                        parent.addSubItem(child);
                        clonedUsers.remove(childUser);
                    }
                }

                result.add(parent);
            }
        }

        for(ScUserModel user : clonedUsers) {
            // Create an independent item
            ScUserExpandableItem item = getUserExpandableItem(user, false);
            result.add(item);
        }

        return result;
    }

    /**
     * Builds a group application row: full name from first and last name, no picture, expanded,
     * with its NGO logos. Outside future dates it gets a status-specific group button whose click
     * acts on all member users. For type "G" with NGO messages in the settings, it adds a
     * show/hide toggle listing, as bullets, the messages for the current user language.
     */
    private ScUserExpandableItem getUserExpandableItem(ScApplicationModel user) {

        ScUserExpandableItem item = new ScUserExpandableItem(user, ScStringManager.getUserFullName(user.first_name, user.last_name), null);
        item.setExpanded(true);

        if(ScArrayUtils.isNotEmpty(user.member_of)) {
            ArrayList<String> logoUrls = new ArrayList<>();
            for(ScNgoModel ngo : user.member_of) {
                logoUrls.add(ngo.logo_uri);
            }
            item.setLogoUrls(logoUrls);
        }

        // The status cases mirror those in the overflow menu. Future dates get no group action.
        switch(status) {

            case "PENDING":
                if(!parentActivity.isFutureDate) {
                    item.setHelperButtonTextWithClick(getString(R.string.GROUP_CHECKIN), checkinClick);
                }
                break;

            case "CHECKEDIN":
                if(!parentActivity.isFutureDate) {
                    item.setHelperButtonTextWithClick(getString(R.string.GROUP_UNCHECKIN), uncheckinClick);
                }
                break;

            case "CHECKEDOUT":
                if(!parentActivity.isFutureDate) {
                    item.setHelperButtonTextWithClick(getString(R.string.GROUP_UNCHECKOUT), uncheckoutClick);
                }
                break;
        }

        item.addExtraPhoneText(user.phone, phoneClick);

        if(ScStringUtils.equalsIgnoreCase(user.type, "G") && user.custom_settings != null &&
                user.custom_settings.messageSettings != null && user.custom_settings.messageSettings.ngo_messages != null) {

            item.addExtraToggleText(ScStringManager.getBulletNewLineSeparatedStringFromArrayList(
            parentActivity, user.custom_settings.messageSettings.ngo_messages.get(ScConstants.getUserLanguage())),
                getString(R.string.SHOW_CHILD_APPLICATIONS), getString(R.string.HIDE_CHILD_APPLICATIONS));
        }

        return item;
    }

    /**
     * Builds a user row, indented when isChild. NGO logos are shown only on top-level rows.
     * PENDING rows show the id, in the warning colour when late, plus a check-in icon and an
     * overflow menu unless the date is in the future. CHECKEDIN and CHECKEDOUT rows show the local
     * check-in time, in the warning colour when late. All rows then get phone, hire details,
     * remarks, tags and a checklist link.
     */
    private ScUserExpandableItem getUserExpandableItem(ScUserModel user, boolean isChild) {

        ScUserExpandableItem item = new ScUserExpandableItem(user, user.full_name, user.profile_pic_uri);
        item.setShouldIndent(isChild);

        if(!isChild && ScArrayUtils.isNotEmpty(user.member_of)) {
            ArrayList<String> logoUrls = new ArrayList<>();
            for(ScNgoModel ngo : user.member_of) {
                logoUrls.add(ngo.logo_uri);
            }
            item.setLogoUrls(logoUrls);
        }

        // is_custom_user is first converted to a Boolean and then tested, and a true value adds a
        // red chip.
        if(ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(user.is_custom_user))) {
            item.addChip("CUSTOM_USER", getString(R.string.CUSTOM_USER),
                    ContextCompat.getColor(parentActivity, R.color.sc_txt_color_red));
        }

        switch(status) {

            case "PENDING":
                item.addExtraIdText(user.id);

                if(user.is_late) {
                    item.addExtraTextColor("ID", ContextCompat.getColor(parentActivity, R.color
                            .sc_txt_color_warn));
                }

                if(!parentActivity.isFutureDate) {
                    item.setHelperIconWithClick(R.drawable.ic_person_checkin_black_24dp, checkinClick);
                    item.setHelperOverflowIconClick(helperOverflowClick);
                }

                break;

            case "CHECKEDIN":
            case "CHECKEDOUT":
                if(!parentActivity.isFutureDate) {
                    item.setHelperOverflowIconClick(helperOverflowClick);
                }

                item.addExtraText("CHECKIN_TIME", ScDateTimeManager.toLocalTime(parentActivity, user
                        .check_in_datetime));
                item.addExtraTextDrawables("CHECKIN_TIME", R.drawable.ic_person_checkin_black_12dp, 0, 0, 0);

                if(user.is_late) {
                    item.addExtraTextColor("CHECKIN_TIME", ContextCompat.getColor(parentActivity, R.color
                            .sc_txt_color_warn));
                }
                break;
        }

        // Prefers phone and falls back to other_phone, the same rule phoneClick uses when
        // dialling.
        if(ScStringUtils.isNotEmpty(user.phone)) {
            item.addExtraPhoneText(user.phone, phoneClick);
        } else {
            item.addExtraPhoneText(user.other_phone, phoneClick);
        }
        item.addExtraInfoText(getExtraDetailsText(user.hires));
        // Remarks, tags and checklist come from the first hire, so hires must hold at least one
        // entry or get(0) throws.
        item.addExtraRemarksText(user.hires.get(0).remarks, remarksClick);
        item.addExtraTagsText(user.hires.get(0).tags, tagsClick);

        String checklistText4All = getChecklistText(user.hires.get(0).checklist);
        // Shows the checklist summary, or the plain view-checklist label when the summary is null
        // or empty.
        item.addExtraText("CHECKLIST", ScStringUtils.isEmpty(checklistText4All) ? getString(R.string.VIEW_CHECKLIST) : checklistText4All);
        item.addExtraTextDrawables("CHECKLIST", R.drawable.ic_list_black_12dp, 0, 0, 0);
        item.addExtraTextClick("CHECKLIST", checklistClick);

        return item;
    }

    /**
     * Each handler reads the row's model from the view tag R.id.tag_object and turns it into ids,
     * so a group row acts on every member and a user row on that user alone.
     */
    private View.OnClickListener checkinClick = view -> {

        parentActivity.doCheckin(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
    };

    private View.OnClickListener uncheckinClick = view -> {

        parentActivity.doUncheckin(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
    };

    private View.OnClickListener uncheckoutClick = view -> {

        parentActivity.doUncheckout(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
    };

    /**
     * The menu resource depends on status. Group rows lose the report and checkout entries, since
     * report needs a single ScUserModel. The listener is attached after show(), which still works
     * because it is only read when an item is clicked.
     */
    private View.OnClickListener helperOverflowClick = view -> {

        Object tagObject = view.getTag(R.id.tag_object);

        PopupMenu popupMenu = new PopupMenu(parentActivity, view, Gravity.END);

        switch(status) {
            case "PENDING":
                popupMenu.inflate(R.menu.menu_sc_checkin_pending);
                break;

            case "CHECKEDIN":
                popupMenu.inflate(R.menu.menu_sc_checkin_list);
                break;

            case "CHECKEDOUT":
                popupMenu.inflate(R.menu.menu_sc_checkout_list);
                break;
        }

        if(tagObject instanceof ScApplicationModel) {
            ScViewUtils.hidePopupMenuItem(popupMenu, R.id.menu_sc_checkin_btn_report);
            ScViewUtils.hidePopupMenuItem(popupMenu, R.id.menu_sc_checkin_btn_checkout);
        }

        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_sc_checkin_btn_uncheckin:
                    parentActivity.doUncheckin(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
                    break;

                case R.id.menu_sc_checkin_btn_checkout:
                    parentActivity.doCheckout(getUserIdsFromTagObject(view.getTag(R.id.tag_object)), true, null);
                    break;

                case R.id.menu_sc_checkin_btn_uncheckout:
                    parentActivity.doUncheckout(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
                    break;

                case R.id.menu_sc_checkin_btn_absent:
                    parentActivity.doAbsent(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
                    break;

                case R.id.menu_sc_checkin_btn_noshow:
                    parentActivity.doNoShow(getUserIdsFromTagObject(view.getTag(R.id.tag_object)));
                    break;

                case R.id.menu_sc_checkin_btn_report:
                    if(tagObject instanceof ScUserModel) {
                        ScUserModel user = (ScUserModel) tagObject;
                        parentActivity.doReportHours(user);
                    }
                    break;
            }

            // Returning false reports the click as not consumed.
            return false;
        });
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. A
     * tag of any other type dials an empty number.
     */
    private View.OnClickListener phoneClick = view -> {

        Object tagObject = view.getTag(R.id.tag_object);
        String dial = "";

        if(tagObject instanceof ScUserModel) {
            ScUserModel user = (ScUserModel) tagObject;
            dial = ScStringUtils.isNotEmpty(user.phone) ? user.phone : user.other_phone;
        } else if(tagObject instanceof ScApplicationModel) {
            ScApplicationModel application = (ScApplicationModel) tagObject;
            dial = application.phone;
        }

        Uri number = Uri.parse("tel:" + dial);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    };

    /**
     * Tags, remarks and checklist clicks all open the checklist screen, and only for user rows;
     * clicks on other rows do nothing.
     */
    private View.OnClickListener tagsClick = view -> {

        Object tagObject = view.getTag(R.id.tag_object);

        if(tagObject instanceof ScUserModel) {
            ScUserModel user = (ScUserModel) tagObject;
            openChecklistActivity(user);
        }
    };

    private View.OnClickListener remarksClick = view -> {

        Object tagObject = view.getTag(R.id.tag_object);

        if(tagObject instanceof ScUserModel) {
            ScUserModel user = (ScUserModel) tagObject;
            openChecklistActivity(user);
        }
    };

    private View.OnClickListener checklistClick = view -> {

        Object tagObject = view.getTag(R.id.tag_object);

        if(tagObject instanceof ScUserModel) {
            ScUserModel user = (ScUserModel) tagObject;
            openChecklistActivity(user);
        }
    };

    /**
     * The checklist screen reads its input from the ScDataHolder singleton, so status, job and
     * user must be set before the activity starts. It is started from parentActivity with request
     * code 4, so the result goes to the activity's onActivityResult, not this fragment.
     */
    private void openChecklistActivity(ScUserModel user) {

        Intent intent = new Intent(parentActivity, ScCheckinChecklistActivity.class);
        ScDataHolder.getInstance().setHolderStatus("VIEW");
        // Uses the first entry of the job's jobs list, which must not be empty.
        ScDataHolder.getInstance().setHolderJob(parentActivity.job.jobs.get(0));
        ScDataHolder.getInstance().setHolderUser(user);
        parentActivity.startActivityForResult(intent, 4);
    }

    /**
     * Joins Boolean and String entries as "key: value" separated by ", ", in HashMap iteration
     * order, and skips values of other types. Example: {"Shirt": true, "Size": "M"} gives "Shirt:
     * <COMMON_YES text>, Size: M". A null or empty map returns null; a map with no Boolean or
     * String values returns "".
     */
    private String getChecklistText(HashMap<String, Object> checklist) {

        if(checklist != null && checklist.size() > 0) {

            StringBuilder builder = new StringBuilder();
            ArrayList<String> keys = new ArrayList<>(checklist.keySet());
            int n = keys.size();

            for(int x = 0; x < n; x++) {

                String key = keys.get(x);
                Object value = checklist.get(key);

                // The separator is added only when something is already written and the current
                // value will be written, so skipped entries leave no leading or doubled commas.
                if(builder.length() > 0 && (value instanceof Boolean || value instanceof String)) {
                    builder.append(", ");
                }

                if(value instanceof Boolean) {
                    builder.append(key);
                    builder.append(": ");

                    boolean booleanValue = ((Boolean) value).booleanValue();
                    int stringResourceId = booleanValue ? R.string.COMMON_YES : R.string.COMMON_NO;
                    builder.append(getString(stringResourceId));
                } else if(value instanceof String) {
                    builder.append(key);
                    builder.append(": ");
                    builder.append(value);
                }
            }

            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Lists each hire's expected start as local time, numbered from 1 ("#1: t1", "#2: t2"), joined
     * by the comma helper. The first hire's extra details, formatted with the first job's extra
     * field definitions, are then added on a new line when not empty.
     */
    private String getExtraDetailsText(ArrayList<ScHireModel> hires) {

        ArrayList<String> times = new ArrayList<>();

        int n = hires.size();
        for(int x = 0; x < n; x++) {

            ScHireModel hire = hires.get(x);
            times.add("#" + Integer.toString(x + 1) + ": " + ScDateTimeManager.toLocalTime(parentActivity, hire.expected_start_datetime));
        }

        String extraDetails = "" + ScStringManager.getCommaSeparatedString(times);

        // Needs hires to be non-empty and the first job's custom_settings, ApplicationSettings and
        // extraFields to be non-null.
        String extraDetailsText = ScDataManager.getApplicationExtraDetailAsString(hires.get(0).extra_detail,
                parentActivity.job.jobs.get(0).custom_settings.ApplicationSettings.extraFields.Fields);

        if(ScStringUtils.isNotEmpty(extraDetailsText)) {
            extraDetails += "\n" + extraDetailsText;
        }

        return extraDetails;
    }

    /**
     * A user tag gives that user's id. An application tag gives the ids of all users in the last
     * response whose parent_application_id equals the application id. Any other tag gives an empty
     * list.
     */
    private ArrayList<Integer> getUserIdsFromTagObject(Object tagObject) {

        ArrayList<Integer> userIds = new ArrayList<>();

        if(tagObject instanceof ScUserModel) {
            ScUserModel user = (ScUserModel) tagObject;
            userIds.add(user.id);
        } else if(tagObject instanceof ScApplicationModel) {

            ScApplicationModel model = (ScApplicationModel) tagObject;

            int n = users.size();
            for(int x = 0; x < n; x++) {
                ScUserModel user = users.get(x);
                if(model.id == user.parent_application_id) {
                    userIds.add(user.id);
                }
            }
        }

        return userIds;
    }

    /**
     * Queries that arrive before the first list loads are dropped, and a query equal to the
     * current filter is ignored. Filtering runs after the SC_SEARCH_DEBOUNCE delay.
     */
    public void searchUserList(String query) {

        if(adapter != null && adapter.hasNewFilter(query)) {
            adapter.setFilter(query);
            adapter.filterItems(ScConstants.SC_SEARCH_DEBOUNCE);
        }
    }
}
