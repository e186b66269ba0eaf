/*
 * Lets a logged-in volunteer link their account to an organization: they pick the organization on
 * a search screen, fill in extra fields when it has any (otherwise a unique id is needed), and
 * send a link request to the server. The link key comes from ScDataHolder when the screen is first
 * created, or from a retained ScDataFragment after a configuration change, and a non-empty key
 * marks the visit as a deep link. Deep-link visits re-check the login state on every resume and
 * prompt for login or an account choice. A successful link posts a user-updated event on EventBus
 * and finishes. Leaving while not a volunteer, or from a deep link, clears the whole activity
 * stack instead of just finishing.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScSearchLinkedModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLinkRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

/**
 * Link organization that volunteer volunteers with
 */
public class ScLinkNgoActivity extends ScBaseActivity {

	@BindView(R.id.activity_sc_link_ngo_toolbar)
	Toolbar linkNgoToolbar;

	@BindView(R.id.activity_sc_link_ngo_tv_user_add)
	TextView userAddTextView;

	@BindView(R.id.activity_sc_link_ngo_ll_user)
	LinearLayout userLinearLayout;

	@BindView(R.id.activity_sc_link_ngo_iv_user)
	ImageView userImageView;

	@BindView(R.id.activity_sc_link_ngo_tv_user_name)
	TextView userNameTextView;

	@BindView(R.id.activity_sc_link_ngo_tv_user_subhead)
	TextView userSubheadTextView;

	@BindView(R.id.activity_sc_link_ngo_tv_org_title)
	TextView orgTitleTextView;

	@BindView(R.id.activity_sc_link_ngo_tv_org)
	TextView orgTextView;

	@BindView(R.id.activity_sc_link_ngo_tv_id_title)
	TextView idTitleTextView;

	@BindView(R.id.activity_sc_link_ngo_tv_id)
	TextView idTextView;

	@BindView(R.id.activity_sc_link_ngo_ll_extra_details)
	LinearLayout extraDetailsLinearLayout;

	private Context context;

	private AlertDialog progressDialog;

	/**
	 * Key for storing the form fragment in the saved-state bundle in onSaveInstanceState and
	 * reading it back in onCreate, so both places must use the same value.
	 */
	private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";
	private ScDynamicFormFragment dynamicFormFragment;

	private ScDataFragment dataFragment;

	/**
	 * Unique id sent with the link request. It is seeded from ScDataHolder or the retained data
	 * fragment, edited through idOnClick, and trimmed just before it is sent.
	 */
	private String linkKey;

	/**
	 * True when a link key existed at creation. It decides whether onResume runs the login checks
	 * and whether back or up clears the activity stack.
	 */
	private boolean isDeepLink = false;

	/**
	 * One-shot flags, so the account picker and the pick-an-organization reminder are not shown
	 * again on each later onResume.
	 */
	private boolean showedInitialAccountPickerDialog;
	private boolean showedSelectNGOReminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_link_ngo);
		ButterKnife.bind(this);

		// Set up fields
		context = this;
		// Assigns the rootView field inherited from ScBaseActivity.
		rootView	= this.findViewById(R.id.activity_sc_link_ngo_root);

		// Load dialog
		progressDialog = ScPromptUtils.getProgressDialog(context);

		// Retrieve saved data if any
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Restores the form fragment that onSaveInstanceState stored, which only happens if it
			// was attached at that time, so entered values survive recreation.
			dynamicFormFragment = (ScDynamicFormFragment)fragmentManager.getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
		}
		if (dynamicFormFragment == null) {
			// With no saved instance a fresh form is created; it is attached only later, in
			// setUpSelected, when the chosen organization has extra fields.
			dynamicFormFragment = new ScDynamicFormFragment();
		}

		FragmentManager fm = getSupportFragmentManager();
		dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

		// If the Fragment is non-null, then it is being retained
		// over a configuration change.
		if (dataFragment == null) {
			dataFragment = new ScDataFragment();
			dataFragment.clearDatabase();
			fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

			// The key is read from ScDataHolder only when no data fragment exists yet, which is
			// first creation. After that the fragment's saved string is used, so an id edited
			// through idOnClick and saved in onDestroy survives recreation.
			linkKey = ScDataHolder.getInstance().getHolderString();
			dataFragment.setSavedString(linkKey);
		} else {
			linkKey = dataFragment.getSavedString();
		}

		// For example, a key "ABC123" makes this a deep link, while a null or "" key does not.
		isDeepLink = !TextUtils.isEmpty(linkKey);

		// Set up action bar and fields
		setUpToolbar(linkNgoToolbar, getString(R.string.CVLINK_TITLE));
		setUpLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If it's from deep link, check the login state and prompt the user as needed
		if (isDeepLink) {
			// This runs on every resume, so after the user returns from the login screen the login
			// state is checked again.
			setUpLoginPromptDialog();
		}
	}

	private void setUpLayout() {

		// A deep link shows the received key in the title view; otherwise the view shows the input
		// prompt text.
		if (isDeepLink) {
			idTextView.setVisibility(View.VISIBLE);
			idTitleTextView.setText(linkKey);
		} else {
			idTextView.setVisibility(View.GONE);
			idTitleTextView.setText(getString(R.string.CVLINK_INPUT_NGO_UNIQUE_ID));
		}
	}

	private void setUpLoginPromptDialog () {
		// The checks run in order. Not logged in gives the login prompt. An organization account
		// in use gives the volunteer picker if any volunteer account is stored, else the login
		// prompt. More than one volunteer account, with the picker not yet shown, gives the picker
		// once. Otherwise the current user is shown, with a one-time reminder to choose an
		// organization.
		if (!ScConstants.isLoggedIn()) {		// If not logged in
			showLoginPromptDialog();
		} else if (ScConstants.isNgoLoggedIn()) {			// If is currently logged in ngo
			if (ScUserUtils.getVolunteerUsers().size() > 0) {
				// Show a list of volunteers
				showAccountPickerDialog();
			} else {
				// No volunteer account available, prompt user to login
				showLoginPromptDialog();
			}

		} else if (ScUserUtils.getVolunteerUsers().size() > 1 && !showedInitialAccountPickerDialog){
			// The flag is set before showing the picker, so later resumes fall through to the
			// final branch.
			showedInitialAccountPickerDialog = true;
			showAccountPickerDialog();
		} else {
			setUpUserPicker();

			// The reminder appears at most once per activity instance, and only while no
			// organization has been chosen.
			if (selectedOrganization == null && !showedSelectNGOReminder) {
				showedSelectNGOReminder = true;
				ScPromptUtils.showSimpleOkDialog(context, getString(R.string.CLAIM_ACCOUNT_NGO_REMINDER_TITLE), getString(R.string.CLAIM_ACCOUNT_NGO_REMINDER_CONTENT), null);
			}
		}
	}

	private void showLoginPromptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog cannot be cancelled, so the user must either go to login or leave, and
		// leaving clears the activity stack.
		builder.setTitle(R.string.CLAIM_ACCOUNT_LOGIN_REQUEST)
				.setMessage(R.string.ERROR_LOGIN_BEFORE_CLAIM_ACCOUNT)
				.setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, id) -> {
					// If the user comes back still not logged in, onResume shows this prompt
					// again.
					startActivity(new Intent(context, ScLoginSignupActivity.class));
				})
				.setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, id) -> {
					// Close activity
					closeActivityStack();
				})
				.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showAccountPickerDialog() {
		// Offers only the stored volunteer accounts. The first callback receives the selection
		// string and the second clears the activity stack.
		ScUserUtils.showAccountSwitchDialog(this, getFragmentManager(), getString(R.string.SELECT_VOLUNTEER_ACCOUNT),
			ScUserUtils.getVolunteerUsers(),
			false, true, false, false,
			(String selection) -> {
				// Only the selection "USER" fills in the user panel here. Its reminder is shown
				// whenever no organization is picked, and the flag stops the resume path from
				// repeating it.
				if (selection.equalsIgnoreCase("USER")) {
					setUpUserPicker();
					if (selectedOrganization == null) {
						showedSelectNGOReminder = true;
						// Prompt user that they need to pick an organization
						ScPromptUtils.showSimpleOkDialog(context, getString(R.string.CLAIM_ACCOUNT_NGO_REMINDER_TITLE), getString(R.string.CLAIM_ACCOUNT_NGO_REMINDER_CONTENT), null);
					}
				}
		}, (dialog, which) -> {
				// Close activity
					closeActivityStack();
		});
	}

	// Fill in user information
	private void setUpUserPicker () {
		// Fills the user panel from ScConstants.getLoggedInUser(); it is called only after the
		// login checks in setUpLoginPromptDialog or from the account picker.
		userLinearLayout.setVisibility(View.VISIBLE);
		userAddTextView.setVisibility(View.VISIBLE);

		ScMediaManager.setAvatar(userImageView, ScConstants.getLoggedInUser());
		userNameTextView.setText(ScStringManager.getUserFullName(ScConstants.getLoggedInUser().first_name, ScConstants.getLoggedInUser().last_name));

		String informationSubhead = ScUserUtils.getUserInformationSubhead(ScConstants.getLoggedInUser());
		// An empty subhead hides the view instead of leaving a blank line.
		if (ScStringUtils.isNotEmpty(informationSubhead)) {
			userSubheadTextView.setVisibility(View.VISIBLE);
			userSubheadTextView.setText(informationSubhead);

		} else {
			userSubheadTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Request code that onActivityResult must see before it reads the selected organization.
	 */
	private final int REQUEST_LINK_NGO = 1;
	public void linkOrganizationOnClick(View view) {
		// Go to search organization to select one
		Intent intent = new Intent(context, ScSearchLinkedActivity.class);
		// A status is put on the shared ScDataHolder before launching; the chosen organization
		// comes back through the same holder, not through the result Intent.
		ScDataHolder.getInstance().setHolderStatus("N");
		startActivityForResult(intent, REQUEST_LINK_NGO);
	}

	/**
	 * Stays null until the search screen returns RESULT_OK; addLinkOnClick sends nothing while it
	 * is null.
	 */
	private ScSearchLinkedModel selectedOrganization;
	private void setUpSelected() {
		// Field v is shown as the organization name here and put into the success message, while k
		// is the value sent in the request.
		orgTitleTextView.setText(selectedOrganization.v);
		orgTextView.setVisibility(View.VISIBLE);

		// Determine if there's any additional information to fill in
		if (selectedOrganization.extra_detail != null && selectedOrganization.extra_detail.extraFields != null) {
			// Has additional information

			extraDetailsLinearLayout.setVisibility(View.VISIBLE);

			// Form data is set before the fragment is attached; replace swaps it into the
			// extra-details container.
			dynamicFormFragment.setFormData(selectedOrganization.extra_detail.extraFields);
			getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_link_ngo_fragment_container_extra_details, dynamicFormFragment).commit();
		} else {
			// Has no additional information
			extraDetailsLinearLayout.setVisibility(View.GONE);

			// Removes the fragment only if it is attached. Because addLinkOnClick uses isAdded to
			// choose between checking the form and checking the link key, this switch matters when
			// an organization without extras replaces one with extras.
			if (dynamicFormFragment.isAdded())
				getSupportFragmentManager().beginTransaction().remove(dynamicFormFragment).commit();
		}
	}

	public void addLinkOnClick(View view) {

		dismissKeyboard();

		// Only a logged in volunteer can link an organization
		if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn()) {
			// A link needs a chosen organization. With extra fields the form must validate, even
			// with no key; without them the link key must be non-empty. For example, an
			// organization without extras and a null key sends nothing.
			boolean isValid = false;
			if (selectedOrganization != null) {
				if (dynamicFormFragment.isAdded()) {
					// Additional information needs to be supplied

					if (dynamicFormFragment.selectedExtrasAreValid()) {
						isValid = true;
					}
				} else {
					isValid = ScStringUtils.isNotEmpty(linkKey);
				}
			}
			if (isValid) {
				// Show loading screen
				progressDialog.show();

				ScUsersLinkRequestModel scUsersLinkRequestModel = new ScUsersLinkRequestModel();
				if (linkKey != null) {
					// Trimming happens after validation, so surrounding spaces in the id are not
					// sent.
					linkKey = linkKey.trim();
				}
				scUsersLinkRequestModel.linkNgo(selectedOrganization.k, linkKey, ScConstants.getLoggedInUser().user_id);
				// The request runs on the io scheduler and its result is handled on the main
				// thread. It is added to compositeDisposable from ScBaseActivity, and error
				// feedback is requested as a dialog.
				compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersLink("__ngo__", scUsersLinkRequestModel)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
							@Override
							public void scOnSuccess(ScUsersLoginResponseModel response) {

								// The result is set before any dialog, so it is already RESULT_OK
								// whichever path finishes the activity.
								setResult(RESULT_OK);
								if (!TextUtils.isEmpty(response.message)) {
									// Display response message
									String message = ScStringManager.getStringResourceByKey(context, response.message).replace("{{ngo_name}}", selectedOrganization.v).replace("{{corp_name}}", selectedOrganization.v);
									ScPromptUtils.showSimpleOkDialog(context, null, message, (dialog, which) -> {
										// Perform user edit
										completeEdit(response.user, response.token, response.user.locale);
										closeActivity();
									});
								} else {
									// Perform user edit
									completeEdit(response.user, response.token, response.user.locale);
									closeActivity();
								}
							}

							// Only hides the progress dialog, leaving the form in place so the
							// user can submit again.
							@Override
							public void scOnError(Throwable e) {
								// Hide loading screen
								progressDialog.dismiss();
							}
						}));
			}
		}
	}

	/**
	 * Posts TYPE_USER_UPDATED with the returned user and locale; a null or empty token falls back
	 * to the stored one.
	 */
	private void completeEdit(ScUserModel user, String token, String refreshLocale) {
		// Fall back to the stored token if none was returned
		if (TextUtils.isEmpty(token)){
			token = ScConstants.getUserToken();
		}

		EventBus.getDefault().post(new ScUserEvent("TYPE_USER_UPDATED", user, token, refreshLocale));
	}

	@OnClick(R.id.activity_sc_link_ngo_ll_id)
	public void idOnClick() {
		// Prompt input for id
		ScTextInputDialogFragment dialogFragment = new ScTextInputDialogFragment();
		// The dialog is prefilled with the current key. On confirm, its text replaces linkKey, and
		// an empty result restores the prompt text and hides the id view.
		dialogFragment.addData(getString(R.string.CVLINK_INPUT_NGO_UNIQUE_ID), null, getString(R.string.CVLINK_INPUT_NGO_UNIQUE_ID), null, null, linkKey, (dialog, id) -> {

			linkKey = dialogFragment.getText();

			if (!TextUtils.isEmpty(linkKey)) {
				idTextView.setVisibility(View.VISIBLE);
				idTitleTextView.setText(linkKey);
			} else {
				idTextView.setVisibility(View.GONE);
				idTitleTextView.setText(getString(R.string.CVLINK_INPUT_NGO_UNIQUE_ID));
			}
		});
		dialogFragment.show(getFragmentManager(), "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();

		// Saves the latest key into the retained fragment, so onCreate after a configuration
		// change reads it instead of the holder value.
		dataFragment.setSavedString(linkKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and RESULT_OK must match; a cancelled search keeps the previous
		// selection.
		if (requestCode == REQUEST_LINK_NGO && resultCode == RESULT_OK) {
			selectedOrganization = ScDataHolder.getInstance().getHolderSearchLinked();
			setUpSelected();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Only a logged-in volunteer who did not arrive by deep link simply finishes. For
			// example, with an organization account in use, the stack is cleared.
			if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn() && !isDeepLink) {
				closeActivity();
			} else {
				closeActivityStack();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Uses the same rule as the up button, so back and up leave the screen the same way.
		if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn() && !isDeepLink) {
			super.onBackPressed();
		} else {
			closeActivityStack();
		}
	}

	public void closeActivity() {
		finish();
	}

	public void closeActivityStack() {
		ScIntentUtils.clearActivityStack(context);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The form is saved only when attached; otherwise onCreate creates a new, empty one.
		if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.putFragment(bundle, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
		}
	}
}
