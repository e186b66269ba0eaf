/*
 * Lets the user pick one free-text search term and returns it to the calling screen as a one-item
 * list under FREE_TEXT_TERMS with RESULT_OK. Up to five recent picks are loaded from shared
 * preferences as tappable rows, which show while the box is empty and hide while it has text. Each
 * text change sends the current text, or an empty list when the box is cleared, to the jobs query
 * API, and the response fills the suggestion list. Tapping a suggestion or a history row, or
 * pressing the keyboard search action, goes through doSelectTerm, which updates and saves the
 * history before closing. The caller's first term is put in the box only after the text watcher is
 * attached, so it starts a query at once.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import org.ralretor.volngo.dev.Adapters.ScListRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsQueryResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;

public class ScSearchFreeActivity extends ScBaseActivity {


    /**
     * STATIC VARIABLES
     */
    public static final String FREE_TEXT_TERMS = "FREE_TEXT_TERMS";
    /**
     * Cap on saved history: doSelectTerm drops the last entry when the list holds exactly this
     * many, then inserts the new term at the front.
     */
    private static final int USER_TERMS_HISTORY_QUANTITY = 5;

    /**
     * GLOBAL VARIABLES
     */
    private Context context;

    @BindView(R.id.activity_sc_search_free_toolbar) Toolbar searchFreeToolbar;
    @BindView(R.id.activity_sc_search_free_ll_history) LinearLayout searchHistoryLinearLayout;
    @BindView(R.id.activity_sc_search_free_tv_history) TextView searchHistoryTextView;
    @BindView(R.id.activity_sc_search_free_et) AppCompatEditText searchEditText;
    @BindView(R.id.activity_sc_search_free_rv) RecyclerView searchRecyclerView;

    LinearLayoutManager searchLayoutManager;
    ScListRecyclerViewAdapter searchRecyclerViewAdapter;

    /**
     * Saved terms, most recent first, in the same order as the array stored under
     * SC_SEARCH_TERMS_PREFERENCES.
     */
    ArrayList<String> userTermsHistoryArray = new ArrayList<>();
    /**
     * Terms passed in by the caller; null when the extras hold no list under FREE_TEXT_TERMS.
     */
    ArrayList<String> selectedTerms = new ArrayList<>();
    /**
     * Holds at most one term: the current text while typing, then the chosen term that
     * closeActivity returns.
     */
    ArrayList<String> userTerms = new ArrayList<>();
    /**
     * Backing list handed to the suggestion adapter; it starts empty and responses reach the
     * adapter through updateList.
     */
    ArrayList<String> terms = new ArrayList<>();

    /**
     * Must match the real visibility of the history views, because toggleHistoryLayout only flips
     * it; it starts false, so the first toggle shows the views.
     */
    boolean historyLayoutIsVisible = false;

    /**
     * LIFECYCLE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_search_free);
        ButterKnife.bind(this);

        context = this;

        rootView = findViewById(R.id.activity_sc_search_free_root);

        searchFreeToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(searchFreeToolbar);

        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // getExtras() is used without a null check, so the caller must start this screen with
        // extras; the list inside may still be null.
        selectedTerms = getIntent().getExtras().getStringArrayList(FREE_TEXT_TERMS);

        setUpData();
    }

    /**
     * LOCAL METHOD
     */
    private void setUpData(){

        searchRecyclerView.setNestedScrollingEnabled(false);

        // Read back as String[] because doSelectTerm saves the history as an array under the same
        // key.
        String[] savedSearchTerms = (String[]) ScSharedPreferencesManager.getFromSharedPreferences(applicationContext, "SC_SEARCH_TERMS_PREFERENCES", String[].class);

        if (savedSearchTerms != null && savedSearchTerms.length > 0){

            Collections.addAll(userTermsHistoryArray, savedSearchTerms);

            // Runs only when saved terms exist; it flips the flag from false to true and shows the
            // header and the rows.
            toggleHistoryLayout();

            for (int i = 0; i < userTermsHistoryArray.size(); i++){

                LinearLayout searchHistoryItemLinearLayout = getSearchHistoryItemLinearLayout(userTermsHistoryArray.get(i));

                searchHistoryLinearLayout.addView(searchHistoryItemLinearLayout);
            }
        }

        searchLayoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRecyclerView.getContext(), searchLayoutManager.getOrientation());
        searchRecyclerView.addItemDecoration(dividerItemDecoration);

        // Each row carries its term as the view tag, and this shared listener reads the tag and
        // selects that term.
        searchRecyclerViewAdapter = new ScListRecyclerViewAdapter(terms, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String searchTerm = v.getTag().toString();

                doSelectTerm(searchTerm);
            }
        });
        searchRecyclerView.setAdapter(searchRecyclerViewAdapter);

        // The keyboard is forced open only if the field actually took focus.
        if (searchEditText.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // userTerms is rebuilt on every change: one element for non-empty text, none for
                // cleared text, and the query runs with that list either way.
                userTerms.clear();
                // The flag guards the toggles so further typing does not flip back and forth:
                // history hides on the first character and reappears when the field is emptied.
                if (s.length() > 0){

                    userTerms.add(s.toString());

                    if (historyLayoutIsVisible) toggleHistoryLayout();
                }
                else{

                    if (!historyLayoutIsVisible) toggleHistoryLayout();
                }

                doJobsQuery(userTerms);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed; other actions return false so default
                // handling runs. An empty box still selects the empty string.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String selectedSearchTerm = searchEditText.getText().toString();

                    doSelectTerm(selectedSearchTerm);

                    return true;
                }
                return false;
            }
        });

        // set after the watcher is attached, so the first selected term triggers a query
        if (selectedTerms != null && selectedTerms.size() > 0) {
            searchEditText.setText(selectedTerms.get(0));
        }
    }

    /**
     * Flips both history views together and then the flag, so callers check historyLayoutIsVisible
     * first to get the state they want.
     */
    private void toggleHistoryLayout() {

        if (!historyLayoutIsVisible){

            searchHistoryLinearLayout.setVisibility(View.VISIBLE);
            searchHistoryTextView.setVisibility(View.VISIBLE);
        }
        else{

            searchHistoryLinearLayout.setVisibility(View.GONE);
            searchHistoryTextView.setVisibility(View.GONE);
        }

        historyLayoutIsVisible = !historyLayoutIsVisible;
    }

    private LinearLayout getSearchHistoryItemLinearLayout(final String term) {

        // Inflated with no parent; setUpData adds it to searchHistoryLinearLayout.
        LinearLayout searchHistoryItemLinearLayout = (LinearLayout) View.inflate(context, R.layout.widget_list_text_item, null);

        TextView termTitleTextView = searchHistoryItemLinearLayout.findViewById(R.id.list_text_title);
        termTitleTextView.setText(term);

        searchHistoryItemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doSelectTerm(term);
            }
        });

        return searchHistoryItemLinearLayout;
    }

    /**
     * Moves term to the front of the history, saves it, and returns it as the result. With five
     * saved terms [a,b,c,d,e], picking f drops e and gives [f,a,b,c,d]. Picking c removes c, which
     * leaves four, so nothing more is dropped and the result is [c,a,b,d,e].
     */
    private void doSelectTerm(String term){

        // removing duplicate elements
        for (int i = 0; i < userTermsHistoryArray.size(); i++){

            if (userTermsHistoryArray.get(i).equals(term)) {

                userTermsHistoryArray.remove(i);
            }
        }

        // removing old term and putting recent first
        if (userTermsHistoryArray.size() == USER_TERMS_HISTORY_QUANTITY) userTermsHistoryArray.remove(USER_TERMS_HISTORY_QUANTITY - 1);

        userTermsHistoryArray.add(0, term);
        // Converted to an array because setUpData reads the history back as String[].
        String[] arrayToString = new String[userTermsHistoryArray.size()];
        arrayToString = userTermsHistoryArray.toArray(arrayToString);

        ScSharedPreferencesManager.saveToSharedPreferences(context, "SC_SEARCH_TERMS_PREFERENCES", arrayToString);

        // Cleared first so the result holds only the chosen term and not the last typed text.
        userTerms.clear();
        userTerms.add(term);

        closeActivity();
    }

    /**
     * Each call starts its own request and adds it to the base class's compositeDisposable;
     * earlier requests are not disposed here. With ScErrorFeedbackEnum.NOTHING and an empty
     * scOnError, a failed request leaves the shown list as it is.
     */
    private void doJobsQuery(ArrayList<String> terms) {

        ScJobSearchRequestModel searchModel = new ScJobSearchRequestModel();

        searchModel.setTerms(terms);

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the adapter can be updated.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsQuery(searchModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsQueryResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {

                    @Override
                    public void scOnSuccess(ScJobsQueryResponseModel responseModel) {

                        if (responseModel.data.size() >= 0) {

                            searchRecyclerViewAdapter.updateList(responseModel.data);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {}
                })
        );
    }

    /**
     * SYSTEM CALLBACKS
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The clear icon acts as home: the screen finishes without setResult, so the caller gets
        // RESULT_CANCELED and no terms.
        if (id == android.R.id.home){

            userTerms.clear();
            userTerms = selectedTerms;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ACTIVITY METHODS
     */
    public void closeActivity(){

        // The caller reads the chosen term from the list under FREE_TEXT_TERMS.
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(FREE_TEXT_TERMS, userTerms);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
