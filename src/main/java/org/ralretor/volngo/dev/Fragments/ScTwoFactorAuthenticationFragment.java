/*
 * A page of the two-factor setup pager that picks its layout from position and totalCount, then
 * wires its widgets to click handlers and streams owned by the host activity. The host must call
 * setPosition and setTotalCount before the view is created, and onSaveInstanceState keeps both so
 * that a restored page inflates the same layout. With more than one page, positions 0 to 3 show a
 * start button, a QR code with device and copy-key actions fed by the activity's otpData stream, a
 * code field that passes every edit to the activity's code, and a turn-off button. With one page,
 * only the turn-off layout is used.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.observers.DisposableObserver;

import org.ralretor.volngo.dev.Activities.ScTwoFactorAuthenticationActivity;
import org.ralretor.volngo.dev.Models.ScUsersDataModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScHttpUtils;

public class ScTwoFactorAuthenticationFragment extends ScBaseFragment {

    /**
     * Zero-based page index. Together with totalCount, it selects both the layout in onCreateView
     * and the wiring in setUpData.
     */
    private int position;
    /**
     * Number of pages in the flow. A value of 1 or less means the single turn-off page.
     */
    private int totalCount;
    private ScTwoFactorAuthenticationActivity parentActivity;

    @BindView(R.id.fragment_sc_two_factor_auth_btn_get_started)
    Button getStartedButton;

    @BindView(R.id.fragment_sc_two_factor_auth_btn_on_device)
    Button onDeviceButton;

    @BindView(R.id.fragment_sc_two_factor_auth_iv_qr_code)
    ImageView qrCodeImageView;

    @BindView(R.id.fragment_sc_two_factor_auth_btn_copy_key)
    Button copyKeyButton;

    @BindView(R.id.fragment_sc_two_factor_auth_til_code)
    public TextInputLayout codeTextInputLayout;

    @BindView(R.id.fragment_sc_two_factor_auth_et_code)
    TextInputEditText codeEditText;

    @BindView(R.id.fragment_sc_two_factor_auth_btn_turn_off)
    Button turnOffButton;


    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the pager restores gets back the number and count that the host set.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            totalCount = savedInstanceState.getInt("totalCount");
        }
        // The host activity is read once while the fragment is attached and is used for every
        // listener and stream below. A host of any other type makes this cast throw
        // ClassCastException.
        parentActivity = (ScTwoFactorAuthenticationActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putInt("totalCount", totalCount);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = null;

        // This switch and the one in setUpData must stay in step, because each case touches only
        // the widgets that exist in its own layout.
        if (totalCount > 1) {

            switch (position) {

                case 0:
                    view = inflater.inflate(R.layout.fragment_sc_two_factor_authentication_1, container, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.fragment_sc_two_factor_authentication_2, container, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.fragment_sc_two_factor_authentication_3, container, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.fragment_sc_two_factor_authentication_4, container, false);
                    break;
            }

        } else {
            view = inflater.inflate(R.layout.fragment_sc_two_factor_authentication_4, container, false);
        }

        // Each binding here is optional, so fields for widgets missing from the inflated layout
        // stay null. The returned Unbinder is not kept.
        ButterKnife.bind(this, view);

        // This must run after binding, because it uses the bound widgets.
        setUpData();

        return view;
    }

    private void setUpData() {

        if (totalCount > 1) {

            switch (position) {
                case 0:
                    getStartedButton.setOnClickListener(parentActivity.getStartedClick);
                    break;
                case 1:
                    // The subscription goes into the base class's compositeDisposable. Each
                    // emission reloads the QR image and attaches the new body to both buttons.
                    compositeDisposable.add(parentActivity.otpData.subscribeWith(new DisposableObserver<ScUsersDataModel>() {
                        @Override
                        public void onNext(ScUsersDataModel body) {

                            // skipMemoryCache(true) makes Glide bypass its in-memory cache for
                            // this QR image.
                            Glide.with(parentActivity)
                                    .load(body.qrcode_uri)
                                    .skipMemoryCache(true)
                                    .into(qrCodeImageView);

                            // The body is stored as a tag under R.id.tag_object so that the
                            // activity's shared click listener can read it from the clicked view.
                            // The same is done for the copy button.
                            onDeviceButton.setTag(R.id.tag_object, body);
                            onDeviceButton.setOnClickListener(parentActivity.onDeviceClick);

                            copyKeyButton.setTag(R.id.tag_object, body);
                            copyKeyButton.setOnClickListener(parentActivity.copyKeyClick);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed stream only shows a long toast with the message from
                            // ScHttpUtils. The buttons stay without listeners.
                            Toast.makeText(parentActivity, ScHttpUtils.getErrorMessage(e), Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
                    break;
                case 2:

                    codeEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The whole current text is sent on each change, not just the changed
                            // part. For example, typing "12" sends "1" and then "12".
                            parentActivity.code.onNext(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    break;
                case 3:
                    turnOffButton.setOnClickListener(parentActivity.turnOffClick);
                    break;


            }

        } else {
            // In the single-page case the layout is always the turn-off page, so this is the only
            // widget to wire.
            turnOffButton.setOnClickListener(parentActivity.turnOffClick);
        }
    }
}
