/*
 * Shows the logged-in user's QR code screen: avatar, a blurred avatar as the collapsing header
 * background, the QR image, the name with age and the user id. onCreate binds the views and closes
 * at once if no user is logged in. Otherwise it styles the toolbar and status bar, sizes the
 * header, and calls setUpData. setUpData reads every value from ScConstants.getLoggedInUser() and
 * loads the QR image with Glide, rerunning itself once if that load fails. The progress view is
 * hidden on success, on the second failure, or when there is nothing to load.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScViewQrCodeActivity extends ScBaseActivity {

    private Context context;
    @BindView(R.id.activity_sc_view_qr_code_toolbar)
    Toolbar viewQrCodeToolbar;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_view_qr_code_toolbar_ctl)
    CollapsingToolbarLayout toolbarCollapsingToolbarLayout;

    @BindView(R.id.activity_sc_view_qr_code_toolbar_bg)
    ImageView toolbarBgImageView;

    @BindView(R.id.activity_sc_view_qr_code_toolbar_ll)
    LinearLayout toolbarLinearLayout;

    @BindView(R.id.activity_sc_view_qr_code_iv_avatar)
    ImageView avatarImageView;

    @BindView(R.id.activity_sc_view_qr_code_iv_qr)
    ImageView qrCodeImageView;

    @BindView(R.id.activity_sc_view_qr_code_tv_name)
    TextView nameTextView;

    @BindView(R.id.activity_sc_view_qr_code_tv_id)
    TextView idTextView;

    /**
     * Failed QR loads so far; it is only ever incremented, so each activity instance retries at
     * most once.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_view_qr_code);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_view_qr_code_root);

        // finish() does not end onCreate, so all setup sits in the else branch and no user data is
        // read when nobody is logged in.
        if(!ScConstants.isLoggedIn()) {
            finish();
        } else {
            viewQrCodeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.sc_theme_white));
            setSupportActionBar(viewQrCodeToolbar);

            setTitle(getResources().getString(R.string.QR_CODE_VIEW_TITLE));

            Drawable arrowBack= ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
            arrowBack.setColorFilter(ContextCompat.getColor(this, R.color.sc_theme_white), PorterDuff.Mode.SRC_ATOP);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(arrowBack);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            //make status bar transparent on lollipop and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            //set toolbar height
            int actionBarHeight = ScResourceUtils.dpToPx(208);
            TypedValue tv = new TypedValue();
            // If the theme does not resolve actionBarSize, the height simply omits that part.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBarHeight += ScViewUtils.getStatusBarHeight();
            }
            // For example, if 208 dp converts to 416 px, actionBarSize resolves to 112 px and the
            // status bar is 48 px, each of these three views gets 576 px. The status bar is added
            // because it is transparent from Lollipop on and the header draws beneath it.
            ScViewUtils.setHeight(toolbarCollapsingToolbarLayout, actionBarHeight);
            ScViewUtils.setHeight(toolbarBgImageView, actionBarHeight);
            ScViewUtils.setHeight(toolbarLinearLayout, actionBarHeight);

            setUpData();
        }
    }

    private void setUpData() {
        ScMediaManager.setAvatar(avatarImageView, ScConstants.getLoggedInUser());
        ScMediaManager.setBlurryAvatar(toolbarBgImageView, ScConstants.getLoggedInUser());
        // With no QR URI, nothing is loaded and the else branch hides the progress view, so the
        // spinner does not stay up.
        if(ScConstants.getLoggedInUser().qr_code_uri != null && qrCodeImageView != null) {
            Glide.with(context)
                    .load(ScConstants.getLoggedInUser().qr_code_uri)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            // First failure: rerun all of setUpData, which also rebinds the
                            // avatars and texts and starts a fresh QR request.
                            if(retryCount == 0) {
                                retryCount ++;
                                setUpData();
                                // The reload has replaced this request, so Glide must not touch
                                // its target any further.
                                return true;
                            } else {
                                // Second failure: hide the spinner and return false, so Glide
                                // handles the failure on its target in the usual way.
                                progressLinearLayout.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressLinearLayout.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(qrCodeImageView);
        } else {
            progressLinearLayout.setVisibility(View.GONE);
        }

        // This runs right after the QR request is started, not when it completes, because Glide
        // loads asynchronously.
        nameTextView.setText(ScStringManager.getUserFullNameAndAge(ScConstants.getLoggedInUser().first_name, ScConstants.getLoggedInUser().last_name, ScConstants.getLoggedInUser().dob));
        idTextView.setText(ScStringManager.getUserId(ScConstants.getLoggedInUser().user_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen, but the event is still passed to the superclass and its
        // result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        finish();
    }
}
