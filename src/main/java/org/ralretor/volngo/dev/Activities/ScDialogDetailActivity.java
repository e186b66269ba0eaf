/*
 * Shows one chat dialog's details: its name, photo, member list and the actions the signed-in user
 * may take on them. onCreate gets the dialog id from a tagged ScDataFragment if one exists, or
 * else from the ScDataHolder singleton. It then looks the dialog up and runs setUpLayout,
 * setUpData and setUpDialogUsers in that order. The member request sets the admin flag and decides
 * which controls are shown. Member popups and settings rows call server endpoints, and each
 * success posts a TYPE_UPDATE_CHAT_DIALOG event. A matching TYPE_DIALOG_UPDATED event reruns
 * setUpData. Each child screen reads the dialog id from ScDataHolder, so the id is written there
 * before every startActivity.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;
import com.quickblox.chat.model.QBDialogType;
import com.theartofdev.edmodo.cropper.CropImage;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingUserItem;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestAltModel;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScDialogDetailActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_dialog_detail_root)
    View rootView;

    @BindView(R.id.activity_sc_dialog_detail_toolbar)
    Toolbar messageDetailToolbar;

    @BindView(R.id.activity_sc_dialog_detail_ll_name)
    LinearLayout nameLinearLayout;

    @BindView(R.id.activity_sc_dialog_detail_tv_name)
    TextView nameTextView;

    @BindView(R.id.activity_sc_dialog_detail_tv_subhead)
    TextView subheadTextView;

    @BindView(R.id.activity_sc_dialog_detail_iv_photo)
    ImageView photoImageView;

    @BindView(R.id.activity_sc_dialog_detail_iv_photo_icon)
    ImageView photoIconImageView;

    @BindView(R.id.activity_sc_dialog_detail_sc_broadcast)
    SwitchCompat broadcastSwitchCompat;

    @BindView(R.id.activity_sc_dialog_detail_rv_users)
    RecyclerView usersRecyclerView;

    @BindView(R.id.activity_sc_dialog_detail_ll_members)
    LinearLayout membersLinearLayout;

    @BindView(R.id.activity_sc_dialog_detail_ll_add_participants)
    LinearLayout addParticipantsLinearLayout;

    @BindView(R.id.activity_sc_dialog_detail_ll_broadcast)
    LinearLayout broadcastLinearLayout;

    @BindView(R.id.activity_sc_dialog_detail_btn_leave)
    Button leaveButton;

    @BindView(R.id.activity_sc_dialog_detail_ll_share_secret)
    LinearLayout shareSecretLinearLayout;

    @BindView(R.id.activity_sc_dialog_detail_v_broadcast_divider)
    View broadcastDividerView;

    private Context context;
    /**
     * Dialog shown on this screen. It is looked up in onCreate and replaced only by an update
     * event carrying the same id.
     */
    private QBChatDialog qbChatDialog;
    private ScDataFragment dataFragment;
    /**
     * Read from the dialog's custom data. A missing or null value counts as false. If the dialog
     * has no custom data at all, this and the next flags keep their previous values.
     */
    private boolean isPrivate = false;
    private boolean isBroadcast = false;
    /**
     * True when the dialog's creator id equals the signed-in user's qb_id. It is recomputed on
     * every setUpData.
     */
    private boolean isLoggedInUserChatOwner = false;
    /**
     * Set only when the member list comes back and contains the signed-in user, so it stays false
     * until the first successful response.
     */
    private boolean isLoggedInUserAdmin = false;
    private boolean canInvite = false;
    /**
     * Job id from custom data. It stays null when absent, and onAddParticipantsClick then opens
     * the generic participant screen.
     */
    private Integer chatJobId;

    /**
     * Created on the first successful member response, then reused so later responses replace its
     * rows instead of attaching a new adapter.
     */
    private FlexibleAdapter<AbstractFlexibleItem> usersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_dialog_detail);

        ButterKnife.bind(this);
        context = this;

        //check which qb chat dialog
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment found under this tag means one was added earlier, so its stored id is reused
        // instead of the holder's current value.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        String dialogId;
        // First creation: the new fragment's store is cleared and it is added, and the id that the
        // opening screen put in ScDataHolder is copied into it.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            dialogId = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(dialogId);

        } else {
            dialogId = dataFragment.getSavedStatus();
        }

        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogId);

        setSupportActionBar(messageDetailToolbar);
        setTitle(getString(R.string.CHAT_CHAT_DETAIL));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the id of the dialog shown back into the fragment, so the next creation that
        // finds it under the tag opens the same dialog.
        dataFragment.setSavedStatus(qbChatDialog.getDialogId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingEvent(final ScMessagingEvent event) {
        switch (event.getType()) {
            case "TYPE_DIALOG_UPDATED":
                // Reloads this screen's dialog, only while the QuickBlox session is logged in. setUpData then
                // issues a fresh member request, which rebuilds the list.
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn() && qbChatDialog.getDialogId().equals(event.getId())) {
                    qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(event.getId());
                    setUpData();
                }
                break;
            default:
                //do nothing
                break;
        }
    }

    private void setUpLayout() {
        usersRecyclerView.setNestedScrollingEnabled(false);

        // Auto-measure together with disabled nested scrolling makes the list take the full height
        // of its rows instead of scrolling on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        usersRecyclerView.setLayoutManager(linearLayoutManager);

        setUpData();
    }

    /**
     * Reads the dialog into the header and flags, and starts the member request only for
     * non-private dialogs. It can run many times, because update events call it again.
     */
    private void setUpData() {

        // getUserId returns an Integer, so equals compares it with the auto-boxed int qb_id by
        // value.
        isLoggedInUserChatOwner = qbChatDialog.getUserId().equals(ScConstants.getLoggedInUser().qb_id);

        //parse custom data fields
        QBDialogCustomData qbDialogCustomData = qbChatDialog.getCustomData();
        if (qbDialogCustomData != null) {

            Boolean isUserReadonly = qbDialogCustomData.getBoolean("data[is_user_readonly]");
            isBroadcast = isUserReadonly != null && isUserReadonly;

            Boolean isChatPrivate = qbDialogCustomData.getBoolean("data[is_private]");
            isPrivate = isChatPrivate != null && isChatPrivate;

            Boolean isCanInvite = qbDialogCustomData.getBoolean("data[can_invite]");
            canInvite = isCanInvite != null && isCanInvite;

            chatJobId = qbDialogCustomData.getInteger("data[job_id]");

        }

        nameTextView.setText(qbChatDialog.getName());
        if (qbChatDialog.getPhoto() != null) {
            ScMediaManager.setAvatarWithProfilePicUri(photoImageView, qbChatDialog.getPhoto());
        } else {
            // Without a photo the first character of the name is used as the avatar, so the name
            // must have at least one character.
            ScMediaManager.setAvatarWithoutProfilePicUri(photoImageView, qbChatDialog.getName().substring(0, 1));
        }


        // A dialog counts as private if either the custom flag or the dialog's own type says so.
        // Private dialogs skip the member request, and clearing the name row's background removes
        // its click feedback.
        if (isPrivate || qbChatDialog.isPrivate()) {
            nameLinearLayout.setBackground(null);
        } else {
            setUpDialogUsers();
        }

        // Applies only when the signed-in user's id equals CS_SUPPORT_USER_ID. The subhead then
        // shows the login of the other occupant.
        if (ScConstants.getLoggedInUser().id == ScMessagingUserUtils.CS_SUPPORT_USER_ID) {
            List<Integer> dialogOccupantIdsList = qbChatDialog.getOccupants();
            // Integer.valueOf selects List.remove(Object), which drops the matching id. Passing a
            // bare int would instead remove by index.
            dialogOccupantIdsList.remove(Integer.valueOf(ScConstants.getLoggedInUser().qb_id));

            // Needs at least one occupant left after removing the signed-in user. If the user
            // lookup fails or has no login, the subhead is left as it was.
            Integer qbUserId = dialogOccupantIdsList.get(0); //first remaining occupant
            ScUserModel messagingUser = ScMessagingUserUtils.getInstance().getUserById(qbUserId);
            if (messagingUser != null && messagingUser.login != null) {
                subheadTextView.setVisibility(View.VISIBLE);
                subheadTextView.setText(ScStringManager.getUserId(messagingUser.login));
            }

        }
    }

    /**
     * Fetches the members over HTTP on the io scheduler and handles the result on the main thread.
     * The result rebuilds the list, fills isLoggedInUserAdmin and shows or hides the admin
     * controls. The observer gets no context and uses CUSTOM feedback, so failures go to
     * scOnCustomError.
     */
    private void setUpDialogUsers() {
        ScChatsRequestModel scChatsRequestModel = new ScChatsRequestModel();

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsListUsers(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(null, ScErrorFeedbackEnum.CUSTOM) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {
                        List<AbstractFlexibleItem> usersFlexItemList = new ArrayList<>();

                        for (ScUserModel user : scChatsResponseModel.data) {
                            ScMessagingUserItem participantItem = new ScMessagingUserItem(user, ScMessagingUserItem.ScMessagingUserItemEnum.MEMBER);

                            // Member ids here are compared with qb_id, so user.id holds the
                            // messaging id. The same id is later sent to the admin and remove
                            // endpoints.
                            boolean isLoggedInUser = (user.id == ScConstants.getLoggedInUser().qb_id);

                            if (isLoggedInUser) {
                                ScDialogDetailActivity.this.isLoggedInUserAdmin = user.is_admin;
                            }

                            // The signed-in user's own row gets no click listener, so the member
                            // popup is never offered for oneself.
                            if (!isLoggedInUser) {
                                participantItem.setClick(memberOnClick);
                            }

                            // The admin label takes priority. The invited label appears only for
                            // pending invitees, meaning invited but not confirmed.
                            if (user.is_admin) {
                                participantItem.setHelperBorderedText(ScDialogDetailActivity.this.getString(R.string.CHAT_ADMIN));
                            } else if (user.is_invited && !user.is_confirmed) {
                                participantItem.setHelperText(ScDialogDetailActivity.this.getString(R.string.COMMON_INVITED));
                            }

                            usersFlexItemList.add(participantItem);
                        }

                        // This block runs after the loop because it depends on
                        // isLoggedInUserAdmin, which the loop has just set.
                        membersLinearLayout.setVisibility(View.VISIBLE);

                        // The owner cannot leave, so the leave button appears for everyone else.
                        if (!isLoggedInUserChatOwner) {
                            leaveButton.setVisibility(View.VISIBLE);
                        }

                        // Owner or admin: shows add-participants and the broadcast row, with the
                        // switch set from the custom-data flag. The invite-sharing row also needs
                        // canInvite.
                        if (isLoggedInUserAdmin || isLoggedInUserChatOwner) {
                            addParticipantsLinearLayout.setVisibility(View.VISIBLE);
                            broadcastLinearLayout.setVisibility(View.VISIBLE);
                            broadcastDividerView.setVisibility(View.VISIBLE);
                            broadcastSwitchCompat.setChecked(isBroadcast);

                            if (canInvite) {
                                shareSecretLinearLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            //no admin actions, name is not clickable
                            nameLinearLayout.setBackground(null);
                        }

                        // The first response creates the adapter. Later refreshes from update
                        // events swap in the new rows through updateDataSet.
                        if (usersAdapter == null) {
                            usersAdapter = new FlexibleAdapter<>(usersFlexItemList);
                            usersRecyclerView.setAdapter(usersAdapter);

                        } else {
                            usersAdapter.updateDataSet(usersFlexItemList);
                        }
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {
                        // An empty message shows nothing. Otherwise an indefinite snackbar offers
                        // retry, which runs the same member request again.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, ScDialogDetailActivity.this.getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ScDialogDetailActivity.this.setUpDialogUsers();
                                }
                            }, false);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }

                ));
    }

    /**
     * Shared listener for every member row except the signed-in user's. It builds the popup by
     * hiding items from the full menu according to the viewer's role and the tapped member's
     * state.
     */
    private View.OnClickListener memberOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The member model is read from the row view's tag under R.id.tag_user.
            final ScUserModel scUserModel = (ScUserModel) v.getTag(R.id.tag_user);

            PopupMenu popup = new PopupMenu(context, v, Gravity.END);
            popup.inflate(R.menu.menu_sc_messaging_user);

            // True when the tapped member created the dialog. The owner's admin and membership
            // items are hidden below.
            boolean isOwner = (qbChatDialog.getUserId().equals(scUserModel.id));

            // Direct messaging is offered only while an NGO account is signed in, whatever the
            // other rules allow.
            if (!ScConstants.isNgoLoggedIn()) {
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_send_message);
            }

            // Viewer is neither admin nor owner: only send-message can remain, and it is also
            // hidden for a pending invitee.
            if (!isLoggedInUserAdmin && !isLoggedInUserChatOwner) {
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_add_admin);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_admin);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_user);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_un_invite);

                if (scUserModel.is_invited && !scUserModel.is_confirmed) {
                    ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_send_message);
                }

            } else if (scUserModel.is_invited && !scUserModel.is_confirmed) {
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_add_admin);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_admin);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_user);
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_send_message);

            } else {
                ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_un_invite);

                if (scUserModel.is_admin) {
                    ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_add_admin);

                    if (isOwner) {
                        ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_admin);
                        ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_user);
                    }
                } else {
                    ScViewUtils.hidePopupMenuItem(popup, R.id.menu_sc_messaging_user_btn_remove_admin);
                }
            }

            popup.show(); //showing popup menu
            // The listener is attached right after show, on the UI thread, before any tap can
            // reach it. Returning true marks every selection as handled.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.menu_sc_messaging_user_btn_send_message) {
                        ScDialogDetailActivity.this.doSendMessage(scUserModel);

                    } else if (menuItem.getItemId() == R.id.menu_sc_messaging_user_btn_remove_admin) {
                        ScDialogDetailActivity.this.doRemoveAdmin(scUserModel);

                    } else if (menuItem.getItemId() == R.id.menu_sc_messaging_user_btn_add_admin) {
                        ScDialogDetailActivity.this.doAddAdmin(scUserModel);

                    } else if (menuItem.getItemId() == R.id.menu_sc_messaging_user_btn_remove_user) {
                        ScDialogDetailActivity.this.doRemoveUser(scUserModel);

                    } else if (menuItem.getItemId() == R.id.menu_sc_messaging_user_btn_un_invite) {
                        ScDialogDetailActivity.this.doUnInvite(scUserModel);

                    }

                    return true;
                }
            });
        }
    };

    /**
     * Clears the activity stack, then posts an event asking for a group dialog with this member's
     * login to be created or opened.
     */
    private void doSendMessage(ScUserModel scUserModel) {

        ScIntentUtils.clearActivityStack(context);

        EventBus.getDefault().post(new ScMessagingEvent("TYPE_CREATE_START_DIALOG", scUserModel.login, QBDialogType.GROUP));
    }

    /**
     * Sends the member's id as a one-element list. Failures show as a toast.
     */
    private void doRemoveAdmin(ScUserModel scUserModel) {
        ScChatsRequestAltModel scChatsRequestModel = new ScChatsRequestAltModel();

        ArrayList<Object> qbIds = new ArrayList<>();
        qbIds.add(scUserModel.id);

        scChatsRequestModel.setQbIds(qbIds);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsRemoveAdmin(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        // Success only posts TYPE_UPDATE_CHAT_DIALOG with this dialog's id. This
                        // screen reloads when a TYPE_DIALOG_UPDATED event for the same id arrives.
                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                        // The application context keeps the toast valid even if this activity has
                        // finished by the time the response arrives.
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.CHAT_ADMIN_REMOVED), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    /**
     * Same request shape and feedback as doRemoveAdmin, sent to the add-admin endpoint.
     */
    private void doAddAdmin(ScUserModel scUserModel) {
        ScChatsRequestAltModel scChatsRequestModel = new ScChatsRequestAltModel();

        ArrayList<Object> qbIds = new ArrayList<>();
        qbIds.add(scUserModel.id);

        scChatsRequestModel.setQbIds(qbIds);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsAddAdmin(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.CHAT_ADMIN_ADDED), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    /**
     * Same request shape as doRemoveAdmin, sent to the remove-users endpoint, which doLeave also
     * uses for the signed-in user.
     */
    private void doRemoveUser(ScUserModel scUserModel) {
        ScChatsRequestAltModel scChatsRequestModel = new ScChatsRequestAltModel();

        ArrayList<Object> qbIds = new ArrayList<>();
        qbIds.add(scUserModel.id);

        scChatsRequestModel.setQbIds(qbIds);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsRemoveUsers(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.CHAT_USER_REMOVED), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    /**
     * Un-invite passes the member id as a string argument next to the dialog id, with an empty
     * request model.
     */
    private void doUnInvite(ScUserModel scUserModel) {
        ScChatsRequestModel scChatsRequestModel = new ScChatsRequestModel();

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsUninvite(Integer.toString(scUserModel.id), qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.CHAT_USER_UNINVITED), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    /**
     * The rename prompt opens only for non-private dialogs when the viewer is admin or owner.
     * Others get no response to the tap.
     */
    @OnClick(R.id.activity_sc_dialog_detail_ll_name)
    public void onNameClick() {
        if (!isPrivate) {
            if (isLoggedInUserAdmin || isLoggedInUserChatOwner) {
                final ScTextInputDialogFragment scTextInputDialogFragment = new ScTextInputDialogFragment();
                // The prompt is prefilled with the current name. On confirm it sends the typed
                // name with the current broadcast flag, so only the name changes.
                scTextInputDialogFragment.addData(getString(R.string.CHAT_NAME), null, getString(R.string.CHAT_NAME), null, null, qbChatDialog.getName(), (dialog, which) -> {
                    String qbChatName = scTextInputDialogFragment.getText();
                    ScDialogDetailActivity.this.updateChat(isBroadcast, qbChatName);
                });

                scTextInputDialogFragment.setMaxLength(ScMessagingDialogUtils.DIALOG_NAME_MAX_LENGTH);
                // Together with the max length, the input must be between 1 and
                // DIALOG_NAME_MAX_LENGTH characters.
                scTextInputDialogFragment.setMinLength(1);

                scTextInputDialogFragment.show(getFragmentManager(), "");
            }
        }

    }

    /**
     * Each child screen reads its dialog id from ScDataHolder, so the id is set just before the
     * screen is started.
     */
    @OnClick(R.id.activity_sc_dialog_detail_ll_files)
    public void onFilesClick() {
        Intent intent = new Intent(context, ScDialogFilesActivity.class);

        //set database holder id
        ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());

        startActivity(intent);
    }

    @OnClick(R.id.activity_sc_dialog_detail_ll_jobs)
    public void onJobsClick() {
        Intent intent = new Intent(context, ScDialogJobsActivity.class);

        //set database holder id
        ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());

        startActivity(intent);
    }

    @OnClick(R.id.activity_sc_dialog_detail_ll_broadcast)
    public void onBroadcastClick() {
        // The row toggles the switch first, then sends its new state with the unchanged name. Each
        // later member refresh sets the switch again from isBroadcast.
        broadcastSwitchCompat.toggle();
        updateChat(broadcastSwitchCompat.isChecked(), qbChatDialog.getName());
    }

    @OnClick(R.id.activity_sc_dialog_detail_btn_leave)
    public void onLeaveClick() {
        String message = ScDialogDetailActivity.this.getString(R.string.CHAT_LEAVE_PROMPT);
        // The {{chatName}} placeholder in the prompt text is replaced with the dialog's name.
        message = message.replace("{{chatName}}", qbChatDialog.getName());

        ScPromptUtils.showCustomTwoButtonDialog(context,
                getString(R.string.CHAT_LEAVE),
                message,
                getString(R.string.COMMON_LEAVE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScDialogDetailActivity.this.doLeave();
                    }
                },
                getString(R.string.COMMON_CANCEL_BUTTON),
                null,
                true);
    }

    @OnClick(R.id.activity_sc_dialog_detail_ll_add_participants)
    public void onAddParticipantsClick() {
        // A positive job id opens the job participant picker. A null, zero or negative id opens
        // the generic participant picker.
        if (chatJobId != null && chatJobId > 0) {
            Intent intent = new Intent(context, ScDialogAddJobParticipantActivity.class);

            //set database holder id
            ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());

            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ScDialogAddParticipantActivity.class);

            //set database holder id
            ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());

            startActivity(intent);

        }
    }

    @OnClick(R.id.activity_sc_dialog_detail_ll_share_secret)
    public void onShareSecretClick() {
        Intent intent = new Intent(context, ScDialogInviteActivity.class);

        //set database holder id
        ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());

        startActivity(intent);
    }

    /**
     * Leaving calls the remove-users endpoint with the signed-in user's qb_id. Errors show as a
     * dialog.
     */
    private void doLeave() {
        ScChatsRequestAltModel scChatsRequestModel = new ScChatsRequestAltModel();

        ArrayList<Object> qbIds = new ArrayList<>();
        qbIds.add(ScConstants.getLoggedInUser().qb_id);

        scChatsRequestModel.setQbIds(qbIds);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsRemoveUsers(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.CHAT_LEAVE_SUCCESSFUL), Toast.LENGTH_SHORT).show();

                        // After a successful leave the activity stack is cleared, so no screen for
                        // the left dialog stays open.
                        ScIntentUtils.clearActivityStack(context);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    /**
     * Sends a name and broadcast flag together, which lets rename and broadcast toggle share one
     * endpoint. Each caller passes the current value of the field it leaves unchanged.
     */
    private void updateChat(boolean isChatBroadcast, String chatName) {
        ScChatsRequestModel scChatsRequestModel = new ScChatsRequestModel();

        scChatsRequestModel.setPrivateChatUpdate(qbChatDialog.getDialogId(), chatName, isChatBroadcast);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class)
                .scChatsUpdateChat(qbChatDialog.getDialogId(), scChatsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {

                        EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));

                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }

                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. super.onActivityResult still runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri;
            switch (requestCode) {
                case ScConstants.REQUEST_IMAGE_CAPTURE:
                    // The camera path uses the inherited photoURI. The gallery path uses the
                    // returned data's URI. Both go to the cropper.
                    resultUri = photoURI;
                    startCropper(resultUri);
                    break;

                case ScConstants.REQUEST_IMAGE_GALLERY:
                    resultUri = data.getData();
                    startCropper(resultUri);
                    break;

                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                    resultUri = cropResult.getUri();
                    // The cropped image is shown only in the image view, since setNewPhotoImage
                    // just sets it.
                    setNewPhotoImage(resultUri);
                    break;
                default:
                    //do nothing
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setNewPhotoImage(Uri newPhotoUri) {
        photoImageView.setImageURI(newPhotoUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up finishes the activity, and the item is still passed on to super.
        if (itemId == android.R.id.home) {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
