/*
 * Shows a chat's invite secret and lets the user copy it to the clipboard or ask the server for a
 * new one. onCreate first decides which QBChatDialog to show. On a fresh start it takes the dialog
 * id from ScDataHolder and saves it in an ScDataFragment kept under a fixed tag. When the activity
 * is recreated, it reads the id back from that fragment, and onDestroy writes it again. setUpData
 * reads the secret from the dialog's custom data. A confirmed reset stores the new secret in the
 * same custom data, registers the dialog again with ScMessagingDialogUtils and updates the text
 * view.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsInvitesResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScDialogInviteActivity extends ScBaseActivity {

    /**
     * Resolved from the saved id in onCreate; setUpData, onDestroy and the reset flow all
     * dereference it.
     */
    private QBChatDialog qbChatDialog;
    /**
     * Created once in onCreate, shown when a reset starts and dismissed on either success or
     * error.
     */
    private AlertDialog progressDialog;
    private ScDataFragment dataFragment;
    private Context context;

    @BindView(R.id.activity_sc_dialog_invite_root)
    View rootView;

    @BindView(R.id.activity_sc_dialog_invite_toolbar)
    Toolbar toolbar;

    @BindView(R.id.activity_sc_dialog_invite_tv_secret)
    TextView secretTextView;

    /**
     * Stays null when the dialog has no custom data; a successful reset overwrites it, and the
     * copy button always copies its current value.
     */
    private String chatSecret;
    private String chatJobName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_dialog_invite);
        // Must follow setContentView so the bound ids can be found; the toolbar and text view are
        // used later in onCreate.
        ButterKnife.bind(this);
        context = this;
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // setup data fragment
        FragmentManager fm = this.getSupportFragmentManager();
        // Only an earlier instance of this activity can have added a fragment with this tag to the
        // FragmentManager, so a non-null result means the activity is being recreated.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        String qbDialogId;
        if (dataFragment == null) {
            // First-start path: the id is taken from the shared ScDataHolder and saved on the
            // fragment, so a recreated instance reads it from the fragment instead.
            dataFragment = new ScDataFragment();
            // clearing old saved data
            dataFragment.clearDatabase();
            // The id is set directly on the fragment object, so it does not depend on when this
            // asynchronous commit runs.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            qbDialogId = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(qbDialogId);
        } else {
            // fetch saved status
            qbDialogId = dataFragment.getSavedStatus();
        }

        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(qbDialogId);

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.CHAT_SHARE_CHAT_SECRET));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the home arrow, whose clicks reach onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the id of the dialog currently shown, so the next instance reading getSavedStatus
        // reopens the same chat.
        dataFragment.setSavedStatus(qbChatDialog.getDialogId());
    }

    private void setUpData() {
        // Secrets live under the "data[chat_secret]" key; with no custom data, chatSecret stays
        // null and the text view shows empty text.
        QBDialogCustomData dialogCustomData = qbChatDialog.getCustomData();
        if (dialogCustomData != null) {
            chatSecret = dialogCustomData.getString("data[chat_secret]");
            chatJobName = dialogCustomData.getString("data[job_name]");
        }

        secretTextView.setText(chatSecret);
    }

    @OnClick(R.id.activity_sc_dialog_invite_btn_copy)
    public void onCopyClick() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.COPY_TEXT), chatSecret);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, getString(R.string.COPY_TEXT_SUCCESS), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.activity_sc_dialog_invite_btn_reset)
    public void onResetClick() {
        // Nothing is sent until the user presses the confirm button in this prompt.
        ScPromptUtils.showCustomButtonDialog(context, getString(R.string.RESET_CHAT_SECRET_TITLE), getString(R.string.RESET_CHAT_SECRET_DESC), getString(R.string.COMMON_CONFIRM_BUTTON), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                progressDialog.show();

                // The request body is a fresh, empty model; the chat is identified only by the
                // dialog id passed alongside it.
                ScChatsRequestModel reqModel = new ScChatsRequestModel();
                ScChatsAPI api = ScRetrofitClient.getClient().create(ScChatsAPI.class);

                // The call runs on the io scheduler, and callbacks come back on the main thread
                // because they touch views. Adding it to compositeDisposable from ScBaseActivity
                // ties the subscription to that container.
                compositeDisposable.add(api.scChatsRefreshInviteCode(qbChatDialog.getDialogId(), reqModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScChatsInvitesResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScChatsInvitesResponseModel responseData) {
                            // data processing
                            chatSecret = responseData.invite.secret;
                            QBDialogCustomData qbDialogCustomData = qbChatDialog.getCustomData();
                            if (qbDialogCustomData == null) {
                                qbDialogCustomData = new QBDialogCustomData();
                            }
                            qbDialogCustomData.putString("data[chat_secret]", chatSecret);
                            qbChatDialog.setCustomData(qbDialogCustomData);
                            ScMessagingDialogUtils.getInstance().addDialog(qbChatDialog);
                            secretTextView.setText(chatSecret);

                            progressDialog.dismiss();
                            // Uses the application context for the toast rather than the activity.
                            Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.DONE), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void scOnError(Throwable e) {
                            progressDialog.dismiss();
                        }
                }));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity, but the call still falls through to super and
        // returns its result.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
