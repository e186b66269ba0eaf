/*
 * Shows the files shared in one chat dialog, grouped under image, video, document and audio
 * headers, with a toolbar spinner that filters them by sender. onCreate resolves the dialog id
 * from a fragment kept in the fragment manager (or from ScDataHolder the first time), loads the
 * QBChatDialog, and setUpLayout fills the spinner and starts the first load. setUpData sends four
 * file-list requests, one per type, and zips their replies; doOnSuccess turns each reply into an
 * expanded header item with file sub-items and either creates the adapter or swaps its data.
 * Messaging events for this dialog refresh a single file item or rebuild the spinner.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quickblox.chat.model.QBChatDialog;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderExpandableItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingFileItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestAltModel;
import org.ralretor.volngo.dev.Models.ScChatsFilesOrSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScDialogFilesResponsesModel;
import org.ralretor.volngo.dev.Models.ScFileModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScDialogFilesActivity extends ScBaseActivity {
  private Context context;
  @BindView(R.id.activity_sc_dialog_files_root)
  View rootView;
  @BindView(R.id.activity_sc_dialog_files_toolbar)
  Toolbar toolbar;
  @BindView(R.id.activity_sc_dialog_files_s_filters)
  Spinner spinner;
  private ArrayAdapter<String> spinnerArrayAdapter;
  @BindView(R.id.activity_sc_dialog_files_rv)
  RecyclerView recyclerView;
  @BindView(R.id.sc_progress)
  LinearLayout progressLinearLayout;
  private QBChatDialog qbChatDialog;
  /**
   * Spinner keys in display order: position i in the spinner maps to keys.get(i), and position 0
   * is always the "All" entry.
   */
  private ArrayList<Integer> keys;
  private ScDataFragment dataFragment;
  /**
   * Set only by a touch on the spinner, so selection callbacks caused by setting or refilling the
   * adapter do not trigger a reload.
   */
  private boolean isUserSelectedSpinnerItem;
  /**
   * Sender filter passed to every file request: the chosen user's login, or null when "All" is
   * selected.
   */
  private Integer selectedUser;
  /**
   * Blocking dialog shown only for reloads (isUpdate true); the first load uses
   * progressLinearLayout instead.
   */
  private AlertDialog progressDialog;
  private ScProgressItem progressItem;
  private ScFlexibleAdapter adapter;
  /**
   * Key of the "All" spinner entry; onItemSelected treats a key of 0 as this entry.
   */
  private final int DIALOG_ALL = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sc_dialog_files);

    ButterKnife.bind(this);
    context = this;

    progressDialog = ScPromptUtils.getProgressDialog(context);
    progressItem = new ScProgressItem();

    FragmentManager fragmentManager = getSupportFragmentManager();

    // If the fragment manager still holds a fragment under this tag, the dialog id is read from
    // it, where onDestroy stored it.
    dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

    String dialogId;

    // No fragment yet: create and register one, take the dialog id from ScDataHolder's holder
    // status and save it into the fragment for later recreations.
    if (dataFragment == null) {
      dataFragment = new ScDataFragment();

      dataFragment.clearDatabase();

      fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

      dialogId = ScDataHolder.getInstance().getHolderStatus();
      dataFragment.setSavedStatus(dialogId);
    } else {
      dialogId = dataFragment.getSavedStatus();
    }

    // Every later step reads qbChatDialog for its id and occupants, so it must be resolved before
    // setUpLayout runs.
    qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogId);

    // Set the toolbar.
    setSupportActionBar(toolbar);
    setTitle("");

    // Enable the Up navigation button.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setUpLayout();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The media player is set up in onStart and destroyed in onStop, so it exists only while the
    // activity is visible.
    ScMediaManager.getInstance().setUpMediaPlayer();
  }

  @Override
  protected void onStop() {
    super.onStop();

    ScMediaManager.getInstance().destroyMediaPlayer();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Save the dialog id so it can be restored when the activity is recreated.
    dataFragment.setSavedStatus(qbChatDialog.getDialogId());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessagingEvent(ScMessagingEvent event) {
    // Event types are matched as strings; any other type is ignored.
    switch (event.getType()) {
      case "TYPE_MESSAGE_UPDATED":
        // Before the first successful load the adapter is null and item updates are skipped; the
        // event's id must match this dialog's id, compared null-safely.
        if (adapter != null && StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) {
          adapter.doOnFileItemUpdate(event.getMessageId());
        }
        break;
      case "TYPE_DIALOG_UPDATED":
        if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn() && StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) {
          // Reloads the dialog so changed occupants reach the spinner; the file list itself is not
          // refetched and selectedUser keeps its value.
          qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(event.getId());

          setUpSpinner();
        }
        break;
    }
  }

  /**
   * Set the layout */
  private void setUpLayout() {
    setUpSpinner();

    // Returning false lets the spinner still handle the touch normally; the flag only marks the
    // next selection as user-made.
    spinner.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        isUserSelectedSpinnerItem = true;

        return false;
      }
    });

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Non-touch selections, such as the initial one after setAdapter, fall through here
        // without reloading.
        if (isUserSelectedSpinnerItem) {
          // Valid because keys and the spinner's values come from the same LinkedHashMap in the
          // same order.
          Integer selectedId = keys.get(position);

          if (selectedId == 0) {
            // Selected All.
            selectedUser = null;
          } else {
            // A user is selected.
            ScUserModel scUserModel = ScMessagingUserUtils.getInstance().getUserById(selectedId);
            // The filter keeps the user's login, not the occupant id, and that login is what the
            // requests receive.
            selectedUser = scUserModel.login;
          }

          setUpData(true);

          // Reset so that a following programmatic selection is ignored again.
          isUserSelectedSpinnerItem = false;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // First load passes false: no progress dialog, and progressLinearLayout stays visible until
    // the zipped reply or error hides it.
    setUpData(false);
  }

  /**
   * Set the toolbar spinner */
  private void setUpSpinner() {
    // Companion values.
    LinkedHashMap<Integer, String> companionsMap = new LinkedHashMap<>();
    // Add the "All" option.
    companionsMap.put(DIALOG_ALL, getString(R.string.ALL));

    // Get the results for companions ids.
    for (Integer occupantId : qbChatDialog.getOccupants()) {
      // Occupants with no known user model are left out, so they get no spinner entry; for
      // occupants 12 and 34 with 34 unknown, keys become [0, 12] and the spinner shows "All" and
      // user 12's name.
      ScUserModel scUserModel = ScMessagingUserUtils.getInstance().getUserById(occupantId);
      if (scUserModel != null) {
        companionsMap.put(occupantId, scUserModel.full_name);
      }
    }

    // Copying keys and values from the same map keeps their indexes aligned with spinner
    // positions.
    keys = new ArrayList<>(companionsMap.keySet());
    ArrayList<String> values = new ArrayList<>(companionsMap.values());

    // The first call creates and attaches the adapter; later calls from dialog updates refill it
    // in place, and ArrayAdapter's clear and addAll notify the spinner.
    if (spinnerArrayAdapter == null) {
      spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.widget_spinner_item_toolbar, values);
      spinnerArrayAdapter.setDropDownViewResource(R.layout.widget_spinner_dropdown_item);
      spinner.setAdapter(spinnerArrayAdapter);
    } else {
      spinnerArrayAdapter.clear();
      spinnerArrayAdapter.addAll(values);
    }
  }

  /**
   * Set the data  */
  private void setUpData(final boolean isUpdate) {
    // Only reloads show the dialog; it is dismissed in the success and error callbacks when
    // isUpdate is true.
    if (isUpdate) progressDialog.show();

    ScChatsRequestAltModel scChatsRequestModelImages = new ScChatsRequestAltModel();
    // Each of the four requests differs only in the type set on its model; all pass the current
    // selectedUser.
    scChatsRequestModelImages.setListFiles(null, selectedUser, null);
    scChatsRequestModelImages.setType("image");

    // Network work runs on the io scheduler and results are delivered on the main thread, since
    // the callbacks touch views.
    Single<ScChatsFilesOrSearchResponseModel> scChatsSingleImages = ScRetrofitClient.getClient()
        .create(ScChatsAPI.class)
        .scChatsListFiles(qbChatDialog.getDialogId(), Integer.toString(1), "1000", scChatsRequestModelImages)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    ScChatsRequestAltModel scChatsRequestModelVideos = new ScChatsRequestAltModel();
    scChatsRequestModelVideos.setListFiles(null, selectedUser, null);
    scChatsRequestModelVideos.setType("video");

    Single<ScChatsFilesOrSearchResponseModel> scChatsSingleVideos = ScRetrofitClient.getClient()
        .create(ScChatsAPI.class)
        .scChatsListFiles(qbChatDialog.getDialogId(), Integer.toString(1), "1000", scChatsRequestModelVideos)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    ScChatsRequestAltModel scChatsRequestModelDocuments = new ScChatsRequestAltModel();
    scChatsRequestModelDocuments.setListFiles(null, selectedUser, null);
    scChatsRequestModelDocuments.setType("doc");

    Single<ScChatsFilesOrSearchResponseModel> scChatsSingleDocuments = ScRetrofitClient.getClient()
        .create(ScChatsAPI.class)
        .scChatsListFiles(qbChatDialog.getDialogId(), Integer.toString(1), "1000", scChatsRequestModelDocuments)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    ScChatsRequestAltModel scChatsRequestModelAudios = new ScChatsRequestAltModel();
    scChatsRequestModelAudios.setListFiles(null, selectedUser, null);
    scChatsRequestModelAudios.setType("audio");

    Single<ScChatsFilesOrSearchResponseModel> scChatsSingleAudios = ScRetrofitClient.getClient()
        .create(ScChatsAPI.class)
        .scChatsListFiles(qbChatDialog.getDialogId(), Integer.toString(1), "1000", scChatsRequestModelAudios)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    // zip subscribes to all four requests at once and emits only after each succeeds; if any one
    // fails, the combined Single fails and no partial list is shown.
    Single<ScDialogFilesResponsesModel> scFilesSingle = Single.zip(scChatsSingleImages, scChatsSingleVideos, scChatsSingleDocuments, scChatsSingleAudios,
        new Function4<ScChatsFilesOrSearchResponseModel, ScChatsFilesOrSearchResponseModel, ScChatsFilesOrSearchResponseModel, ScChatsFilesOrSearchResponseModel, ScDialogFilesResponsesModel>() {
      @Override
      public ScDialogFilesResponsesModel apply(ScChatsFilesOrSearchResponseModel scChatsResponseModelImages, ScChatsFilesOrSearchResponseModel scChatsResponseModelVideos, ScChatsFilesOrSearchResponseModel scChatsResponseModelDocuments, ScChatsFilesOrSearchResponseModel scChatsResponseModelAudios) throws Exception {
        return new ScDialogFilesResponsesModel(scChatsResponseModelImages, scChatsResponseModelVideos, scChatsResponseModelDocuments,
            scChatsResponseModelAudios);
      }
    });

    // Kept in the inherited compositeDisposable, with ScErrorFeedbackEnum.CUSTOM selecting the
    // scOnCustomError path for error feedback.
    compositeDisposable.add(scFilesSingle.subscribeWith(new ScDisposableSingleObserver<ScDialogFilesResponsesModel>(context, ScErrorFeedbackEnum.CUSTOM) {
      @Override
      public void scOnSuccess(ScDialogFilesResponsesModel scDialogFilesResponsesModel) {
        if (isUpdate) progressDialog.dismiss();

        // The inline progress view is hidden on both success and error, so it is only visible
        // during the first load.
        progressLinearLayout.setVisibility(View.GONE);

        doOnSuccess(scDialogFilesResponsesModel.imageResponse, scDialogFilesResponsesModel.videoResponse,
            scDialogFilesResponsesModel.documentResponse, scDialogFilesResponsesModel.audioResponse);
      }

      @Override
      public void scOnError(Throwable errorResultInfo) {
        if (isUpdate) progressDialog.dismiss();

        progressLinearLayout.setVisibility(View.GONE);

        // Marks the progress item as failed and, if an adapter already exists, ends its load-more
        // state.
        progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);

        if (adapter != null) adapter.onLoadMoreComplete(null);
      }

      @Override
      public void scOnCustomError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
          ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Retrying reloads with isUpdate true, using whatever sender filter is selected at
              // that moment.
              setUpData(true);
            }
          }, false);
        }
      }
    }));
  }

  private void doOnSuccess(ScChatsFilesOrSearchResponseModel scChatsResponseModelImages, ScChatsFilesOrSearchResponseModel scChatsResponseModelVideos, ScChatsFilesOrSearchResponseModel scChatsResponseModelDocuments, ScChatsFilesOrSearchResponseModel scChatsResponseModelAudios) {
    recyclerView.setVisibility(View.VISIBLE);

    // The list always has four headers in the fixed order images, videos, documents, audios, even
    // when a type has no files.
    ArrayList<AbstractFlexibleItem> list = new ArrayList<>();
    list.add(processFileItems(getString(R.string.COMMON_IMAGES), scChatsResponseModelImages.data));
    list.add(processFileItems(getString(R.string.COMMON_VIDEOS), scChatsResponseModelVideos.data));
    list.add(processFileItems(getString(R.string.COMMON_DOCUMENTS), scChatsResponseModelDocuments.data));
    list.add(processFileItems(getString(R.string.COMMON_AUDIOS), scChatsResponseModelAudios.data));

    // The first success sets the layout manager, attaches the adapter and expands headers; later
    // successes from filter changes or retries replace the data set on the same adapter.
    if (adapter == null) {
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
      recyclerView.setLayoutManager(linearLayoutManager);

      adapter = new ScFlexibleAdapter(list);

      recyclerView.setAdapter(adapter);

      adapter.expandItemsAtStartUp();
    } else {
      adapter.updateDataSet(list);
    }
  }

  private AbstractFlexibleItem processFileItems(String header, ArrayList<ScFileModel> list) {
    ScHeaderExpandableItem headerExpandableItem = new ScHeaderExpandableItem(header);
    // Each header starts expanded so its files are visible; an empty file list yields a header
    // with no sub-items.
    headerExpandableItem.setExpanded(true);

    for (ScFileModel scFileModel : list) {
      headerExpandableItem.addSubItem(new ScMessagingFileItem(scFileModel));
    }

    return headerExpandableItem;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Up finishes this activity instead of navigating to a declared parent, and the item is still
    // passed on to super.
    if (menuItem.getItemId() == android.R.id.home) {
      closeActivity();
    }

    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Close the activity */
  private void closeActivity() {
    finish();
  }
}
