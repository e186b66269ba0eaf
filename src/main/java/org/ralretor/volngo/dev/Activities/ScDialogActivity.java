/*
 * Shows one chat dialog, lets the user send text, images, audio, video, documents and locations,
 * and keeps the message list in step with the chat service. onCreate resolves the dialog id from
 * saved state or the intent and fills the list from the local store. Once the network is up and
 * the chat session is logged in, it registers listeners, joins group rooms, loads the dialog's
 * users and then pages of history, each step started from the previous step's success callback.
 * Live changes arrive through EventBus events, the dialog message listener and the read-status
 * listener, all routed into chatAdapter. Messages that arrive before the adapter exists wait in
 * unShownMessages. The send, add and record controls work only while isMessagingEnabled is true,
 * which is set after a private dialog is initialised or a group room is joined, and cleared on
 * logout or network loss.
 */
package org.ralretor.volngo.dev.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogCustomData;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingProgressItem;
import org.ralretor.volngo.dev.Adapters.AttachmentPreviewAdapter;
import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Enums.ScMediaSelectEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.External.Messaging.QbChatDialogMessageListenerImp;
import org.ralretor.volngo.dev.Fragments.ScMediaSelectFragment;
import org.ralretor.volngo.dev.Interfaces.ScMediaSelectInterface;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScLinkUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPathUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Views.AttachmentPreviewAdapterView;
import org.ralretor.volngo.dev.Views.ViewProxy;

public class ScDialogActivity extends ScBaseActivity implements
    FlexibleAdapter.EndlessScrollListener,
    ScMediaSelectInterface {

  //==============================================================================================
  // CONSTANTS
  //==============================================================================================

  private static final String TAG = "MESSAGING: CHAT";
  /**
   * Key for the dialog id, both as the incoming intent extra and in the saved instance state, so a
   * recreated activity reopens the same dialog.
   */
  public static final String EXTRA_DIALOG_ID = "dialogId";

  //==============================================================================================
  // VARIABLES
  //==============================================================================================

  private Context context;

  @BindView(R.id.edit_chat_message) EditText messageEditText;

  @BindView(R.id.progress_chat) ProgressBar progressBar;

  @BindView(R.id.activity_sc_dialog_avatar) RoundedImageView avatarImageView;
  @BindView(R.id.activity_sc_dialog_title) TextView chatToolbarTitle;
  @BindView(R.id.activity_sc_dialog_subtitle) TextView chatToolbarSubtitle;
  @BindView(R.id.activity_sc_dialog_tv_broadcast) TextView broadcastTextView;
  @BindView(R.id.activity_sc_dialog_rv) RecyclerView chatRecyclerView;
  @BindView(R.id.activity_sc_dialog_toolbar) Toolbar chatToolbar;
  @BindView(R.id.activity_sc_dialog_ll_text_container) LinearLayout textContainerLinearLayout;
  @BindView(R.id.activity_sc_dialog_iv_add) ImageView addImageView;
  @BindView(R.id.activity_sc_dialog_iv_audio) ImageView audioImageView;
  @BindView(R.id.activity_sc_dialog_iv_send) ImageView sendImageView;
  @BindView(R.id.activity_sc_dialog_attachment_preview_container)
      LinearLayout attachmentPreviewContainerLayout;
  @BindView(R.id.activity_sc_dialog_cv_input) CardView sendCardView;

  private AttachmentPreviewAdapter attachmentPreviewAdapter;

  @BindView(R.id.recording_time_text) TextView recordTimeText;
  @BindView(R.id.slideText) View slideText;
  @BindView(R.id.record_panel) View recordPanel;
  /**
   * Gate for every send path. The click handlers and the record touch listener return early while
   * this is false, and setMessagingEnabled keeps the button colours in step with it.
   */
  private boolean isMessagingEnabled = false;
  /**
   * X position, in parent coordinates, where the slide-to-cancel drag began. -1 means no drag is
   * in progress, and several branches of the touch listener test for that value.
   */
  private float startedDraggingX = -1;
  /**
   * Maximum slide distance in pixels (160dp). It maps drag distance to the fade of the slide hint,
   * and it is the leftward offset past which the recording is cancelled.
   */
  private float distCanMove = ScResourceUtils.dpToPx(160);
  private long startTime = 0;
  private long timeInMilliseconds = 0L;
  private Timer timer;
  /**
   * Retry counters keyed by operation name. Only "loadChatHistory" is used: the counter rises on
   * each failed history load and goes back to 0 on success.
   */
  private HashMap<String, Integer> tagRetryMap = new HashMap<>();
  /**
   * True while the input holds any non-whitespace character. The attachment-count listener reads
   * it so it does not swap the send and mic icons while text is present.
   */
  private boolean isTextInputted;
  private boolean isCSSupportDialog = false;
  /**
   * Offset passed to the history request. It is 0 until the first page arrives and then grows by
   * 30 per loaded page; onLoadMore treats any value below 30 as "nothing loaded yet".
   */
  private int skipPagination = 0;
  private QBChatDialog qbChatDialog;
  private ScChatAdapter chatAdapter;
  private ScMessagingProgressItem loadingProgress;
  /**
   * Messages received while chatAdapter is still null. They are added once setUpOrUpdateMessages
   * first builds the adapter.
   */
  private ArrayList<ScMessagingMessageItem> unShownMessages;

  private MediaRecorder mRecorder = null;
  /**
   * One fixed output path is reused for every voice note; startRecord deletes any earlier file
   * there before recording.
   */
  private String mFileName = null;
  /**
   * Set only by the Dexter grant callbacks. While it is false, touching the mic icon asks for the
   * permission instead of recording.
   */
  private boolean permissionToRecordAccepted = false;

  //==============================================================================================
  // ANDROID
  //==============================================================================================

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sc_dialog);
    Log.d("MESSAGING-CHAT", "onCreate: ");
    // Views must be bound before anything below touches them; setMessagingEnabled and setUpToolbar
    // use the bound fields straight away.
    ButterKnife.bind(this);
    context = this;
    rootView = findViewById(R.id.activity_sc_dialog_rv);
    loadingProgress = new ScMessagingProgressItem();
    String dialogId;
    // Saved state takes priority over the intent, so after process death the dialog id comes from
    // onSaveInstanceState rather than the original extra.
    if (savedInstanceState != null) { // Activity restored
      dialogId = savedInstanceState.getString(EXTRA_DIALOG_ID);
    } else { // Activity constructed
      dialogId = getIntent().getStringExtra(EXTRA_DIALOG_ID);
    }
    mFileName = ScFileUtils.getMessagingFile(context, "scaudio", "mp4").getAbsolutePath();
    // Registers this dialog as the one currently open; onDestroy clears it by setting null.
    ScMessagingDialogUtils.getInstance().setCurrentlyOpenDialogId(dialogId);
    // Every later setup step reads qbChatDialog, so the dialog must already be in the local dialog
    // cache for this id.
    qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogId);
    setUpPermissions();
    // Controls start disabled and are enabled only after server initialisation succeeds, so
    // nothing can be sent before the dialog is ready.
    setMessagingEnabled(false);
    setUpToolbar();
    setUpData();
    // Cached messages are shown first, so the list is not empty while the server load runs; the
    // server result later replaces them through setUpOrUpdateMessages.
    initChatWithLocalMessages();
    // Server initialisation waits for both a connection and a logged-in session. Otherwise it
    // starts later from the LOGIN event or onNetworkConnected.
    if (ScNetworkUtils.getInstance().isConnected() && ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
      initChatWithServerMessages();
    }
  }

  /**
   * Receives messaging events on the main thread. Each message or dialog case first checks that
   * the event's id is this dialog's id, using a null-safe comparison, so events for other dialogs
   * are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onQuickbloxEvent(ScMessagingEvent event) {
    switch(event.getType()) {
      // A logout disables sending. A later LOGIN event re-runs the full server initialisation.
      case "LOGOUT":
        setMessagingEnabled(false);
        break;
      case "LOGIN":
        initChatWithServerMessages();
        break;
      case "LOGIN_ERROR":
        break;
      case "TYPE_CONNECTED":
        break;
      case "TYPE_DISCONNECTED":
        break;
      case "TYPE_MESSAGE_ADDED":
        // Message events that arrive before the adapter is built are dropped here, unlike listener
        // messages, which addOrUpdateMessage buffers.
        if (chatAdapter == null) { break; }
        if (!StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) { break; }
        final ScMessagingMessageItem addedMessageItem = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(event.getMessage());
        if (addedMessageItem == null) { break; }
        chatAdapter.scAddItem(addedMessageItem);
        break;
      case "TYPE_MESSAGE_UPDATED":
        if (chatAdapter == null) { break; }
        if (!StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) { break; }
        chatAdapter.updateItemById(event.getMessageId());
        break;
      case "TYPE_DIALOG_UPDATED":
        // Reloads the dialog from the cache to pick up a new name or photo. Unlike the message
        // cases, this case does not depend on chatAdapter.
        if (!ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) { break; }
        if (!StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) { break; }
        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(event.getId());
        chatToolbarTitle.setText(qbChatDialog.getName());
        setUpPhoto();
        break;
      // A failed send is converted and added or updated in place, so the item stays in the list
      // with its failed state.
      case "TYPE_MESSAGE_FAILED":
        if (chatAdapter == null) { break; }
        if (!StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) { break; }
        final ScMessagingMessageItem sendMessageItem = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(event.getMessage());
        if (sendMessageItem == null) { break; }
        chatAdapter.addOrUpdateItem(sendMessageItem);
        break;
      case "TYPE_MESSAGE_SENT":
        if (chatAdapter == null) { break; }
        // Sent-confirmation events are applied only to private dialogs; group dialogs ignore them
        // in this case.
        if (!StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())
            || !qbChatDialog.getType().equals(QBDialogType.PRIVATE)) { break; }
        addOrUpdateMessage(event.getMessage());
        break;
      default:
    }
  }

  @Override protected void onNetworkConnected() {
    super.onNetworkConnected();
    // Reconnecting restarts the whole server sequence, but only if the chat session is still
    // logged in; otherwise it waits for the LOGIN event.
    if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn()) {
      initChatWithServerMessages();
    }
  }

  @Override protected void onNetworkDisconnected() {
    super.onNetworkDisconnected();
    setMessagingEnabled(false);
  }

  /**
   * The media player is created on start and destroyed on stop, so playback in list items is tied
   * to the visible lifetime of the activity.
   */
  @Override protected void onStart() {
    super.onStart();
    ScMediaManager.getInstance().setUpMediaPlayer();
  }

  @Override protected void onStop() {
    super.onStop();
    ScMediaManager.getInstance().destroyMediaPlayer();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases a recorder left running if the activity is destroyed mid-recording, and stops the
    // timer so it no longer posts time updates.
    if (mRecorder != null) {
      mRecorder.release();
      mRecorder = null;
    }
    if (timer != null) {
      timer.cancel();
    }
    if (chatAdapter != null) {
      chatAdapter = null;
    }
    // Clears the open-dialog marker and detaches both listeners that registerMessagingListeners
    // added.
    ScMessagingDialogUtils.getInstance().setCurrentlyOpenDialogId(null);
    unregisterMessagingListeners();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putString(EXTRA_DIALOG_ID, qbChatDialog.getDialogId()); // Activity destroyed
    super.onSaveInstanceState(outState);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void setUpToolbar() {
    chatToolbarTitle.setText(qbChatDialog.getName());
    setSupportActionBar(chatToolbar);
    // Passing null hides the action bar's own title, leaving the custom title and subtitle views
    // in the toolbar layout.
    setTitle(null); // remove default toolbar title
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Opens the details screen for this dialog. The dialog id is passed through the ScDataHolder
   * singleton instead of an intent extra, and the click does nothing for the support dialog.
   */
  @OnClick(R.id.activity_sc_dialog_title) void setUpChatTitleClick() {
    if (qbChatDialog == null || isCSSupportDialog) { return; }
    Intent intent = new Intent(context, ScDialogDetailActivity.class);
    ScDataHolder.getInstance().setHolderStatus(qbChatDialog.getDialogId());
    startActivity(intent);
  }

  /**
   * Applies the enabled state to the three input buttons and tints them with the accent colour
   * when enabled or with grey when disabled. The toolbar subtitle is visible only while messaging
   * is disabled.
   */
  private void setMessagingEnabled(boolean enabled) {
    isMessagingEnabled = enabled;
    audioImageView.setEnabled(enabled);
    sendImageView.setEnabled(enabled);
    addImageView.setEnabled(enabled);
    int themeGray = ContextCompat.getColor(context, R.color.sc_ngo_profile_theme_gray);
    int themeColor = ScConstants.getAccentColor(context);
    if (enabled) {
      chatToolbarSubtitle.setVisibility(View.GONE);
      audioImageView.setColorFilter(themeColor);
      sendImageView.setColorFilter(themeColor);
      addImageView.setColorFilter(themeColor);
    } else {
      chatToolbarSubtitle.setVisibility(View.VISIBLE);
      audioImageView.setColorFilter(themeGray);
      sendImageView.setColorFilter(themeGray);
      addImageView.setColorFilter(themeGray);
    }
  }

  /**
   * Asks for RECORD_AUDIO when the screen opens. Only a grant changes state; a denial leaves the
   * flag false, and the next touch on the mic icon asks again through getRecordAudioPermission.
   */
  private void setUpPermissions() {
    MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
      @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
          switch (response.getPermissionName()) {
            case Manifest.permission.RECORD_AUDIO:
              permissionToRecordAccepted = true;
              break;
          }
        }
      }
      @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues the request without showing a rationale, so the system dialog appears
        // directly.
        token.continuePermissionRequest();
      }
    };
    Dexter.withActivity(this)
        .withPermissions(Manifest.permission.RECORD_AUDIO)
        .withListener(multiplePermissionsListener)
        .check();
  }

  /**
   * On-demand request made from the mic touch listener. A grant sets the flag, so the next press
   * records. A denial shows an explanatory dialog whose OK button does nothing more.
   */
  private void getRecordAudioPermission() {
    PermissionListener recordAudioPermissionListener = new PermissionListener() {
      @Override public void onPermissionGranted(PermissionGrantedResponse response) {
        permissionToRecordAccepted = true;
      }
      @Override public void onPermissionDenied(PermissionDeniedResponse response) {
        ScPromptUtils.showSimpleOkDialog(
            context,
            getString(R.string.PERMISSIONS_DENIED),
            getString(R.string.PERMISSIONS_RECORD_AUDIO),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) { }
            }
        );
      }
      @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
      }
    };
    Dexter.withActivity(this)
        .withPermission(Manifest.permission.RECORD_AUDIO)
        .withListener(recordAudioPermissionListener)
        .check();
  }

  /**
   * Sends every queued attachment as an image message, then the typed text. The text goes as a job
   * message if a job id can be found in it, and as plain text otherwise.
   */
  public void onSendChatClick(View view) {
    if (!isMessagingEnabled) { return; }
    List<File> list = attachmentPreviewAdapter.getList();
    if (list != null) {
      // Iterates over a copy because attachmentPreviewAdapter.remove shrinks the adapter's own
      // list inside the loop; iterating that list directly would change it while it is being
      // walked.
      List<File> copyList = new CopyOnWriteArrayList<>(list);
      if (!copyList.isEmpty()) {
        for (File file : (CopyOnWriteArrayList<File>) copyList) {
          ScMessagingMessageUtils.sendImageMessage(
              context,
              qbChatDialog.getDialogId(),
              file
          );
          // Removing each sent file fires the count listener. At zero the preview strip hides and,
          // if no text is typed, the mic icon returns.
          attachmentPreviewAdapter.remove(file);
        }
      }
    }
    // Trimmed text that is empty, for example only spaces or newlines, sends nothing and leaves
    // the field as it is.
    String text = messageEditText.getText().toString().trim();
    if (!TextUtils.isEmpty(text)) {
      String jobId = ScLinkUtils.getJobIdInStringIfExists(text);
      if (!TextUtils.isEmpty(jobId)) {
        ScMessagingMessageUtils.sendJobMessage(
            qbChatDialog.getDialogId(),
            text,
            jobId
        );
      } else {
        ScMessagingMessageUtils.sendTextMessage(
            qbChatDialog.getDialogId(),
            text
        );
      }
      // Clearing the field fires the text watcher, which swaps the send icon back to the mic icon.
      messageEditText.setText("");
    }
  }

  /**
   * Opens the media chooser sheet with this activity as its listener; the chosen kind comes back
   * through onSelected.
   */
  public void onAddAttachmentClick(View view) {
    if (!isMessagingEnabled) { return; }
    ScMediaSelectFragment mediaSelectFragment = new ScMediaSelectFragment();
    mediaSelectFragment.addListener(this);
    mediaSelectFragment.show(getSupportFragmentManager(), mediaSelectFragment.getTag());
  }

  private void setUpData() {
    // Marks the support dialog; for it, the title click that opens dialog details is disabled.
    isCSSupportDialog = ScMessagingDialogUtils.getInstance().isCSDialogId(qbChatDialog.getDialogId());
    setUpPhoto();
    QBDialogCustomData dialogCustomData = qbChatDialog.getCustomData();
    if (dialogCustomData != null) {
      // Custom data keys written in bracketed form. A missing read-only flag comes back as null
      // and is treated as not read-only.
      Boolean isUserReadonly = dialogCustomData.getBoolean("data[is_user_readonly]");
      // The creator is the dialog's owner user id compared with the logged-in user's chat id.
      boolean isCreator = qbChatDialog.getUserId().equals(ScConstants.getLoggedInUser().qb_id);
      List<Integer> adminIds = (List<Integer>) dialogCustomData.getArray("data[admin_ids]");
      boolean isAdmin = false;
      if (adminIds != null) {
        // Iterates over a copy of the admin id list and stops at the first id that matches the
        // logged-in user.
        for (Integer id : new ArrayList<>(adminIds)) {
          if (ScConstants.getLoggedInUser().qb_id == id.intValue()) {
            isAdmin = true;
            break;
          }
        }
      }
      // read-only members who are neither admin nor creator only see the broadcast notice
      if (isUserReadonly != null && isUserReadonly && !isAdmin && !isCreator) {
        sendCardView.setVisibility(View.GONE);
        broadcastTextView.setVisibility(View.VISIBLE);
        // The early return skips attachment preview, text watcher and record listener setup, since
        // the input card they belong to is hidden.
        return;
      }
    }
    setUpAttachmentPreview();
    setUpMessageEditText();
    setUpTouchToRecord();
  }

  /**
   * Uses the dialog photo when one is set. Otherwise it builds a placeholder avatar from the first
   * character of the dialog name.
   */
  private void setUpPhoto() {
    if (qbChatDialog.getPhoto() != null) {
      ScMediaManager.setAvatarWithProfilePicUri(avatarImageView, qbChatDialog.getPhoto());
    } else {
      ScMediaManager.setAvatarWithoutProfilePicUri(
          avatarImageView,
          qbChatDialog.getName().substring(0, 1)
      );
    }
  }

  private void setUpAttachmentPreview() {
    // The count callback swaps the send and mic icons only while no text is typed, because typed
    // text already forces the send icon. For example, adding one image with an empty field shows
    // send; removing it brings back the mic.
    attachmentPreviewAdapter = new AttachmentPreviewAdapter(this, new AttachmentPreviewAdapter.OnAttachmentCountChangedListener() {
      @Override public void onAttachmentCountChanged(int count) {
        if (count == 0) {
          attachmentPreviewContainerLayout.setVisibility(View.GONE);
          if (!isTextInputted) {
            sendImageView.setVisibility(View.GONE);
            audioImageView.setVisibility(View.VISIBLE);
          }
        } else {
          attachmentPreviewContainerLayout.setVisibility(View.VISIBLE);
          if (!isTextInputted) {
            sendImageView.setVisibility(View.VISIBLE);
            audioImageView.setVisibility(View.GONE);
          }
        }
      }
    });
    ((AttachmentPreviewAdapterView) findViewById(R.id.activity_sc_dialog_attachment_preview)).setAdapter(attachmentPreviewAdapter);
  }

  private void setUpMessageEditText() {
    messageEditText.addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable editable) {
        // Strips one leading newline. The replace re-enters this watcher, so a run of leading
        // newlines is removed one character per pass until none remain.
        if (editable.toString().startsWith("\n")) {
          editable.replace(0, 1, "");
        }
      }

      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
        // All whitespace is removed before the length test, so input of only spaces or newlines
        // keeps the mic icon and counts as no text.
        String message = charSequence.toString().replaceAll("\\s+", "");
        if (message.length() > 0) {
          audioImageView.setVisibility(View.GONE);
          sendImageView.setVisibility(View.VISIBLE);
          isTextInputted = true;
        } else {
          audioImageView.setVisibility(View.VISIBLE);
          sendImageView.setVisibility(View.GONE);
          isTextInputted = false;
        }
      }
    });
  }

  /**
   * Press-and-hold recording on the mic icon: down starts recording and shows the record panel, up
   * or cancel stops and sends, and sliding left far enough cancels. Returning true consumes the
   * whole gesture so move and up events keep arriving.
   */
  private void setUpTouchToRecord() {
    audioImageView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent touchEvent) {
        if (!isMessagingEnabled) { return false; }
        if (permissionToRecordAccepted) {
          if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideText.getLayoutParams();
            // Each press resets the slide hint to its 30dp resting margin and full opacity, and
            // clears any old drag start.
            params.leftMargin = ScResourceUtils.dpToPx(30);
            slideText.setLayoutParams(params);
            ViewProxy.setAlpha(slideText, 1);
            startedDraggingX = -1;
            startRecord();
            // Stops parent views from taking over the gesture, so a sideways slide reaches this
            // listener instead of scrolling a container.
            audioImageView.getParent().requestDisallowInterceptTouchEvent(true);
            recordPanel.setVisibility(View.VISIBLE);
            textContainerLinearLayout.setVisibility(View.GONE);
          } else if (touchEvent.getAction() == MotionEvent.ACTION_UP || touchEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            startedDraggingX = -1;
            recordPanel.setVisibility(View.GONE);
            textContainerLinearLayout.setVisibility(View.VISIBLE);
            stopRecord(true);
          } else if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // getX is relative to the mic icon, so it goes negative once the finger moves left of
            // the icon. Beyond -distCanMove, for example -160dp, the recording stops without
            // sending.
            float x = touchEvent.getX();
            // sliding far enough to the left cancels the recording
            if (x < -distCanMove) {
              recordPanel.setVisibility(View.GONE);
              textContainerLinearLayout.setVisibility(View.VISIBLE);
              stopRecord(false);
            }
            // Converts to parent coordinates, so the drag distance can be compared with the slide
            // hint's position.
            x = x + ViewProxy.getX(audioImageView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideText.getLayoutParams();
            if (startedDraggingX != -1) {
              float dist = (x - startedDraggingX);
              params.leftMargin = ScResourceUtils.dpToPx(30) + (int) dist;
              slideText.setLayoutParams(params);
              // Fades the hint as the finger slides left. With distCanMove at 160dp, a 80dp slide
              // gives 1 + (-80/160) = 0.5; sliding right past the start is clamped to 1 and
              // sliding past the full distance to 0.
              float alpha = 1.0f + dist / distCanMove;
              if (alpha > 1) {
                alpha = 1;
              } else if (alpha < 0) {
                alpha = 0;
              }
              ViewProxy.setAlpha(slideText, alpha);
            }
            // The drag start is recorded only once the finger reaches within 30dp of the hint's
            // right edge, so the hint does not move until the finger catches up with it.
            // distCanMove is also kept within 0 to 160dp at that point.
            if (x <= ViewProxy.getX(slideText) + slideText.getWidth() + ScResourceUtils.dpToPx(30)) {
              if (startedDraggingX == -1) {
                startedDraggingX = x;
                if (distCanMove <= 0) {
                  distCanMove = ScResourceUtils.dpToPx(160);
                } else if (distCanMove > ScResourceUtils.dpToPx(160)) {
                  distCanMove = ScResourceUtils.dpToPx(160);
                }
              }
            }
            // Moving back right past the resting margin snaps the hint back, restores full opacity
            // and clears the drag start, so the next move starts a fresh drag.
            if (params.leftMargin > ScResourceUtils.dpToPx(30)) {
              params.leftMargin = ScResourceUtils.dpToPx(30);
              slideText.setLayoutParams(params);
              ViewProxy.setAlpha(slideText, 1);
              startedDraggingX = -1;
            }
          }
          view.onTouchEvent(touchEvent);
        } else {
          // Without the permission, touching asks for it and records nothing; the event is still
          // consumed.
          getRecordAudioPermission();
        }
        return true;
      }
    });
  }

  private void initChatWithLocalMessages() {
    // Loads cached messages for this dialog. If there are none, the spinner stays visible until
    // the server history arrives.
    ArrayList<QBChatMessage> chatMessagesFromDB = ScMessagingMessageUtils.getInstance().getMessagesFromDB(qbChatDialog.getDialogId());
    if (chatMessagesFromDB != null && chatMessagesFromDB.size() > 0) {
      setUpOrUpdateMessages(chatMessagesFromDB);
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void initChatWithServerMessages() {
    // Binds the dialog to the chat service and attaches the listeners before joining, so messages
    // that arrive during the join are not missed.
    qbChatDialog.initForChat(QBChatService.getInstance());
    registerMessagingListeners();
    // Group and public-group dialogs must join the room before sending is enabled; private dialogs
    // are enabled at once. Any other type closes the screen.
    switch (qbChatDialog.getType()) {
      case GROUP:
      case PUBLIC_GROUP:
        joinGroupChat();
        break;
      case PRIVATE:
        setMessagingEnabled(true);
        loadDialogUsers();
        break;
      default:
        finish();
        break;
    }
  }

  private void joinGroupChat() {
    DiscussionHistory history = new DiscussionHistory();
    // Joins with zero history stanzas so the room replays no past messages on join; history comes
    // from the paged request in loadChatHistory instead.
    history.setMaxStanzas(0);
    qbChatDialog.join(history, new QBEntityCallback<Void>() {
      @Override public void onSuccess(Void result, Bundle params) {
        // Callbacks can arrive after the activity stops, so all UI work is guarded by the
        // inherited isRunning flag.
        if (isRunning) {
          setMessagingEnabled(true);
          loadDialogUsers();
        }
      }
      @Override public void onError(QBResponseException e) {
        e.printStackTrace();
        if (isRunning) {
          ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
              rootView,
              getString(R.string.ERROR_LOGIN_CHAT),
              getString(R.string.ACTION_TRY_AGAIN),
              new View.OnClickListener() {
                // The retry action repeats only the join; its success then carries on to
                // loadDialogUsers as before.
                @Override public void onClick(View v) { joinGroupChat(); }
              },
              false
          );
          progressBar.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Fetches the dialog's users before any history, so the message items can be built with their
   * senders known. Success moves on to loadChatHistory; failure offers a retry of this step.
   */
  private void loadDialogUsers() {
    ScMessagingUserUtils.getInstance().getUsersFromDialog(
        qbChatDialog,
        new QBEntityCallback<ArrayList<ScUserModel>>() {
          @Override public void onSuccess(ArrayList<ScUserModel> scUserModels, Bundle bundle) {
            if (isRunning) {
              loadChatHistory();
            }
          }
          @Override public void onError(QBResponseException e) {
            if (isRunning) {
              ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                  rootView,
                  getString(R.string.ERROR_LOGIN_CHAT),
                  getString(R.string.ACTION_TRY_AGAIN),
                  new View.OnClickListener() {
                    @Override public void onClick(View v) { loadDialogUsers(); }
                  },
                  false
              );
              progressBar.setVisibility(View.GONE);
            }
          }
        });
  }

  /**
   * Loads one page of history at offset skipPagination. The first page, at offset 0, replaces the
   * list and is stored locally; later pages come from the top-endless scroll and are appended
   * through onLoadMoreComplete.
   */
  private void loadChatHistory() {
    ScMessagingMessageUtils.getInstance().getMessagesForDialogAsync(
        qbChatDialog,
        skipPagination,
        new QBEntityCallback<ArrayList<QBChatMessage>>() {
          @Override public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {
            tagRetryMap.put("loadChatHistory", 0);
            if (isRunning) {
              // The page is reversed before display, so the adapter receives it in the opposite
              // order to the one returned.
              Collections.reverse(messages);
              messages = ScMessagingMessageUtils.getInstance().setMessagesUrlsIfHasAttachment(messages);
              for (QBChatMessage message : messages) {
                // Sends a read receipt for every message whose reader list is missing or does not
                // contain the logged-in user.
                if (message.getReadIds() == null || !message.getReadIds().contains(ScConstants.getLoggedInUser().qb_id)) {
                  readMessage(message);
                }
              }
              if (skipPagination <= 0) {
                // Only the first page is written to the local store and marks the whole dialog as
                // read; older pages only reach the adapter.
                ScMessagingMessageUtils.getInstance().setMessagesToDialog(qbChatDialog.getDialogId(), messages);
                ScMessagingMessageUtils.getInstance().markAllMessagesAsReadForDialog(qbChatDialog.getDialogId());
                setUpOrUpdateMessages(messages);
              } else {
                appendMessages(messages);
              }
              progressBar.setVisibility(View.GONE);
              // The offset grows by 30 after every successful page, which makes onLoadMore fetch
              // the next page after the first load.
              skipPagination += 30;
            }
          }
          @Override public void onError(QBResponseException e) {
            if (isRunning) {
              int retryCount;
              // The retry count defaults to 0 when no earlier failure was recorded. Trace: the
              // counter starts at 0 and each failure increments it and posts LOGOUT, until it
              // exceeds BACKOFF_MAX_TRIES; after that a snackbar waits for the user to post
              // LOGOUT.
              if (tagRetryMap.get("loadChatHistory") == null) {
                retryCount = 0;
              } else {
                retryCount = tagRetryMap.get("loadChatHistory");
              }
              if (retryCount <= ScNetworkUtils.BACKOFF_MAX_TRIES) {
                tagRetryMap.put("loadChatHistory", ++retryCount);
                // Posting LOGOUT reaches this activity's own handler, which disables messaging.
                EventBus.getDefault().post(new ScMessagingEvent("LOGOUT"));
              } else {
                ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                    rootView,
                    getString(R.string.ERROR_LOGIN_CHAT),
                    getString(R.string.ACTION_TRY_AGAIN),
                    new View.OnClickListener() {
                      @Override public void onClick(View v) {
                        EventBus.getDefault().post(new ScMessagingEvent("LOGOUT"));
                      }
                    },
                    false
                );
              }
              progressBar.setVisibility(View.GONE);
              // Marks the progress item as errored and ends any pending load-more with no items,
              // so the endless scroller is not left waiting.
              loadingProgress.setLoadStatus(ScMessagingProgressItem.StatusEnum.ON_ERROR);
              if (chatAdapter != null) { chatAdapter.onLoadMoreComplete(null); }
            }
          }
        });
  }

  /**
   * Adds or replaces the item once the adapter exists. Before that, items are kept in
   * unShownMessages. Messages that cannot be converted are skipped.
   */
  private void addOrUpdateMessage(QBChatMessage message) {
    ScMessagingMessageItem messageItem = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(message);
    if (messageItem == null) { return; }
    if (chatAdapter != null) {
      chatAdapter.addOrUpdateItem(messageItem);
    } else {
      if (unShownMessages == null) { unShownMessages = new ArrayList<>(); }
      unShownMessages.add(messageItem);
    }
  }

  /**
   * Applies a read receipt: it finds the stored message, adds the reader's id once, saves the
   * message back, and refreshes its list item. A reader already in the list, an unknown message or
   * a missing adapter ends the call with no change.
   */
  private void updateMessage(String messageId, String dialogId, Integer userId) {
    if (chatAdapter == null) { return; }
    QBChatMessage existingMessage = ScMessagingMessageUtils.getInstance().findMessageByIdForDialog(dialogId, messageId);
    if (existingMessage == null) { return; }
    Collection<Integer> readerIds = existingMessage.getReadIds();
    if (readerIds == null) { readerIds = new ArrayList<>(); }
    if (readerIds.contains(userId)) { return; }
    readerIds.add(userId);
    existingMessage.setReadIds(readerIds);
    ScMessagingMessageUtils.getInstance().updateMessageOfDialog(dialogId, existingMessage);
    ScMessagingMessageItem messageItem = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(existingMessage);
    if (messageItem != null) { chatAdapter.addOrUpdateItem(messageItem); }
  }

  /**
   * Hands an older page to the adapter's load-more completion, which the top-endless setup shows
   * above the existing items.
   */
  private void appendMessages(ArrayList<QBChatMessage> messages) {
    ArrayList<ScMessagingMessageItem> messageItems = ScMessagingMessageUtils.getInstance().convertQBMessagesToSCMessages(messages);
    if (chatAdapter != null) { chatAdapter.onLoadMoreComplete(messageItems); }
  }

  private void setUpOrUpdateMessages(ArrayList<QBChatMessage> messages) {
    ArrayList<ScMessagingMessageItem> messageItems = ScMessagingMessageUtils.getInstance().convertQBMessagesToSCMessages(messages);
    // Locally stored unsent messages are appended after the loaded ones, so they sit at the bottom
    // of the list.
    ArrayList<QBChatMessage> unsentMessages = ScMessagingMessageUtils.getInstance().getUnsentMessagesFromDB(qbChatDialog.getDialogId());
    if (unsentMessages != null && !unsentMessages.isEmpty()) {
      for (QBChatMessage unsentMessage : unsentMessages) {
        ScMessagingMessageItem unsentMessageItem = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(unsentMessage);
        if (unsentMessageItem != null) { messageItems.add(unsentMessageItem); }
      }
    }
    if (chatAdapter == null) {
      // The first call builds the adapter. The layout stacks from the end, so the list opens at
      // the newest items at the bottom, and endless loading is set at the top.
      chatAdapter = new ScChatAdapter(context, messageItems);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setStackFromEnd(true);
      layoutManager.setReverseLayout(false);
      chatRecyclerView.setLayoutManager(layoutManager);
      chatRecyclerView.setAdapter(chatAdapter);
      chatAdapter.setEndlessScrollListener(this, loadingProgress).setTopEndless(true);
      // Adds the buffered items that are not already in the list, compared with the items' own
      // equals, so a message delivered both live and in history is not shown twice.
      if (unShownMessages != null && !unShownMessages.isEmpty()) {
        List<ScMessagingMessageItem> existingMessageItems = chatAdapter.getCurrentItems();
        for (ScMessagingMessageItem unShownMessage : unShownMessages) {
          if (!existingMessageItems.contains(unShownMessage)) {
            chatAdapter.addOrUpdateItem(unShownMessage);
          }
        }
      }
    } else {
      // Later calls, for example when the server history replaces the cached list, swap the whole
      // data set and scroll to the bottom.
      chatAdapter.updateDataSet(messageItems, false);
      chatAdapter.scrollToBottom();
    }
  }

  @Override public void onLoadMore(int lastPosition, int currentPage) {
    // An offset of 30 or more means at least one page has loaded, so the next page is requested. A
    // smaller offset marks the end and closes the load-more with no items.
    if (skipPagination >= 30) {
      loadingProgress.setLoadStatus(ScMessagingProgressItem.StatusEnum.MORE_TO_LOAD);
      loadChatHistory();
    } else {
      loadingProgress.setLoadStatus(ScMessagingProgressItem.StatusEnum.NO_MORE_LOAD);
      if (chatAdapter != null) { chatAdapter.onLoadMoreComplete(null); }
    }
  }

  @Override public void noMoreLoad(int newItemsSize) { }

  /**
   * Sends a read receipt for one message. A chat error or lost connection is only logged, so
   * unread marking never stops history loading.
   */
  private void readMessage(QBChatMessage message) {
    try {
      qbChatDialog.readMessage(message);
    } catch (XMPPException | SmackException.NotConnectedException e) {
      Log.w(TAG,  e);
    }
  }

  /**
   * Read receipts from other users go through updateMessage; delivery receipts are ignored.
   */
  QBMessageStatusListener messageStatusListener = new QBMessageStatusListener() {
    @Override public void processMessageRead(String messageId, String dialogId, Integer userId) {
      updateMessage(messageId, dialogId, userId);
    }
    @Override public void processMessageDelivered(String messageId, String dialogId, Integer userId) {
    }
  };

  /**
   * Handles incoming live messages for this dialog. The sender and, after a receipt is sent, the
   * local user are added to the reader ids, attachment URLs are filled in, and the message is
   * added or buffered.
   */
  QbChatDialogMessageListenerImp chatMessageListener = new QbChatDialogMessageListenerImp() {
    @Override public void processMessage(final String dialogId, final QBChatMessage chatMessage, Integer senderId) {
      if (!chatMessage.getDialogId().equals(qbChatDialog.getDialogId())) { return; }
      Collection<Integer> readIds = chatMessage.getReadIds();
      if (readIds == null) { readIds = new ArrayList<>(); }
      // The sender always counts as having read their own message.
      if (!readIds.contains(chatMessage.getSenderId())) { readIds.add(chatMessage.getSenderId()); }
      if (!readIds.contains(ScConstants.getLoggedInUser().qb_id)) {
        readMessage(chatMessage);
        readIds.add(ScConstants.getLoggedInUser().qb_id);
      }
      chatMessage.setReadIds(readIds);
      QBChatMessage processedMessage = ScMessagingMessageUtils.getInstance().setMessageUrlIfHasAttachment(chatMessage);
      addOrUpdateMessage(processedMessage);
    }
  };
  
  /**
   * Both listeners must be removed in unregisterMessagingListeners with the same instances, which
   * is why they are held in fields.
   */
  private void registerMessagingListeners() {
    ScMessagingUtils.getInstance().addMessageStatusesListener(messageStatusListener);
    qbChatDialog.addMessageListener(chatMessageListener);
  }

  private void unregisterMessagingListeners() {
    ScMessagingUtils.getInstance().removeMessageStatusesListener(messageStatusListener);
    qbChatDialog.removeMessageListrener(chatMessageListener);
  }

  /**
   * Runs every second on the timer thread while recording. It formats the elapsed time as mm:ss
   * and posts the text to the UI thread. For example, 75,300 ms gives 1 minute and 75 - 60 = 15
   * seconds, so "01:15".
   */
  private class MyTimerTask extends TimerTask {
    @Override public void run() {
      // The elapsed time is also stored in timeInMilliseconds, which stopRecord sends as the
      // duration.
      timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
      long time = timeInMilliseconds;
      final String hms = String.format(
        "%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(time) -
        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
        TimeUnit.MILLISECONDS.toSeconds(time) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
      );
      long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -
                     TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
      System.out.println(seconds + " hms " + hms);
      runOnUiThread(new Runnable() {
        @Override public void run() {
          try {
            // The null check and catch keep a tick that runs after teardown from failing while it
            // updates the view.
            if (recordTimeText != null) {
              recordTimeText.setText(hms);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  private void startRecord() {
    ScMediaManager.vibrate(context);
    // The timer's first tick comes after one second, so the displayed time stays at "00:00" for
    // any hold shorter than that.
    startTime = SystemClock.uptimeMillis();
    timer = new Timer();
    MyTimerTask myTimerTask = new MyTimerTask();
    timer.schedule(myTimerTask, 1000, 1000);
    File audioFile = new File(mFileName);
    if (audioFile.exists()) { audioFile.delete(); }
    mRecorder = new MediaRecorder();
    // MediaRecorder needs this order: audio source, then output format, then output file and
    // encoder settings, then prepare, then start.
    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    mRecorder.setOutputFile(mFileName);
    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    mRecorder.setAudioEncodingBitRate(96000);
    mRecorder.setAudioSamplingRate(44100);
    try {
      mRecorder.prepare();
    } catch (IOException e) {
      Log.e(TAG, "prepare() failed");
      mRecorder.release();
      mRecorder = null;
      return;
    }
    mRecorder.start();
  }

  /**
   * Stops and frees the recorder and timer, then sends the file as an audio message only when send
   * is true and stop succeeded. The duration goes in seconds, for example 4,500 ms becomes 4.5.
   */
  private void stopRecord(boolean send) {
    boolean success = false;
    if (mRecorder != null) {
      try {
        mRecorder.stop();
        success = true;
      } catch (RuntimeException e) {
        File audioFile = new File(mFileName);
        if (audioFile.exists()) { audioFile.delete(); }
        e.printStackTrace();
      } finally {
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
      }
    }
    if (timer != null) {
      timer.cancel();
    }
    // A time still at "00:00" means no tick happened, so the hold lasted under a second or this is
    // a repeat call. A cancelled slide followed by the finger lifting calls stop twice, and the
    // second call returns here without sending.
    if (recordTimeText.getText().toString().equals("00:00")) { return; }
    recordTimeText.setText("00:00");
    if (send && success) {
      ScMediaManager.vibrate(context);
      File audioFile = new File(mFileName);
      ScMessagingMessageUtils.sendAudioMessage(
          context,
          qbChatDialog.getDialogId(),
          audioFile,
          timeInMilliseconds / (float) 1000
      );
    }
  }

  //==============================================================================================
  // MEDIA SELECT
  //==============================================================================================

  @Override public void onSelected(ScMediaSelectEnum selectedType) {
    // Each media choice from the chooser sheet goes to the matching inherited helper.
    switch (selectedType) {
      case CAPTURE_IMAGE:
        getImageFromCamera();
        break;
      case CAPTURE_VIDEO:
        getVideoFromCamera();
        break;
      case PICK_IMAGE:
        getImageFromLibrary();
        break;
      case PICK_VIDEO:
        getVideoFromLibrary();
        break;
      case DOCUMENT:
        getDocument();
        break;
      case LOCATION:
        getLocation();
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results are handled; cancelled pickers are ignored.
    if(resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case ScConstants.REQUEST_IMAGE_CAPTURE: { // image from camera
          // A camera photo comes from the inherited photoFile and is prepared, then queued in the
          // preview strip; it is sent only when send is tapped.
          attachmentPreviewAdapter.add(ScMediaManager.preparePhoto(photoFile));
          break;
        }
        case ScConstants.REQUEST_IMAGE_GALLERY: { // image from library
          try {
            Uri selectedImageUri = data.getData();
            String selectedImagePath = ScPathUtils.getPath(context, selectedImageUri);
            File photoFile = new File(selectedImagePath);
            // Gallery images are resolved to a file path, prepared, and queued for preview like
            // camera photos. Any failure along the way shows a generic error toast.
            photoFile = ScMediaManager.prepareGalleryPhoto(context, photoFile);
            attachmentPreviewAdapter.add(photoFile);
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
          }
          break;
        }
        case ScConstants.REQUEST_VIDEO_GALLERY: { // video from library
          try {
            Uri selectedVideoUri = data.getData();
            String selectedVideoPath = ScPathUtils.getPath(context, selectedVideoUri);
            File file = new File(selectedVideoPath);
            String mimeType = ScFileUtils.getMimeTypeFromFile(file);
            // Gallery videos must be of a video MIME type, at most 20 seconds long and at most
            // MAX_VIDEO_SIZE bytes, and are then sent at once. The duration string is in
            // milliseconds: "18500" becomes 18.5 seconds and passes.
            if (ScFileUtils.isMimeTypeVideo(mimeType)) {
              String duration = ScFileUtils.getDurationFromFile(context, file);
              float durationFloat = Float.parseFloat(duration) / (float) 1000;
              if (durationFloat <= 20.0F) {
                String fileSize = ScFileUtils.getSizeFromFile(file);
                if (Long.parseLong(fileSize) <= ScMessagingMessageUtils.MAX_VIDEO_SIZE) {
                  ScMessagingMessageUtils.sendVideoMessage(
                      context,
                      qbChatDialog.getDialogId(),
                      file,
                      durationFloat
                  );
                } else {
                  String fileSizeString = ScFileUtils.getReadableFileSize(ScMessagingMessageUtils.MAX_VIDEO_SIZE);
                  String errorString = getString(R.string.ERROR_FILE_SIZE_EXCEEDED).replace("{{fileSize}}", fileSizeString);
                  Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
              } else {
                String textDuration = Long.toString(20L);
                String errorString = getString(R.string.ERROR_DURATION_EXCEEDED).replace("{{seconds}}", textDuration);
                Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(context, getString(R.string.ERROR_FILE_NOT_SUPPORTED), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
          }
          break;
        }
        case ScConstants.REQUEST_VIDEO_CAPTURE: { // video from camera
          try {
            // Camera videos arrive as a data URI whose path is used directly as the file, and then
            // go through the same type, duration and size checks as gallery videos.
            Uri selectedVideoUri = Uri.parse(data.getDataString());
            File file = new File(selectedVideoUri.getPath());
            String mimeType = ScFileUtils.getMimeTypeFromFile(file);
            if (ScFileUtils.isMimeTypeVideo(mimeType)) {
              String duration = ScFileUtils.getDurationFromFile(context, file);
              float durationFloat = Float.parseFloat(duration) / (float) 1000;
              if (durationFloat <= 20.0F) {
                String fileSize = ScFileUtils.getSizeFromFile(file);
                if (Long.parseLong(fileSize) <= ScMessagingMessageUtils.MAX_VIDEO_SIZE) {
                  ScMessagingMessageUtils.sendVideoMessage(
                      context,
                      qbChatDialog.getDialogId(),
                      file,
                      durationFloat
                  );
                } else {
                  String fileSizeString = ScFileUtils.getReadableFileSize(ScMessagingMessageUtils.MAX_VIDEO_SIZE);
                  String errorString = getString(R.string.ERROR_FILE_SIZE_EXCEEDED).replace("{{fileSize}}", fileSizeString);
                  Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
              } else {
                String textDuration = Long.toString(20L);
                String errorString = getString(R.string.ERROR_DURATION_EXCEEDED).replace("{{seconds}}", textDuration);
                Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(context, getString(R.string.ERROR_FILE_NOT_SUPPORTED), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
          }
          break;
        }
        case ScConstants.REQUEST_DOCUMENT: { // document
          try {
            Uri selectedDocumentUri = data.getData();
            String selectedDocumentPath = ScPathUtils.getPath(context, selectedDocumentUri);
            File file = new File(selectedDocumentPath);
            String mimeType = ScFileUtils.getMimeTypeFromFile(file);
            // Documents must be of a document MIME type and at most MAX_DOCUMENT_SIZE bytes. They
            // are sent only after the user confirms the prompt; cancelling does nothing.
            if (ScFileUtils.isMimeTypeDocument(mimeType)) {
              String fileSize = ScFileUtils.getSizeFromFile(file);
              if (Long.parseLong(fileSize) <= ScMessagingMessageUtils.MAX_DOCUMENT_SIZE) {
                ScPromptUtils.showSimpleOkCancelDialog(
                    context,
                    getString(R.string.COMMON_CHOOSE_DOCUMENT),
                    getString(R.string.CHAT_SEND_DOCUMENT_PROMPT),
                    new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        ScMessagingMessageUtils.sendDocumentMessage(
                            context,
                            qbChatDialog.getDialogId(),
                            file
                        );
                      }
                    },
                    null
                );
              } else {
                String fileSizeString = ScFileUtils.getReadableFileSize(ScMessagingMessageUtils.MAX_DOCUMENT_SIZE);
                String errorString = getString(R.string.ERROR_FILE_SIZE_EXCEEDED).replace("{{fileSize}}", fileSizeString);
                Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(context, getString(R.string.ERROR_FILE_NOT_SUPPORTED), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
          }
          break;
        }
        case ScConstants.REQUEST_LOCATION: { // location
          // Missing coordinate extras default to 0.0, and the location is sent at once without
          // confirmation.
          Double latitude = data.getDoubleExtra("EXTRA_LOCATION_LATITUDE", 0.0);
          Double longitude = data.getDoubleExtra("EXTRA_LOCATION_LONGITUDE", 0.0);
          ScMessagingMessageUtils.sendLocationMessage(
              context,
              qbChatDialog.getDialogId(),
              new ScLatLngModel(latitude, longitude)
          );
          break;
        }
      }
    }
  }
}
