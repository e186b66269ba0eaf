/*
 * Guides the user through turning on authenticator-app two-factor authentication in a pager that
 * cannot be swiped and is moved only by buttons and listeners; when OTP is already active, the
 * pager has a single page. On creation the activity asks the server for OTP setup data and
 * publishes it on otpData. Each string pushed into code is checked, and a six-digit number enables
 * the Next button. Moving to the final page first sends the stored code to the server and only
 * advances on success. Moving one past the final page posts a user refresh event and finishes, and
 * disableOtp does the same after the server turns OTP off.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScTwoFactorAuthenticationFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersDataModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScSystemUtils;
import org.ralretor.volngo.dev.Views.ScCustomViewPager;

public class ScTwoFactorAuthenticationActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_two_factor_authentication_root)
    View rootView;
    @BindView(R.id.activity_sc_two_factor_authentication_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_sc_two_factor_authentication_view_pager)
    ScCustomViewPager viewPager;

    @BindView(R.id.widget_bottom_controls)
    View bottomControlsView;
    @BindView(R.id.bottom_controls_btn_left)
    Button bottomControlsLeftButton;
    @BindView(R.id.bottom_controls_btn_right)
    Button bottomControlsRightButton;

    /**
     * One fragment per page; instantiateItem replaces each entry with the instance the pager
     * actually shows.
     */
    private ArrayList<ScTwoFactorAuthenticationFragment> fragments = new ArrayList<>();
    /**
     * 1 when OTP is already active, otherwise 4. It is used as the page count, the offscreen limit
     * and the bound in the paging checks.
     */
    private int pagerItemCount;
    /**
     * Set to true only after the server accepts the code; setCurrentPage will not open the final
     * page until it is true.
     */
    private boolean isCodeChecked;
    /**
     * The last value from code that passed the six-digit check; checkCode sends it.
     */
    private String confirmedCode;
    private Context context;

    /**
     * As a BehaviorSubject it hands the latest setup data, or its error, to any observer that
     * subscribes after the response arrives.
     */
    public BehaviorSubject<ScUsersDataModel> otpData = BehaviorSubject.create();
    /**
     * A PublishSubject, so values emitted before setUpData subscribes are not seen.
     */
    public PublishSubject<String> code = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_two_factor_authentication);
        ButterKnife.bind(this);

        context = this;

        setUpToolbar(toolbar, getString(R.string.TWO_FACTOR_AUTHENTICATION));

        // Pages, per setCurrentPage: get started, add device, enter code and finish; a user who
        // already has OTP active gets only the first.
        if(ScConstants.getLoggedInUser().otp_active)
            pagerItemCount = 1;
        else
            pagerItemCount = 4;

        setUpLayout();
    }

    private void setUpLayout() {
        // Fragments are created once, and the list is updated with the instances the pager actually
        // shows, including ones it restores. That is what lets the loops below reach each
        // fragment's code field.
        for(int i = 0; i < pagerItemCount; i++) {
            ScTwoFactorAuthenticationFragment fragment = new ScTwoFactorAuthenticationFragment();
            fragment.setPosition(i);
            fragment.setTotalCount(pagerItemCount);

            fragments.add(fragment);
        }
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt fragment for this position.
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ScTwoFactorAuthenticationFragment fragment = (ScTwoFactorAuthenticationFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return pagerItemCount;
            }
        };
        viewPager.setAdapter(adapter);
        // With swiping off, only setCurrentPage changes the page.
        viewPager.setPagingEnabled(false);
        // A limit equal to the page count keeps every page's fragment attached, so the loops over
        // fragments can reach their code fields.
        viewPager.setOffscreenPageLimit(pagerItemCount);

        // The controls stay hidden on the first page until setCurrentPage shows them on the add
        // device page.
        bottomControlsView.setVisibility(View.GONE);
        bottomControlsLeftButton.setOnClickListener(leftButtonClick);
        bottomControlsRightButton.setOnClickListener(rightButtonClick);

        setUpData();
    }

    private void setUpData() {

        // Success pushes the setup data into otpData; failure ends otpData with the error, so
        // later subscribers also receive that error.
        compositeDisposable.add(
            ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersEnableOtp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    new ScDisposableSingleObserver<ScUsersResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScUsersResponseModel model) {
                            otpData.onNext(model.data);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            otpData.onError(e);
                            otpData.onComplete();
                        }
                    }
                )
        );

        compositeDisposable.add(
            code.subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onNext(String code) {
                    // Accepts exactly six characters that ScStringUtils.isNumeric allows: "123456"
                    // enables Next, while "12345" or "12a456" shows the error and disables it.
                    if(ScStringUtils.isNumeric(code) && code.length() == 6) {

                        //clear the error message if there is any
                        for(ScTwoFactorAuthenticationFragment fragment : fragments) {
                            // Fragments whose views do not exist yet have a null layout and are
                            // skipped.
                            if(fragment.codeTextInputLayout != null && fragment.codeTextInputLayout.isErrorEnabled()) {
                                fragment.codeTextInputLayout.setErrorEnabled(false);
                            }
                        }

                        confirmedCode = code;
                        bottomControlsRightButton.setEnabled(true);
                    } else {

                        //show a helpful error message that the code entered was invalid
                        for(ScTwoFactorAuthenticationFragment fragment : fragments) {
                            if(fragment.codeTextInputLayout != null) {
                                fragment.codeTextInputLayout.setError(getString(R.string.ERROR_INVALID_NUMBER));
                            }
                        }

                        bottomControlsRightButton.setEnabled(false);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            })
        );
    }

    /**
     * Sends confirmedCode to the server. On success it marks the code as checked and calls
     * setCurrentPage again with the same page, which now passes the check and moves. On error the
     * flag stays false and the page does not change.
     */
    private void checkCode(final int newPage) {
        final ScUsersRequestModel model = new ScUsersRequestModel();
        model.setCode(confirmedCode);

        compositeDisposable.add(
            ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersCheckOtp(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                        @Override
                        public void scOnSuccess(ScGenericResponseModel response) {
                            isCodeChecked = true;
                            setCurrentPage(newPage);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            isCodeChecked = false;
                        }

                        @Override
                        public void scOnCustomError(String message) {
                            // With CUSTOM feedback, the server's message appears here and is shown
                            // on every code field that exists.
                            for(ScTwoFactorAuthenticationFragment fragment : fragments) {
                                if(fragment.codeTextInputLayout != null) {
                                    fragment.codeTextInputLayout.setError(message);
                                }
                            }
                        }
                    }
                )
        );
    }

    /**
     * On success it posts the same refresh event as finishing setup and closes; on error the
     * activity stays open.
     */
    private void disableOtp() {
        compositeDisposable.add(
            ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersDisableOtp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScGenericResponseModel model) {
                            EventBus.getDefault().post(new ScUserEvent("TYPE_REFRESH_USER"));
                            closeActivity();
                        }

                        @Override
                        public void scOnError(Throwable e) {

                        }
                    }
                )
        );
    }

    /**
     * For four pages: 0 hides the controls, 1 shows them, 2 disables Next until a valid code
     * arrives, 3 is Finish and requires a checked code, and 4, one past the end, posts the refresh
     * event and closes without paging.
     */
    public void setCurrentPage(int position) {
        if(position == 0) {
            //get started
            bottomControlsRightButton.setEnabled(true);
            bottomControlsView.setVisibility(View.GONE);
        } else if(position == 1) {
            //add device
            bottomControlsRightButton.setEnabled(true);
            bottomControlsView.setVisibility(View.VISIBLE);
        } else if(position == 2) {
            //enter code
            bottomControlsRightButton.setEnabled(false);
        } else if(position == pagerItemCount - 1) {
            //finish
            if(!isCodeChecked) {
                // Returns without paging; checkCode calls back here with the same position once
                // the server accepts the code.
                checkCode(position);
                return;
            }

            bottomControlsRightButton.setText(R.string.COMMON_FINISH_BUTTON);
            // Clears the button's drawables so the Finish label appears without its icon.
            bottomControlsRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bottomControlsLeftButton.setVisibility(View.GONE);
        } else if(position == pagerItemCount) {
            //post event
            EventBus.getDefault().post(new ScUserEvent("TYPE_REFRESH_USER"));
            closeActivity();
            return;
        }

        // Reached by every branch that does not return early.
        viewPager.setCurrentItem(position);
    }

    private View.OnClickListener leftButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Steps back one page unless the pager is already on the first page.
            if(viewPager.getCurrentItem() > 0) {
                setCurrentPage(viewPager.getCurrentItem() - 1);
            }
        }
    };

    private View.OnClickListener rightButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Allows moving to pagerItemCount itself, which is the close branch, but only while
            // Next is enabled.
            if(viewPager.getCurrentItem() < pagerItemCount && bottomControlsRightButton.isEnabled()) {
                setCurrentPage(viewPager.getCurrentItem() + 1);
            }
        }
    };


    public View.OnClickListener getStartedClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the Next button, this advances without checking whether Next is enabled.
            setCurrentPage(viewPager.getCurrentItem() + 1);
        }
    };

    public View.OnClickListener onDeviceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view must carry the setup data under R.id.tag_object; its account name,
            // secret and issuer are passed on to open the authenticator app.
            final ScUsersDataModel object = (ScUsersDataModel) view.getTag(R.id.tag_object);

            ScIntentUtils.openGoogleAuthenticatorApp(context, object.account_name, object.secret, object.issuer);
        }
    };

    public View.OnClickListener copyKeyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ScUsersDataModel object = (ScUsersDataModel) view.getTag(R.id.tag_object);

            // Copies only the secret from the same tagged data.
            ScSystemUtils.addToClipboard(context, object.secret);
        }
    };

    public View.OnClickListener turnOffClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            disableOtp();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // With four pages, back on page 1 or 2 steps back one page, while back on the first or
        // final page uses the default behaviour.
        if(viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < pagerItemCount - 1) {
            setCurrentPage(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }
}
