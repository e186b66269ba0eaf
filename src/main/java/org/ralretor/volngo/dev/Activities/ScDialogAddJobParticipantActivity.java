/*
 * Lets the user pick more participants for an existing job chat dialog and sends the updated
 * member list to the chat API. onCreate finds the dialog ID, from a retained data fragment after
 * recreation or from the shared holder on first launch. setUpData then reads the dialog's custom
 * flags and builds one volunteer tab, plus a staff tab when an NGO is logged in. The save menu
 * item runs doSave, which merges the tabs' selections and search terms into one update request; on
 * success it posts an EventBus event and finishes. onDestroy writes the dialog ID back into the
 * data fragment so a recreated activity reopens the same dialog.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Adapters.ScTabsNewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Fragments.ScDialogAddJobParticipantFragment;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScDialogAddJobParticipantActivity extends ScBaseActivity {

    public QBChatDialog qbChatDialog;
    /**
     * Job ID from data[job_id], or 0 when the dialog lacks that key.
     */
    public int jobId;
    /**
     * Raw data[tags] value cast to a list; stays null when the dialog has no custom data.
     */
    public ArrayList<String> tags;
    /**
     * Filled from the dialog's data[is_user_readonly] flag and sent as the broadcast value of the
     * update request.
     */
    public boolean isBroadcast = false;
    /**
     * Stays true only when the dialog has no custom data at all; if custom data exists but lacks
     * data[is_private], setUpData sets it to false.
     */
    public boolean isPrivate = true;
    // ---------------
    // BIND
    // ---------------
    @BindView(R.id.activity_sc_dialog_add_job_participant_root)
    View rootView;
    @BindView(R.id.activity_sc_dialog_add_job_participant_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_sc_dialog_add_job_participant_tabs)
    TabLayout tabLayout;
    @BindView(R.id.activity_sc_dialog_add_job_participant_view_pager)
    ViewPager viewPager;
    private Context context;
    private AlertDialog progressDialog;
    /**
     * Kept by tag across recreation and carries the dialog ID from one activity instance to the
     * next.
     */
    private ScDataFragment dataFragment;
    private ScDialogAddJobParticipantFragment volunteersFragment;
    private ScDialogAddJobParticipantFragment staffFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_dialog_add_job_participant);
        ButterKnife.bind(this);

        context = this;
        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager fm = getSupportFragmentManager();
        // Finding the fragment means the activity is being recreated, so its saved ID takes
        // precedence over the holder's current value.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        String dialogJid = "";

        if (dataFragment == null) {

            dataFragment = new ScDataFragment();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            dialogJid = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(dialogJid);
        } else {

            dialogJid = dataFragment.getSavedStatus();
        }

        // setUpData, doSave and onDestroy all read this dialog without a null check.
        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogJid);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.CHAT_CHAT_DETAIL));

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpData();
    }

    private void setUpData() {

        QBDialogCustomData customData = qbChatDialog.getCustomData();

        if (customData != null) {

            // Each flag falls back to false and the job ID to 0 when a key is absent, because
            // unboxing a null wrapper would throw.
            Boolean isBroadcast = customData.getBoolean("data[is_user_readonly]");
            this.isBroadcast = isBroadcast != null ? isBroadcast : false;

            Boolean isPrivate = customData.getBoolean("data[is_private]");
            this.isPrivate = isPrivate != null ? isPrivate : false;

            Integer jobId = customData.getInteger("data[job_id]");
            this.jobId = jobId != null ? jobId : 0;

            tags = (ArrayList<String>) customData.get("data[tags]");
        }

        // Tabs take their titles from the pager adapter's page titles once it is set below.
        tabLayout.setupWithViewPager(viewPager);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.CHAT_RELATED_VOLUNTEERS));

        volunteersFragment = new ScDialogAddJobParticipantFragment();
        volunteersFragment.setType(ScDialogAddJobParticipantFragment.Type.VOLUNTEER);

        staffFragment = new ScDialogAddJobParticipantFragment();
        staffFragment.setType(ScDialogAddJobParticipantFragment.Type.STAFF);

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(volunteersFragment);

        // The volunteer tab is always first; the staff title and fragment are added together only
        // for an NGO login, so titles and fragments stay index-aligned.
        if (ScConstants.isNgoLoggedIn()) {

            titles.add(getString(R.string.CHAT_RELATED_STAFFS));

            fragmentList.add(staffFragment);
        }

        ScTabsNewAdapter tabsAdapter = new ScTabsNewAdapter(getSupportFragmentManager(), fragmentList, titles);
        // Keeps every other tab's page alive so a selection in an unseen tab survives swiping;
        // with two tabs the limit is 1.
        viewPager.setOffscreenPageLimit(titles.size() - 1);
        viewPager.setAdapter(tabsAdapter);
    }

    private void doSave() {

        dismissKeyboard();

        // Both lists are read before any check, but the staff list is only used on the NGO path.
        ArrayList<String> friends = volunteersFragment.getSelectedUserQbIds();
        ArrayList<String> staffFriends = staffFragment.getSelectedUserQbIds();

        ArrayList<String> totalFriendList = new ArrayList<>();
        ArrayList<String> terms = new ArrayList<>();

        // Returns silently, before the progress dialog appears, if the volunteer tab is not
        // attached or has no selection list.
        if (!volunteersFragment.isAdded() || friends == null) {
            return;
        }

        totalFriendList.addAll(friends);
        terms.addAll(volunteersFragment.getTerms());

        if (ScConstants.isNgoLoggedIn()) {

            // With an NGO login, a detached staff tab or a null staff list also aborts the save.
            if (!staffFragment.isAdded() || staffFriends == null) {
                return;
            }

            totalFriendList.addAll(staffFriends);
            terms.addAll(staffFragment.getTerms());
        }

        progressDialog.show();

        ScChatsRequestModel requestModel = new ScChatsRequestModel();

        QBSession qbSession = QBSessionManager.getInstance().getActiveSession();

        // Without an active session the request is sent with an empty token.
        String token = qbSession != null ? qbSession.getToken() : "";

        requestModel.setToken(token);

        // The dialog keeps its current name and broadcast flag; only terms and members come from
        // the tabs, volunteers first, then staff.
        requestModel.setGroupChatUpdate(
                qbChatDialog.getDialogId(),
                qbChatDialog.getName(),
                isBroadcast,
                terms,
                totalFriendList);

        ScChatsAPI chatsAPI = ScRetrofitClient.getClient().create(ScChatsAPI.class);

        // The call runs on an IO thread and delivers its result on the main thread; the
        // subscription is collected in compositeDisposable.
        compositeDisposable.add(chatsAPI
                .scChatsUpdateChat(qbChatDialog.getDialogId(), requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel responseModel) {

                        // Tells listeners which dialog changed before this screen closes.
                        EventBus.getDefault().post(
                                new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));
                        closeActivity();
                    }

                    @Override
                    public void scOnError(Throwable e) {

                        // Only the progress dialog is closed, leaving the screen open so the save
                        // can be tried again.
                        progressDialog.dismiss();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stores the ID so a recreated instance finds it through the retained fragment instead of
        // the holder.
        dataFragment.setSavedStatus(qbChatDialog.getDialogId());

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_sc_save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            closeActivity();
        } else if (item.getItemId() == R.id.menu_sc_save_btn) {

            doSave();
        }

        // The up button and save both still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {

        finish();
    }
}
