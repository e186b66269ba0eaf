/*
 * Shows the approve-hours menu with rows for applications, current jobs, check-ins, timesheets and
 * projects, each opening its own activity when clicked. Row visibility comes from the logged-in
 * user's auth flags in setUpLayout, which runs when the view is created and again when a user
 * refresh event arrives on the EventBus while a view exists. On every resume with an NGO login,
 * setUpData sends summary requests on the IO scheduler and turns the returned counts into number
 * badges on the main thread. Bound views are valid only between onCreateView and onDestroyView,
 * while the event subscription lasts from onCreate to onDestroy.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.davidmoten.rx2.RetryWhen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScApplicationsActivity;
import org.ralretor.volngo.dev.Activities.ScApproveCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScApproveProjectsActivity;
import org.ralretor.volngo.dev.Activities.ScApproveTimesheetActivity;
import org.ralretor.volngo.dev.Activities.ScCurrentJobsActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScProjectsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScProjectsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScHoursFragment extends ScBaseFragment {

    @BindView(R.id.fragment_sc_hours_toolbar)
    Toolbar toolbar;
    @BindView(R.id.fragment_sc_hours_ll_applications)
    LinearLayout applicationsLinearLayout;
    @BindView(R.id.fragment_sc_hours_ll_checkin_based)
    LinearLayout checkinLinearLayout;
    @BindView(R.id.fragment_sc_hours_ll_timesheet_based)
    LinearLayout timesheetLinearLayout;
    @BindView(R.id.fragment_sc_hours_v_current_jobs)
    View currentJobsDividerView;
    @BindView(R.id.fragment_sc_hours_ll_current_jobs)
    LinearLayout currentJobsLinearLayout;
    @BindView(R.id.fragment_sc_hours_ll_projects)
    LinearLayout projectsLinearLayout;
    @BindView(R.id.fragment_sc_hours_v_projects)
    View projectsDividerView;
    @BindView(R.id.fragment_sc_hours_iv_applications_badge)
    ImageView applicationsBadgeImageView;
    @BindView(R.id.fragment_sc_hours_iv_current_jobs_badge)
    ImageView currentJobsBadgeImageView;
    @BindView(R.id.fragment_sc_hours_iv_checkin_badge)
    ImageView checkinBadgeImageView;
    @BindView(R.id.fragment_sc_hours_iv_timesheet_badge)
    ImageView timesheetBadgeImageView;
    @BindView(R.id.fragment_sc_hours_iv_projects_badge)
    ImageView projectsBadgeImageView;
    @BindView(R.id.fragment_sc_hours_tv_placeholder)
    TextView placeholderTextView;
    @BindView(R.id.fragment_sc_hours_v_status)
    View statusBarView;

    /**
     * Returned by ButterKnife.bind; onDestroyView uses it to null every bound view field.
     */
    private Unbinder unbinder;

    /**
     * Used as the context for every intent, network observer and badge drawing in this fragment.
     */
    private ScMainActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ScMainActivity.
        parentActivity = (ScMainActivity) getActivity();
        // Registered before any view exists and kept until onDestroy, so events can arrive while
        // there is no view; onUserEvent guards against that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus no longer holds or calls this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sc_hours, container, false);

        // Must come before any use of the bound fields below, since it is what fills them from the
        // inflated view.
        unbinder = ButterKnife.bind(this, view);

        // The status bar spacer is optional in the layout and may be null; when present it is
        // sized to the status bar height.
        if (statusBarView != null) {
            ScViewUtils.setHeight(statusBarView, ScViewUtils.getStatusBarHeight());
        }

        toolbar.setTitle(getString(R.string.NGO_APPROVE_HOURS));

        setUpLayout();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields so the fragment holds no views after its view is destroyed; a
        // second call throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread because setUpLayout changes view visibility. Only
     * TYPE_USER_REFRESHED is handled; any other type passes through the switch with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent scUserEvent) {
        switch (scUserEvent.getType()) {
            case "TYPE_USER_REFRESHED":
                // getView is null between onDestroyView and onDestroy, when the bound fields are
                // already null, so the layout update is skipped then.
                if (getView() != null) {
                    setUpLayout();
                }
                break;
        }
    }

    /**
     * Each section is hidden only when the auth model exists and its flag is explicitly false; a
     * missing auth model or a null flag shows it. Example: can_see_job_module false with every
     * other flag null hides applications, current jobs and their divider, and keeps check-in,
     * timesheet and projects visible.
     */
    private void setUpLayout() {

        ScAuthModel scAuthModel = ScConstants.getLoggedInUser().auth;

        if (scAuthModel != null && scAuthModel.can_see_job_module != null && !scAuthModel.can_see_job_module) {
            applicationsLinearLayout.setVisibility(View.GONE);
            currentJobsLinearLayout.setVisibility(View.GONE);
            currentJobsDividerView.setVisibility(View.GONE);
        } else {
            applicationsLinearLayout.setVisibility(View.VISIBLE);
            currentJobsLinearLayout.setVisibility(View.VISIBLE);
            currentJobsDividerView.setVisibility(View.VISIBLE);
        }

        if (scAuthModel != null && scAuthModel.can_approve_hour != null && !scAuthModel.can_approve_hour) {
            checkinLinearLayout.setVisibility(View.GONE);
        } else {
            checkinLinearLayout.setVisibility(View.VISIBLE);
        }

        if (scAuthModel != null && scAuthModel.can_handle_timesheet != null && !scAuthModel.can_handle_timesheet) {
            timesheetLinearLayout.setVisibility(View.GONE);
        } else {
            timesheetLinearLayout.setVisibility(View.VISIBLE);
        }

        if (scAuthModel != null && scAuthModel.can_see_project_module != null && !scAuthModel.can_see_project_module) {
            projectsLinearLayout.setVisibility(View.GONE);
            projectsDividerView.setVisibility(View.GONE);
        } else {
            projectsLinearLayout.setVisibility(View.VISIBLE);
            projectsDividerView.setVisibility(View.VISIBLE);
        }

        // The tip needs the job, hour-approval and timesheet flags all explicitly false and,
        // because && binds tighter than ||, either a non-SaaS user or an explicitly false project
        // flag. So for a non-SaaS user with those three false the tip shows whatever
        // can_see_project_module holds.
        if ((scAuthModel != null && scAuthModel.can_see_job_module != null && !scAuthModel.can_see_job_module &&
                scAuthModel.can_approve_hour != null && !scAuthModel.can_approve_hour &&
                scAuthModel.can_handle_timesheet != null && !scAuthModel.can_handle_timesheet &&
                (!ScConstants.getLoggedInUser().is_saas ||
                        scAuthModel.can_see_project_module != null && !scAuthModel.can_see_project_module))) {
            placeholderTextView.setVisibility(View.VISIBLE);
            placeholderTextView.setText(R.string.NO_PERMISSION_TIP);
        } else {
            placeholderTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Each row click starts its activity with an explicit intent and no extras; the binding wraps
     * these handlers in a DebouncingOnClickListener.
     */
    @OnClick(R.id.fragment_sc_hours_ll_applications)
    public void applicationsOnClick() {
        Intent scApplicationsActivityIntent = new Intent(parentActivity, ScApplicationsActivity.class);
        startActivity(scApplicationsActivityIntent);
    }

    @OnClick(R.id.fragment_sc_hours_ll_current_jobs)
    public void currentJobsOnClick() {
        Intent scCurrentJobsActivityIntent = new Intent(parentActivity, ScCurrentJobsActivity.class);
        startActivity(scCurrentJobsActivityIntent);
    }

    @OnClick(R.id.fragment_sc_hours_ll_checkin_based)
    public void checkinOnClick() {
        Intent scApproveCheckinActivityIntent = new Intent(parentActivity, ScApproveCheckinActivity.class);
        startActivity(scApproveCheckinActivityIntent);
    }

    @OnClick(R.id.fragment_sc_hours_ll_timesheet_based)
    public void timesheetOnClick() {
        Intent scApproveTimesheetActivityIntent = new Intent(parentActivity, ScApproveTimesheetActivity.class);
        startActivity(scApproveTimesheetActivityIntent);
    }

    @OnClick(R.id.fragment_sc_hours_ll_projects)
    public void projectsOnClick() {
        Intent scApproveProjectsActivityIntent = new Intent(parentActivity, ScApproveProjectsActivity.class);
        startActivity(scApproveProjectsActivityIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from an approval activity reloads the badge counts;
        // without an NGO login no request is sent and the badges keep their last state.
        if (ScConstants.isNgoLoggedIn()) {
            setUpData();
        }
    }

    /**
     * Three independent requests run at once and each updates only its own badges, so one failing
     * leaves the others untouched. Each subscription goes into the inherited compositeDisposable.
     */
    private void setUpData() {
        ScAuthModel scAuthModel = ScConstants.getLoggedInUser().auth;
        // user_id is an int, while the jobs and check-in summary calls take a String.
        String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);

        // Requested even when setUpLayout has hidden the job rows. retryWhen resubscribes to the
        // request, which subscribeOn keeps on the IO scheduler, waiting delays that grow
        // exponentially from BACKOFF_FIRST_DELAY milliseconds and giving up after
        // BACKOFF_MAX_TRIES retries.
        compositeDisposable.add(
                ScRetrofitClient.getClient()
                        .create(ScJobsAPI.class)
                        .scJobsSummary(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {
                                // A positive count shows the badge with that number drawn by
                                // ScMediaManager; zero or less hides it. With 3 pending
                                // applications the badge shows 3; a later count of 0 sets it to
                                // GONE, so an earlier badge disappears.
                                if (scJobsResponseModel.summary.JOB_SUMMARY_APPLICATIONS > 0) {
                                    applicationsBadgeImageView.setVisibility(View.VISIBLE);
                                    ScMediaManager.setNumberBadge(parentActivity, applicationsBadgeImageView, scJobsResponseModel.summary.JOB_SUMMARY_APPLICATIONS);
                                } else {
                                    applicationsBadgeImageView.setVisibility(View.GONE);
                                }

                                if (scJobsResponseModel.summary.JOB_SUMMARY_CURRENT > 0) {
                                    currentJobsBadgeImageView.setVisibility(View.VISIBLE);
                                    ScMediaManager.setNumberBadge(parentActivity, currentJobsBadgeImageView, scJobsResponseModel.summary.JOB_SUMMARY_CURRENT);
                                } else {
                                    currentJobsBadgeImageView.setVisibility(View.GONE);
                                }
                            }

                            // Empty, so once retries run out the failure stops here and the badges
                            // keep their previous state.
                            @Override
                            public void scOnError(Throwable e) {
                            }
                        })
        );

        compositeDisposable.add(
                ScRetrofitClient.getClient()
                        .create(ScCheckinsAPI.class)
                        .scCheckinsSummary(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel) {
                                // Same positive-count rule, with check-ins and timesheets waiting
                                // for approval counted separately in one response.
                                if (scCheckinsResponseModel.summary.CHECKIN_SUMMARY_CHECKIN_WAITING > 0) {
                                    checkinBadgeImageView.setVisibility(View.VISIBLE);
                                    ScMediaManager.setNumberBadge(parentActivity, checkinBadgeImageView, scCheckinsResponseModel.summary.CHECKIN_SUMMARY_CHECKIN_WAITING);
                                } else {
                                    checkinBadgeImageView.setVisibility(View.GONE);
                                }

                                if (scCheckinsResponseModel.summary.CHECKIN_SUMMARY_TIMESHEET_WAITING > 0) {
                                    timesheetBadgeImageView.setVisibility(View.VISIBLE);
                                    ScMediaManager.setNumberBadge(parentActivity, timesheetBadgeImageView, scCheckinsResponseModel.summary.CHECKIN_SUMMARY_TIMESHEET_WAITING);
                                } else {
                                    timesheetBadgeImageView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void scOnError(Throwable e) {
                            }
                        })
        );

        // Mirrors the projects row rule in setUpLayout: the request is skipped only when the
        // project flag is explicitly false, which is when that row is hidden. Unlike the other two
        // calls it sends no user id.
        if (scAuthModel == null || scAuthModel.can_see_project_module==null || scAuthModel.can_see_project_module) {
            compositeDisposable.add(
                    ScRetrofitClient.getClient()
                            .create(ScProjectsAPI.class)
                            .scProjectsSummary()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retryWhen(RetryWhen
                                    .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                    .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                    .build())
                            .subscribeWith(new ScDisposableSingleObserver<ScProjectsResponseModel>(parentActivity, ScErrorFeedbackEnum.NOTHING) {
                                @Override
                                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                                    if (scProjectsResponseModel.summary.PENDING_PROJECTS > 0) {
                                        projectsBadgeImageView.setVisibility(View.VISIBLE);
                                        ScMediaManager.setNumberBadge(parentActivity, projectsBadgeImageView, scProjectsResponseModel.summary.PENDING_PROJECTS);
                                    } else {
                                        projectsBadgeImageView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void scOnError(Throwable e) {
                                }
                            })
            );
        }
    }
}
