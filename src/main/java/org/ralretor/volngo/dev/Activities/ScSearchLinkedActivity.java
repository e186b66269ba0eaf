/*
 * Lets the user search linked entries by name and pick one for the caller. The kind searched, "N"
 * or "C", comes from ScDataHolder on first creation and is kept in a retained ScDataFragment, so a
 * recreated activity reads it from the fragment instead. The kind sets the title and placeholder
 * text and is sent with every query. Each non-empty text change sends a request through setUpData,
 * disposing the previous one, and fills the list with each result's v field. Tapping a row stores
 * the matching model in ScDataHolder and finishes with RESULT_OK; the up button finishes with
 * RESULT_CANCELED.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScListRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScNgosSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScSearchLinkedModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScSearchLinkedActivity extends ScBaseActivity implements View.OnClickListener {

    /**
     * VARIABLES
     */
    private String type;

    private TextView searchLinkedToolbarTitle;
    private LinearLayout progressLinearLayout;
    private LinearLayout searchLinearLayout;
    private RecyclerView recyclerView;
    private AppCompatEditText searchEditText;
    private TextView placeholderTextView;

    /**
     * True while the search bar replaces the toolbar title; toggleSearch flips it.
     */
    private boolean isSearchActive = false;

    private ScListRecyclerViewAdapter recyclerViewAdapter;

    /**
     * The latest search request, kept so the next keystroke or a cleared box can dispose it before
     * its result arrives.
     */
    private Disposable searchDisposable;

    /**
     * Display strings taken from the v field of each item in searchLinked, in the same order.
     */
    private ArrayList<String> ngoNames = new ArrayList<>();
    /**
     * Last models returned by the server; onClick maps a tapped name back to one of them.
     */
    private ArrayList<ScSearchLinkedModel> searchLinked = new ArrayList<>();

    private Context context;

    private ScDataFragment dataFragment;

    /**
     * LIFECYCLE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_search_linked);

        context = this;

        rootView = findViewById(R.id.activity_sc_search_linked_root);

        // INIT FRAGMENT
        FragmentManager fm = getSupportFragmentManager();

        // Finding a fragment under this tag means the activity was recreated, so its saved status
        // is reused instead of the holder's current one.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {

            dataFragment = new ScDataFragment();

            // destroy previously saved data
            dataFragment.clearDatabase();

            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // init fragment environment data
            type = ScDataHolder.getInstance().getHolderStatus();

            dataFragment.setSavedStatus(type);
        }
        else{

            type = dataFragment.getSavedStatus();
        }

        Toolbar toolbar = findViewById(R.id.activity_sc_search_linked_toolbar);
        searchLinkedToolbarTitle = findViewById(R.id.activity_sc_search_linked_title);

        setSupportActionBar(toolbar);

        // type must be non-null, since a switch on a null String throws; values other than "N" and
        // "C" change nothing here.
        switch (type){

            case "N":

                searchLinkedToolbarTitle.setText(getString(R.string.CVLINK_SELECT_SC_NGO));

                break;

            case "C":

                searchLinkedToolbarTitle.setText(getString(R.string.CORP_NAME));

                break;
        }

        setTitle(null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        setUpLayout();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stores type back so a recreated activity finds it in the retained fragment.
        dataFragment.setSavedStatus(type);
    }

    /**
     * LOCAL METHODS
     */
    private void setUpLayout() {

        progressLinearLayout = findViewById(R.id.sc_progress);

        recyclerView = findViewById(R.id.activity_sc_search_linked_rv);
        final LinearLayoutManager lm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(lm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, lm.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        searchLinearLayout = findViewById(R.id.activity_sc_search_linked_ll_search);
        searchEditText = findViewById(R.id.activity_sc_search_linked_et_search);
        placeholderTextView = findViewById(R.id.activity_sc_search_linked_tv_placeholder);

        switch (type){

            case "N":

                placeholderTextView.setText(getString(R.string.ERROR_NOT_REGISTERED_NGO));

                break;

            case "C":

                placeholderTextView.setText(getString(R.string.ERROR_NOT_REGISTERED_CORP));

                break;
        }

        setUpSearchTextListener();
    }

    private void setUpData(String filter) {

        ScNgoAPI ngoAPI = ScRetrofitClient.getClient().create(ScNgoAPI.class);

        // Disposing the earlier request means only the response to the newest filter reaches the
        // list.
        if (searchDisposable != null) searchDisposable.dispose();

        searchDisposable = ngoAPI.scSearchLinked(filter, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScNgosSearchResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {

                    @Override
                    public void scOnSuccess(ScNgosSearchResponseModel responseModel) {

                        progressLinearLayout.setVisibility(View.GONE);

                        ngoNames.clear();
                        searchLinked.clear();

                        // searchLinked now points at the response list; the clear above only
                        // emptied the previous list object.
                        searchLinked = responseModel.data;

                        for (int i = 0; i< responseModel.data.size(); i++) {

                            ScSearchLinkedModel linkedModel = responseModel.data.get(i);
                            ngoNames.add(linkedModel.v);
                        }

                        setUpRecyclerView(true);
                    }

                    @Override
                    public void scOnError(Throwable e) {

                        // On error both lists are emptied and, with emptyPh true, the placeholder
                        // is shown.
                        progressLinearLayout.setVisibility(View.GONE);

                        ngoNames.clear();
                        searchLinked.clear();

                        setUpRecyclerView(true);
                    }
                });

        compositeDisposable.add(searchDisposable);
    }

    /**
     * emptyPh decides how an empty list looks: true shows the placeholder text, false shows an
     * empty list without it, which is what a cleared box uses. The adapter is built once, with
     * this activity as row click listener, and later lists go through updateList.
     */
    private void setUpRecyclerView(boolean emptyPh) {

        if (ngoNames.isEmpty() && emptyPh) {

            recyclerView.setVisibility(View.GONE);
            placeholderTextView.setVisibility(View.VISIBLE);
        }
        else {

            recyclerView.setVisibility(View.VISIBLE);
            placeholderTextView.setVisibility(View.GONE);

            if (recyclerViewAdapter == null) {

                recyclerViewAdapter = new ScListRecyclerViewAdapter(ngoNames, this);

                recyclerView.setAdapter(recyclerViewAdapter);
            }
            else {

                recyclerViewAdapter.updateList(ngoNames);
            }
        }
    }

    private void setUpSearchTextListener() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String filter = s.toString();

                // A cleared box disposes the pending request, so a late response cannot refill the
                // list, and shows an empty list without the placeholder.
                if (TextUtils.isEmpty(filter)) {

                    if (searchDisposable != null) searchDisposable.dispose();

                    // A new empty list is assigned, and setUpRecyclerView then hands it to the
                    // adapter.
                    ngoNames = new ArrayList<>();

                    setUpRecyclerView(false);
                }
                else {

                    // Non-empty text sends one request per change.
                    setUpData(filter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * SYSTEM CALLBACKS
     */
    @Override
    public void onClick(View v) {

        // Rows carry their display name as the tag.
        String ngoName = (String) v.getTag();

        ScSearchLinkedModel linkedModel = null;
        // Names are compared ignoring case and the loop runs to the end, so with duplicates the
        // last match wins; with no match linkedModel stays null and null is stored.
        for (int i = 0; i< searchLinked.size(); i++) {

            ScSearchLinkedModel linked = searchLinked.get(i);
            if (linked.v.equalsIgnoreCase(ngoName)) {

                linkedModel = linked;
            }
        }

        // The caller reads the choice from ScDataHolder, since the result carries no Intent.
        ScDataHolder.getInstance().setHolderSearchLinked(linkedModel);

        setResult(RESULT_OK);
        closeActivity();
    }

    /**
     * GUI ASSETS
     */
    private void toggleSearch() {

        // Switches between the toolbar title and the search bar, swapping the search and clear
        // menu items and the keyboard to match.
        if (isSearchActive) {

            isSearchActive = false;

            searchLinkedToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);

            showMenuItem(R.id.menu_sc_text_search_btn_search);
            hideMenuItem(R.id.menu_sc_text_search_btn_clear);

            dismissKeyboard();
        }
        else {

            isSearchActive = true;

            searchLinkedToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);

            hideMenuItem(R.id.menu_sc_text_search_btn_search);
            showMenuItem(R.id.menu_sc_text_search_btn_clear);

            searchEditText.requestFocus();

            showKeyboard();
        }
    }

    /**
     * SYSTEM CALLBACKS
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu is assigned before toggleSearch calls hideMenuItem and showMenuItem.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_sc_text_search, menu);

        // isSearchActive starts false, so this first toggle opens the screen with the search bar
        // shown and the keyboard up.
        toggleSearch();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Both buttons only toggle the bar; closing it leaves the typed text and the current
            // list in place.
            case R.id.menu_sc_text_search_btn_search:

                toggleSearch();
                break;

            case R.id.menu_sc_text_search_btn_clear:

                toggleSearch();
                break;

            case android.R.id.home:

                // The up button finishes with RESULT_CANCELED and leaves ScDataHolder unchanged.
                setResult(RESULT_CANCELED);
                closeActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ACTIVITY METHODS
     */
    private void closeActivity() {

        finish();
    }
}
