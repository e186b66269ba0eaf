/*
 * Lists contacts in ScDialogAddJobParticipantActivity so users can be picked for a chat dialog, in
 * one of two modes chosen by setType before the view is created. In VOLUNTEER mode it fetches the
 * job's applicant tags and turns each into a checkbox row. It then loads contacts through
 * scChatsGetContacts, filtered by the checked tag terms and the include-no-tag flag. The "all" and
 * "tag" rows switch mode and reload the list. In STAFF mode it loads the logged-in user's
 * sub-users and pre-checks those already in the chat dialog. A debounced search box filters the
 * shared adapter, and the activity reads the outcome through getSelectedUserQbIds and getTerms.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Activities.ScDialogAddJobParticipantActivity;
import org.ralretor.volngo.dev.Adapters.ScContactRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Interfaces.ScSelectedUsersInterface;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;

public class ScDialogAddJobParticipantFragment extends ScBaseFragment implements ScSelectedUsersInterface {

    @BindView(R.id.fragment_sc_dialog_add_job_participant_ll_vol)
    LinearLayout volunteersLinearLayout;
    @BindView(R.id.fragment_sc_dialog_add_job_participant_rb_all)
    RadioButton allRadioButton;
    @BindView(R.id.fragment_sc_dialog_add_job_participant_rb_tag)
    RadioButton tagRadioButton;
    @BindView(R.id.fragment_sc_dialog_add_job_participant_fl_tags)
    FlexboxLayout tagsFlexBox;
    @BindView(R.id.widget_sc_search_ll)
    LinearLayout searchLinearLayout;
    @BindView(R.id.widget_sc_search_fl)
    FrameLayout searchFrameLayout;
    @BindView(R.id.widget_sc_search_et)
    TextInputEditText searchEditText;
    @BindView(R.id.widget_sc_search_iv_clear)
    ImageView searchClearImageView;
    @BindView(R.id.widget_sc_search_pb)
    ProgressBar searchProgressBar;
    @BindView(R.id.fragment_sc_dialog_add_job_participant_rv)
    RecyclerView contactsRecyclerView;

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    private ScDialogAddJobParticipantActivity parentActivity;
    /**
     * Created by the first successful load, which also wires the search box once; later loads only
     * call updateContacts on this same adapter.
     */
    private ScContactRecyclerViewAdapter contactsRecyclerViewAdapter;
    /**
     * Read in setUpData without a null check, so setType must be called before onCreateView.
     */
    private Type type;
    /**
     * Names of checked tag rows, excluding the include-no-tag row; rebuilt by refreshTermsArray,
     * cleared in "all" mode, sent with each volunteer request and returned by getTerms.
     */
    private ArrayList<String> terms = new ArrayList<>();
    /**
     * True only while the include-no-tag row's checkbox is checked and tag mode rebuilt the terms.
     */
    private boolean includeNoTag = false;
    private boolean isAll = false;
    /**
     * isAll and isTag are kept opposite to each other; tag row taps only take effect while isTag
     * is true.
     */
    private boolean isTag = false;
    /**
     * Keyed by the shown tag text, so a repeated tag name maps to the checkbox added last.
     */
    private HashMap<String, CheckBox> tagCheckBoxes = new HashMap<>();

    ///////////////////////////////////////////////////////////////////////////
    // Types
    ///////////////////////////////////////////////////////////////////////////

    public enum Type {

        VOLUNTEER, STAFF
    }

    public void setType(Type type) {

        this.type = type;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be ScDialogAddJobParticipantActivity; any other host
        // throws ClassCastException here.
        parentActivity = (ScDialogAddJobParticipantActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_dialog_add_job_participant, container,
                false);
        ButterKnife.bind(this, view);
        contactsRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
        contactsRecyclerView.setLayoutManager(linearLayoutManager);
        // setUpData touches bound views and starts network calls, so it must run after
        // ButterKnife.bind.
        setUpData();
        return view;
    }

    private void setUpData() {

        // Settings
        searchLinearLayout.setVisibility(View.VISIBLE);
        searchEditText.setHint(R.string.SEARCH);

        // Type
        if (type.equals(Type.VOLUNTEER)) {

            // Volunteer
            volunteersLinearLayout.setVisibility(View.VISIBLE);
            // The initial mode is tag mode when the activity holds tags, else "all". No checkboxes
            // exist yet and terms is empty, so the first volunteer request carries no tag terms.
            isTag = parentActivity.tags != null;
            isAll = !isTag;
            allRadioButton.setChecked(isAll);
            tagRadioButton.setChecked(isTag);
            setUpTagData();
            getVolunteers();
        } else {

            // Staff
            getStaff();
        }
    }

    private void setUpTagData() {

        // Tag rows are only requested for a positive job id; otherwise the flexbox stays empty.
        if (parentActivity.jobId > 0) {

            // Define chats request model
            ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();

            // Get chat options
            compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                    .scChatsGetChatOptions(parentActivity.jobId, parentActivity.qbChatDialog.getDialogId(), chatsRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(parentActivity,
                            ScErrorFeedbackEnum.TOAST) {
                        @Override
                        public void scOnSuccess(ScChatsResponseModel response) {

                            // One row per applicant tag in server order, then the include-no-tag
                            // row is appended on every successful response, even when there are no
                            // tags.
                            if (response.job != null && response.job.tags_applicant != null) {

                                for (int i = 0; i < response.job.tags_applicant.size(); i++) {

                                    tagsFlexBox.addView(getLinearLayoutWithData(response.job.tags_applicant.get(i)));
                                }
                            }
                            tagsFlexBox.addView(getLinearLayoutWithData(getString(R.string.CHAT_INCLUDE_NO_TAG)));
                        }

                        @Override
                        public void scOnError(Throwable e) {
                        }
                    }));
        }
    }

    private LinearLayout getLinearLayoutWithData(String tag) {

        // Inflated with no parent; the caller adds it to the flexbox.
        LinearLayout linearLayout = (LinearLayout) View.inflate(parentActivity, R.layout.widget_tags_item, null);
        CheckBox checkBox = linearLayout.findViewById(R.id.tags_item_cb);
        TextView textView = linearLayout.findViewById(R.id.tags_item_title);
        // Registering the checkbox lets refreshTermsArray and controlCheckboxes reach it later by
        // tag text.
        tagCheckBoxes.put(tag, checkBox);
        textView.setText(tag);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In "all" mode a tap changes nothing; in tag mode it flips the box, rebuilds the
                // terms and reloads the volunteers.
                if(isTag){
                    tagCheckBoxes.get(tag).setChecked(!checkBox.isChecked());
                    refreshTermsArray();
                    getVolunteers();
                }
            }
        });
        return linearLayout;
    }

    private void refreshTermsArray(){

        // Rebuilt from scratch on each call. For example, with "A", "B" and include-no-tag
        // checked, terms holds A and B in HashMap key order and includeNoTag becomes true.
        terms.clear();
        includeNoTag = false;
        ArrayList<String> keysList = new ArrayList<>(tagCheckBoxes.keySet());
        for (int i = 0; i< keysList.size(); i++) {

            String key = keysList.get(i);
            if (tagCheckBoxes.get(key).isChecked()) {

                // The include-no-tag row is recognised by comparing against the same string
                // resource used to label it.
                if (key.equals(getString(R.string.CHAT_INCLUDE_NO_TAG))) {

                    includeNoTag = true;
                } else {

                    terms.add(key);
                }
            }
        }
    }

    private void getVolunteers() {

        // Models
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        chatsRequestModel.setJobId(parentActivity.jobId);
        // The token comes from the active QuickBlox session, or is empty when there is none.
        QBSession qbSession = QBSessionManager.getInstance().getActiveSession();
        String token;
        if (qbSession != null) token = qbSession.getToken();
        else token = "";
        // Sends the current terms, the chat dialog id and includeNoTag, so the result reflects the
        // latest tag selection.
        chatsRequestModel.setContactsRequest("t", "j", terms, true, token, parentActivity.qbChatDialog.getDialogId(), includeNoTag, false);

        // API
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsGetContacts(Integer.toString(parentActivity.jobId), chatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // API Response
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(parentActivity,
                        ScErrorFeedbackEnum.TOAST) {
                    @Override
                    public void scOnSuccess(ScChatsResponseModel chatsResponseModel) {

                        // Only the first response creates the adapter and starts the search
                        // pipeline; later responses replace contacts in place so the running
                        // search keeps its adapter.
                        if (contactsRecyclerViewAdapter == null) {

                            contactsRecyclerViewAdapter = new ScContactRecyclerViewAdapter(parentActivity,
                                    chatsResponseModel.contacts, ScDialogAddJobParticipantFragment.this);
                            contactsRecyclerView.setAdapter(contactsRecyclerViewAdapter);

                            // Handle the search
                            handleSearch();
                        } else {

                            contactsRecyclerViewAdapter.updateContacts(chatsResponseModel.contacts);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    private void getStaff() {

        // API
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersSubUsers(ScConstants.getLoggedInUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // API Response
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity,
                        ScErrorFeedbackEnum.TOAST) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel response) {

                        // Users keyed by id
                        LinkedHashMap<String, ScUserModel> users = new LinkedHashMap<>();

                        // Occupants
                        ArrayList<Integer> occupants = new ArrayList<>(parentActivity.qbChatDialog.getOccupants());

                        // Handle users
                        for (ScUserModel user : response.users) {

                            // A user is pre-checked when their qb_id is among the chat dialog's
                            // current occupants.
                            user.checked = occupants.contains(user.qb_id);
                            // A LinkedHashMap keeps the server's order; a repeated id keeps its
                            // first position but takes the later user.
                            users.put(Integer.toString(user.id), user);
                        }

                        if (contactsRecyclerViewAdapter == null) {

                            contactsRecyclerViewAdapter = new ScContactRecyclerViewAdapter(parentActivity,
                                    users, ScDialogAddJobParticipantFragment.this);
                            contactsRecyclerView.setAdapter(contactsRecyclerViewAdapter);

                            // Handle the search
                            handleSearch();
                        } else {

                            contactsRecyclerViewAdapter.updateContacts(users);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    /**
     * Each text change updates the progress and clear icons at once. Filtering waits until typing
     * pauses for SC_SEARCH_DEBOUNCE milliseconds. RxTextView also emits the current text on
     * subscription, so a first filter runs right away.
     */
    private void handleSearch() {

        RxTextView.textChanges(searchEditText)
                .observeOn(AndroidSchedulers.mainThread())
                .map(newText -> {

                    // Reads the field's current text rather than the emitted value; both hold the
                    // same text here.
                    if (searchEditText.getText().length() > 0) {

                        searchProgressBar.setVisibility(View.VISIBLE);
                        searchClearImageView.setVisibility(View.VISIBLE);
                    } else {

                        searchProgressBar.setVisibility(View.GONE);
                        searchClearImageView.setVisibility(View.GONE);
                    }

                    return searchEditText.getText();
                })
                .debounce(ScConstants.SC_SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> contactsRecyclerViewAdapter.filterContacts(result),
                        Throwable::printStackTrace);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnClicks
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.widget_sc_search_iv_clear)
    public void clearOnClick() {

        // Clearing the text also feeds the debounced pipeline; the direct filterContacts call
        // below resets the list without waiting for the delay.
        searchEditText.setText("");
        searchEditText.clearFocus();
        parentActivity.dismissKeyboard();
        contactsRecyclerViewAdapter.filterContacts("");
    }

    @OnClick(R.id.fragment_sc_dialog_add_job_participant_ll_all)
    public void allOnClick() {

        // Repeated taps on the active mode are ignored. Switching to "all" disables the checkboxes
        // but keeps their checked state, so a later switch back to tag mode restores the earlier
        // selection.
        if(!isAll){
            isAll = true;
            allRadioButton.setChecked(true);

            isTag = false;
            tagRadioButton.setChecked(false);

            controlCheckboxes(false);

            terms.clear();
            includeNoTag = false;
            getVolunteers();
        }
    }

    @OnClick(R.id.fragment_sc_dialog_add_job_participant_ll_tag)
    public void tagOnClick() {

        if(!isTag){
            isTag = true;
            tagRadioButton.setChecked(true);

            isAll = false;
            allRadioButton.setChecked(false);

            controlCheckboxes(true);

            // Terms are rebuilt from the checkboxes' kept state before reloading.
            refreshTermsArray();
            getVolunteers();
        }
    }

    /**
     * Only the checkboxes' enabled state changes here; row taps are gated separately by isTag.
     */
    private void controlCheckboxes(boolean isEnabled){

        ArrayList<String> keysList = new ArrayList<>(tagCheckBoxes.keySet());
        for (int i = 0; i< keysList.size(); i++) {

            tagCheckBoxes.get(keysList.get(i)).setEnabled(isEnabled);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public ArrayList<String> getSelectedUserQbIds() {

        // Returns null before any list has loaded. Otherwise it returns the selected users' qb_id
        // values as strings, skipping any of zero or less; for example, selected qb_id values 17
        // and 0 give just "17".
        if (contactsRecyclerViewAdapter != null) {

            ArrayList<String> selectedUserQbIds = new ArrayList<>();

            for (ScUserModel user : contactsRecyclerViewAdapter.getSelectedUsers()) {

                if (user.qb_id > 0) selectedUserQbIds.add(Integer.toString(user.qb_id));
            }

            return selectedUserQbIds;
        } else {

            return null;
        }
    }

    public ArrayList<String> getTerms(){

        // Returns the live field, so its contents change with later tag or mode changes.
        return terms;
    }

    @Override
    public void returnUsers(ArrayList<String> users) {
    }
}
