/*
 * Shows one application's job header (job name, organization name, overall date span) above a list
 * of its chosen sessions grouped under day headers, and lets the user report absence from a
 * session or cancel the application, each after typing a reason. onCreate resolves the
 * application, from an already registered ScDataFragment or else from ScDataHolder, and setUpData
 * then fills the header, builds the adapter and starts a background fetch of the job's active
 * applications into pastApplications. That list later decides which application ids
 * cancelApplicationOnClick sends. Network calls run on the io scheduler, deliver on the main
 * thread, are tracked in compositeDisposable and share one progressDialog that each callback
 * dismisses.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.davidmoten.rx2.RetryWhen;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScSessionItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScApplicationsCancelRequestModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScSessionEditActivity extends ScBaseActivity {

    /**
     * Fragment tags passed to show() for the two text-input dialogs; the absence dialog in
     * removeClick is shown under DELETE_SESSION_DIALOG.
     */
    final String CANCEL_APP_DIALOG = "CANCEL_APP_DIALOG";
    final String DELETE_SESSION_DIALOG = "DELETE_SESSION_DIALOG";
    @BindView(R.id.activity_sc_session_edit_toolbar)
    Toolbar sessionEditToolbar;
    @BindView(R.id.session_info_ll_header)
    LinearLayout headerLinearLayout;
    @BindView(R.id.session_info_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.session_info_tv_ngo_name)
    TextView ngoNameTextView;
    @BindView(R.id.session_info_tv_date)
    TextView dateTextView;
    @BindView(R.id.session_info_tv_link)
    TextView linkTextView;
    @BindView(R.id.activity_sc_session_edit_rv)
    RecyclerView recyclerView;
    /**
     * Set to this in onCreate and used as the Context for dialogs, observers and resource lookups,
     * so it is null until onCreate runs.
     */
    Context context;
    /**
     * One progress dialog reused by both the absence and the cancel requests: shown just before a
     * request and dismissed in both its success and error callbacks.
     */
    AlertDialog progressDialog;
    /**
     * The application on screen; the header, the session list and both request flows read from it,
     * so it must be non-null by the time onCreate reaches setUpData.
     */
    ScApplicationModel application;
    ScDataFragment dataFragment;
    ScFlexibleAdapter adapter;
    /**
     * Active applications for the same job, filled by getPastApplications; it stays empty if that
     * fetch has not finished or has failed, and then a cancel covers only the current application.
     */
    private ArrayList<ScApplicationModel> pastApplications = new ArrayList<>();
    /**
     * Shared click listener that processSessionItem attaches to every session row; it opens a
     * reason dialog and, when a reason is given, reports that row's session as absent.
     */
    private View.OnClickListener removeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's adapter position and session come from view tags, so the clicked view must
            // carry both tags or these casts fail; the position is reused after the response to
            // replace that same row.
            final int position = ((int) view.getTag(R.id.tag_integer));
            final ScSessionModel session = ((ScSessionModel) view.getTag(R.id.tag_session));
            final ScTextInputDialogFragment fragment = new ScTextInputDialogFragment();
            fragment.addData(getString(R.string.ABSENT_ALERT_TITLE), getString(R.string.ABSENT_ALERT_MESSAGE), getString(R.string.ABSENT_ALERT_MESSAGE), null, getString(R.string.COMMON_CLOSE), null, (dialogInterface, i) -> {
                String message = fragment.getText();
                // Null or empty text sends nothing; otherwise the typed reason goes into the
                // absent request together with this application's user id.
                if (message != null && !message.isEmpty()) {
                    progressDialog.show();
                    ScCheckinsRequestModel model = new ScCheckinsRequestModel();
                    model.absentModel(application.user_id, message);
                    // The API takes the job id as a string and names the session by its
                    // start_date_key plus the application's source.
                    String job_id = Integer.toString(application.job_id);
                    compositeDisposable.add(ScRetrofitClient.getClient()
                            .create(ScCheckinsAPI.class)
                            .scCheckinsAbsent(job_id, session.start_date_key, application.source, model)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(ScSessionEditActivity.this.context, ScErrorFeedbackEnum.DIALOG) {
                                @Override
                                public void scOnSuccess(ScGenericResponseModel model) {
                                    progressDialog.dismiss();
                                    // Only a successful response changes local state: the
                                    // session's status becomes ABSENT and the row at the same
                                    // position is rebuilt from it, so the list shows the new state
                                    // without reloading.
                                    if (model.success) {
                                        session.status = "ABSENT";
                                        adapter.updateItem(position, processSessionItem(session), null);
                                    } else {
                                        // On a failed response the server's message is used as a
                                        // string-resource key and resolved to text before being
                                        // shown.
                                        String errorMessage = ScStringManager.getStringResourceByKey(context, model.message);
                                        ScPromptUtils.showSimpleOkDialog(context, null, errorMessage, null);
                                    }
                                }

                                @Override
                                public void scOnError(Throwable e) {
                                    // The observer was created with ScErrorFeedbackEnum.DIALOG;
                                    // this callback itself only hides the progress dialog.
                                    progressDialog.dismiss();
                                }
                            }));
                }
            });
            fragment.setMinLength(3);
            fragment.show(getFragmentManager(), DELETE_SESSION_DIALOG);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_session_edit);
        // Binding must follow setContentView so the bound views exist, and the progress dialog is
        // built only after context has been set.
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_session_edit_root);
        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager manager = getSupportFragmentManager();
        // Finding a fragment under this tag means the activity is being recreated, so the
        // application is read back from it; otherwise a new fragment is cleared, added and seeded
        // from ScDataHolder. Either branch has to run before setUpData, which dereferences
        // application.
        dataFragment = (ScDataFragment) manager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            manager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            application = ScDataHolder.getInstance().getHolderApplication();
            dataFragment.setSavedApplication(application);
        } else {
            application = dataFragment.getSavedApplication();
        }
        // Pressing this navigation icon arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        sessionEditToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(sessionEditToolbar);
        setTitle(getString(R.string.APPLIED_DETAIL_VIEW_TITLE));
        setUpData();
    }

    /**
     * Fills the header from application.job and application.ngo, hides the link and builds the
     * session list, then starts getPastApplications, so pastApplications is empty until that fetch
     * returns.
     */
    private void setUpData() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.setNestedScrollingEnabled(false);

        headerLinearLayout.setVisibility(View.VISIBLE);
        jobNameTextView.setText(application.job.name);
        ngoNameTextView.setText(application.ngo.name);
        dateTextView.setText(ScDateTimeManager.getSocialCvTimePeriod(context, application.job.overall_start_date, application.job.overall_end_date));
        linkTextView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // chosen_sessions_order fixes the order of the day groups, while chosen_sessions maps each
        // of those keys to its sessions.
        adapter = new ScFlexibleAdapter(processSessionItems(application.chosen_sessions_order, application.chosen_sessions));
        recyclerView.setAdapter(adapter);
        getPastApplications();
    }

    /**
     * Flattens the ordered keys into one list: for each key a day header, then one item per
     * session under that key. Each key needs at least eight characters, the first eight in
     * yyyyMMdd form, and every listed key must be present in the map, or substring or the inner
     * loop throws. An empty key list yields an empty adapter.
     */
    private ArrayList<AbstractFlexibleItem> processSessionItems(ArrayList<String> sortedSessionsDates, HashMap<String, ArrayList<ScSessionModel>> sessionsMap) {
        ArrayList<AbstractFlexibleItem> sessionItems = new ArrayList<>();
        for (String key : sortedSessionsDates) {
            String dateString = key.substring(0, 8);
            String dateFormat = "yyyyMMdd";
            DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(dateString, dateFormat);
            String dateHeader = ScDateTimeManager.getSessionDate(context, dateTime);
            ScHeaderItem header = new ScHeaderItem(dateHeader);
            header.setShowDividerView(true);
            sessionItems.add(header);
            for (ScSessionModel session : sessionsMap.get(key)) {
                sessionItems.add(processSessionItem(session));
            }
        }
        return sessionItems;
    }

    /**
     * Wraps one session for this screen: message and detail view off, edit mode on, removeClick
     * attached. Used both when the list is built and when a row is replaced after an absence, so
     * both paths produce rows set up the same way.
     */
    final ScSessionItem processSessionItem(ScSessionModel sessionModel) {
        ScSessionItem sessionItem = new ScSessionItem(sessionModel);
        sessionItem.setShowMessage(false);
        sessionItem.setSessionDetailViewable(false);
        sessionItem.setEdit(true);
        sessionItem.setRemoveClick(removeClick);
        return sessionItem;
    }

    /**
     * Loads the active applications for this application's job and source. A failure is retried
     * with exponential backoff starting at BACKOFF_FIRST_DELAY milliseconds, up to
     * BACKOFF_MAX_TRIES times; a final failure is ignored and pastApplications keeps its previous
     * value.
     */
    private void getPastApplications() {
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScApplicationsAPI.class)
                .scApplicationsListActive(Integer.toString(application.job.id), application.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES).build())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel model) {
                        pastApplications = model.applications;
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    /**
     * Asks for a cancellation reason and, once one is entered, cancels either this application
     * alone or every active application of the job, returning to ScMainActivity on success.
     */
    public void cancelApplicationOnClick(View view) {
        final ScTextInputDialogFragment fragment = new ScTextInputDialogFragment();
        fragment.addData(getString(R.string.CANCEL_JOB_APPLICATION_TOP_PANEL), getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE), getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE), null, getString(R.string.COMMON_CLOSE), null, (dialogInterface, i) -> {
            String message = fragment.getText();
            if (message != null && !message.isEmpty()) {
                progressDialog.show();
                ArrayList<Integer> applicationsIdsList = new ArrayList<>();
                // When this is the last of the active applications, cancel all of them
                if (pastApplications.size() > 0 && pastApplications.get(pastApplications.size() - 1).id == application.id) {
                    // Example: with active ids [4, 7, 9] and this application's id 9, all three
                    // ids are sent; with id 7, only [7] is sent. An empty list always takes the
                    // single-id branch.
                    for (ScApplicationModel model : pastApplications) {
                        applicationsIdsList.add(model.id);
                    }
                } else {
                    applicationsIdsList.add(application.id);
                }
                ScApplicationsCancelRequestModel model = new ScApplicationsCancelRequestModel(applicationsIdsList, message);
                compositeDisposable.add(ScRetrofitClient.getClient()
                        .create(ScApplicationsAPI.class)
                        .scApplicationsCancel(application.source, model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel model) {
                                progressDialog.dismiss();
                                if (model.success) {
                                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing
                                    // ScMainActivity in the task and finishes the activities above
                                    // it, this one included; this method never calls finish
                                    // itself.
                                    Intent intent = new Intent(applicationContext, ScMainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    String errorMessage = ScStringManager.getStringResourceByKey(context, model.message);
                                    ScPromptUtils.showSimpleOkDialog(context, null, errorMessage, null);
                                }
                            }

                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            }
        });
        fragment.setMinLength(3);
        fragment.show(getFragmentManager(), CANCEL_APP_DIALOG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes application back into the data fragment so that a recreated activity reads the
        // same object in onCreate.
        dataFragment.setSavedApplication(application);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's home button is handled here; every item, including home, is still
        // passed on to the superclass.
        if (id == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the activity; reached from the toolbar's home button.
     */
    public void closeActivity() {
        finish();
    }

}
