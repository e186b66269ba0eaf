/*
 * Lets the user choose people to add to an existing chat dialog and sends them to the server. Text
 * typed into the chip field is debounced and sent as a search scoped to the dialog. Results are
 * shown in the list as a contacts section and an others section, and tapping a row that is not
 * already invited turns that user into a chip. The add menu action collects each chip's QuickBlox
 * id or email, posts it, broadcasts a dialog update event and closes the screen. The dialog id is
 * kept in a retained data fragment so it survives recreation, and the text pipeline and the search
 * callbacks share the isCleared and searchQuery fields.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;
import com.hootsuite.nachos.chip.ChipInfo;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.quickblox.chat.model.QBChatDialog;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingUserItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestAltModel;
import org.ralretor.volngo.dev.Models.ScChatsFilesOrSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

/**
 * <h1>ScDialogAddParticipantActivity</h1>
 *     <p>
 *         A custom {@link ScBaseActivity} used by the user to
 *         add a dialog participant. This is performed by importing
 *         the user from the contact list via the
 *         {@link ScFlexibleAdapter} or simply adding them through
 *         an email address.
 *     </p>
 */
public class ScDialogAddParticipantActivity extends ScBaseActivity {

    private Context context;
    private QBChatDialog qbChatDialog;
    /**
     * The last term produced by the text pipeline. An empty value here tells the next non-empty
     * term to drop results left over from the previous search.
     */
    private String searchQuery;
    /**
     * Looked up by tag when the activity is recreated, so that the dialog id outlives a single
     * activity instance.
     */
    private ScDataFragment dataFragment;
    private AlertDialog progressDialog;
    /**
     * True while the search field has no term. Search callbacks check it so that a response
     * arriving after the field was emptied neither refills the list nor touches the spinner.
     */
    private boolean isCleared;
    /**
     * Created on the first successful search and reused after that through updateDataSet.
     */
    private ScFlexibleAdapter adapter;

    @BindView(R.id.activity_sc_dialog_add_participant_toolbar)
    Toolbar addParticipantToolbar;
    @BindView(R.id.activity_sc_dialog_add_participant_ntv_search)
    NachoTextView searchTextView;
    @BindView(R.id.activity_sc_dialog_add_participant_rv)
    RecyclerView recyclerView;
    @BindView(R.id.activity_sc_dialog_add_participant_pb_search)
    ProgressBar searchProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_dialog_add_participant);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_dialog_add_participant_root);
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // On the first creation no fragment exists yet, so the dialog id is taken from
        // ScDataHolder and stored in a new fragment. On recreation the fragment is found by its
        // tag and its saved id is used instead.
        FragmentManager fragmentManager = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        String dialogId;
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            dialogId = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(dialogId);
        } else {
            dialogId = dataFragment.getSavedStatus();
        }
        // The resolved dialog supplies the id used by the search, the add request, the update
        // event and onDestroy.
        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogId);
        setSupportActionBar(addParticipantToolbar);
        setTitle(getString(R.string.CHAT_MEMBERS_ADD));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        setUpLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the current dialog id, which may have been replaced by an update event, so that a
        // recreated instance resolves the same dialog.
        dataFragment.setSavedStatus(qbChatDialog.getDialogId());
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    //Messaging Event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingEvent(ScMessagingEvent event) {
        switch (event.getType()) {
            // Only update events whose id matches this screen's dialog cause the dialog to be
            // reloaded.
            case "TYPE_DIALOG_UPDATED":
                // This screen's dialog is replaced only while logged in to QuickBlox. Otherwise the
                // previous instance is kept.
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn() && StringUtils.nullSafeCharSequenceEquals(event.getId(), qbChatDialog.getDialogId())) qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(event.getId());
                break;
        }
    }

    private void setUpLayout() {
        // Typing a comma or a newline ends the current text and turns it into a chip.
        searchTextView.addChipTerminator(',', 2);
        searchTextView.addChipTerminator('\n', 2);
        ScChipTokenizer<ChipSpan> tokenizer = new ScChipTokenizer<>(context, new ScChipSpanChipCreator(), ChipSpan.class);
        searchTextView.setChipTokenizer(tokenizer);
        searchTextView.setPadding(0, 0, 0, 0);
        //Search
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(searchLayoutManager);
        // Each text change uses only the first unchipped token as the term, so tokens ["ann",
        // "bob"] give "ann". It then shows or hides the spinner and clears stale rows right away,
        // before the debounce, so the list reacts to clearing without waiting.
        RxTextView.textChanges(searchTextView).observeOn(AndroidSchedulers.mainThread()).map(charSequence -> {
            List<String> tokenList = searchTextView.getTokenValues();
            String term = (tokenList.size() > 0 ? tokenList.get(0) : "");
            if (term.length() > 0) {
                isCleared = false;
                searchProgressBar.setVisibility(View.VISIBLE);
                searchTextView.setPadding(0, 0, 0, 0);
                // Clears old rows only when moving from an empty term to a non-empty one. While
                // searchQuery is still null on the first keystroke nothing is cleared, and the
                // adapter does not exist yet at that point anyway.
                if (searchQuery != null && searchQuery.length() == 0 && adapter != null) {
                    adapter.clear();
                }
            } else {
                isCleared = true;
                searchProgressBar.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.clear();
                }
            }
            searchQuery = term;
            return term;
        }).debounce(ScConstants.SC_SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS).map(CharSequence::toString).observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
            if (charSequence.length() > 0) performChatSearch(charSequence);
        }, Throwable::printStackTrace);
    }

    /**
     * Runs the dialog-scoped search on the io scheduler and handles the result on the main thread.
     * The subscription is held in compositeDisposable.
     */
    private void performChatSearch(String term) {
        ScChatsRequestAltModel requestModel = new ScChatsRequestAltModel();
        requestModel.setTerm(term);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsSearch(qbChatDialog.getDialogId(), requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsFilesOrSearchResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScChatsFilesOrSearchResponseModel responseModel) {
                        // Drops the response if the field was emptied while the request was in
                        // flight.
                        if (!isCleared) {
                            searchProgressBar.setVisibility(View.GONE);
                            List<AbstractFlexibleItem> items = new ArrayList<>();
                            // Builds one flat list: a header followed by its rows for each
                            // non-empty section, with contacts before others. Rows for users
                            // marked is_invited get no click listener, so they cannot be turned
                            // into chips.
                            if (responseModel.contacts != null && responseModel.contacts.size() > 0) {
                                items.add(new ScHeaderItem(getString(R.string.COMMON_CONTACTS)));
                                for (ScUserModel contact : responseModel.contacts) {
                                    ScMessagingUserItem item = new ScMessagingUserItem(contact, ScMessagingUserItem.ScMessagingUserItemEnum.CONTACT);
                                    if (!contact.is_invited) item.setClick(contactOnClick);
                                    items.add(item);
                                }
                            }
                            if (responseModel.others != null && responseModel.others.size() > 0) {
                                items.add(new ScHeaderItem(getString(R.string.COMMON_OTHERS)));
                                for (ScUserModel other : responseModel.others) {
                                    ScMessagingUserItem item = new ScMessagingUserItem(other, ScMessagingUserItem.ScMessagingUserItemEnum.CONTACT_OTHER);
                                    if (!other.is_invited) item.setClick(contactOnClick);
                                    items.add(item);
                                }
                            }
                            if (adapter == null) {
                                adapter = new ScFlexibleAdapter(items);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.updateDataSet(items);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Only hides the spinner. Rows from the previous search stay in the list.
                        if (!isCleared) searchProgressBar.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Reads the tapped user from the row's R.id.tag_user tag. The whole chip list is rebuilt
     * because setTextWithChips replaces the field's entire content.
     */
    private View.OnClickListener contactOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScUserModel contactSelected = (ScUserModel) view.getTag(R.id.tag_user);
            List<ChipInfo> chipInfoList = new ArrayList<>();
            List<Chip> chips = searchTextView.getAllChips();

            //Duplicate filter
            for (Chip chip : chips) {
                chipInfoList.add(new ChipInfo(chip.getText(), chip.getData()));
                ScUserModel chipUser = (ScUserModel) chip.getData();
                if (chipUser != null && ((chipUser.qb_id > 0 && chipUser.qb_id == contactSelected.qb_id) || StringUtils.nullSafeCharSequenceEquals(chipUser.email, contactSelected.email))) {
                    Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.COMMON_ALREADY_CHOSEN), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // QuickBlox users (qb_id > 0) are labelled by display name and everyone else by email.
            // The chip creator uses the same test to choose the chip's icon.
            if (contactSelected.qb_id > 0) {
                chipInfoList.add(new ChipInfo(contactSelected.display_name, contactSelected));
            } else {
                chipInfoList.add(new ChipInfo(contactSelected.email, contactSelected));
            }
            // Rewriting the text fires another text change, so the search pipeline runs again on
            // the new content.
            searchTextView.setTextWithChips(chipInfoList);
        }
    };

    /**
     * The chip icon depends on the attached data: a person icon for a user with qb_id > 0, and an
     * email icon otherwise, including chips with no data.
     */
    private class ScChipSpanChipCreator extends com.hootsuite.nachos.chip.ChipSpanChipCreator {
        @Override
        public ChipSpan createChip(Context context, CharSequence text, Object data) {
            ScUserModel chipUser = (ScUserModel) data;
            Drawable drawable;
            if (chipUser != null && chipUser.qb_id > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_person_white_24dp);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_email_white_24dp);
            }
            return new ChipSpan(context, text, drawable, data);
        }

        @Override
        public ChipSpan createChip(Context context, ChipSpan existingChip) {
            return super.createChip(context, existingChip);
        }

        /**
         * Applies the library configuration first and then overrides the icon side, the icon
         * background and the text colour, using the activity's context for the colours.
         */
        @Override
        public void configureChip(ChipSpan chip, ChipConfiguration chipConfiguration) {
            super.configureChip(chip, chipConfiguration);
            chip.setShowIconOnLeft(true);
            chip.setIconBackgroundColor(ContextCompat.getColor(context, R.color.cyan_800));
            chip.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
        }
    }

    /**
     * Adds no behaviour to SpanChipTokenizer and only passes its arguments through.
     */
    private class ScChipTokenizer<C extends Chip> extends SpanChipTokenizer<C> {
        private ScChipTokenizer(Context context, ChipCreator<C> chipCreator, Class<C> chipClass) {
            super(context, chipCreator, chipClass);
        }
    }

    /**
     * For each chip carrying an ScUserModel, sends its qb_id if positive, otherwise its email if
     * non-empty, and skips other chips. For example, chips for qb_id 42 and an email-only user
     * give [42, that email], passed through setQbIds as one mixed list.
     */
    private void doAdd() {
        List<Chip> chipList = searchTextView.getAllChips();
        if (chipList.size() > 0) {
            // On failure the progress dialog is dismissed. On success the activity finishes and
            // onDestroy dismisses the dialog if it is still showing.
            progressDialog.show();
            ArrayList<Object> users = new ArrayList<>();
            for (Chip chip : chipList) {
                Object object = chip.getData();
                if (object instanceof ScUserModel) {
                    ScUserModel dialogParticipant = (ScUserModel) object;
                    if (dialogParticipant.qb_id > 0) {
                        users.add(dialogParticipant.qb_id);
                    } else if (!TextUtils.isEmpty(dialogParticipant.email)) {
                        users.add(dialogParticipant.email);
                    }
                }
            }
            ScChatsRequestAltModel requestModel = new ScChatsRequestAltModel();
            requestModel.setQbIds(users);

            compositeDisposable.add(ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsAddUser(qbChatDialog.getDialogId(), requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScChatsResponseModel scChatsResponseModel) {
                            // Broadcasts the dialog id so that other screens can reload the dialog
                            // before this one closes.
                            EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_CHAT_DIALOG", qbChatDialog.getDialogId()));
                            closeActivity();
                        }

                        @Override
                        public void scOnError(Throwable throwable) {
                            progressDialog.dismiss();
                        }
                    }));

        } else {
            // With no chips at all, no request is sent.
            Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.ERROR_NO_USERS_SELECTED), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        } else if (item.getItemId() == R.id.menu_sc_add_btn) {
            doAdd();
        }
        // Both the home and the add actions still pass the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }
}
