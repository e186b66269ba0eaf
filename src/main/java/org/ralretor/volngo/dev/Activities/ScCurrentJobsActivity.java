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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

/**
 * Lists the logged-in organisation's current jobs, a page at a time as the list is scrolled. The
 * search box in the toolbar reloads the list from page 1 with its text as the search term.
 */
public class ScCurrentJobsActivity extends ScBaseActivity {

    private static final String PAGE_SIZE = "10";

    @BindView(R.id.activity_sc_current_jobs_toolbar)
    Toolbar currentJobsToolbar;
    @BindView(R.id.activity_sc_current_jobs_title)
    TextView currentJobsToolbarTitle;
    @BindView(R.id.activity_sc_current_jobs_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_current_jobs_et_search)
    AppCompatEditText searchEditText;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_current_jobs_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_current_jobs_rv)
    RecyclerView recyclerView;

    private Context context;
    private ScFlexibleAdapter adapter;
    private ScProgressItem progressItem = new ScProgressItem();
    /**
     * Pages loaded so far for the current search; 0 means none, so the next page is this plus one.
     */
    private int currentPage = 0;
    private String searchText = "";
    public boolean isSearchActive = false;
    /**
     * Bumped on every reload so responses to requests made before it are ignored.
     */
    private int loadGeneration = 0;

    private final FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void onLoadMore(int lastPosition, int page) {
            getJobs(currentPage + 1);
        }

        @Override
        public void noMoreLoad(int newItemsSize) {
        }
    };

    /**
     * Waits for typing to pause before a new search reloads the list from page 1.
     */
    private final Runnable searchRunnable = () -> reload();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_current_jobs);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_current_jobs_root);

        setSupportActionBar(currentJobsToolbar);
        currentJobsToolbarTitle.setText(getString(R.string.NGO_CURRENT_JOBS));
        setTitle(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        swipeRefreshLayout.setOnRefreshListener(this::reload);
        searchEditText.setHint(R.string.SEARCH);
        setUpSearchTextListener();

        getJobs(1);
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        reload();
    }

    private void reload() {
        currentPage = 0;
        loadGeneration++;
        getJobs(1);
    }

    private void getJobs(int requestPage) {
        final int generation = loadGeneration;
        ScJobSearchRequestModel requestModel = new ScJobSearchRequestModel();
        requestModel.setNgos(ScConstants.getLoggedInUser().id, null);
        if (!TextUtils.isEmpty(searchText)) {
            ArrayList<String> terms = new ArrayList<>();
            terms.add(searchText);
            requestModel.setTerms(terms);
        }

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class)
                .scJobsListForNgo(Integer.toString(requestPage), PAGE_SIZE, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel response) {
                        if (generation != loadGeneration) {
                            if (adapter != null && requestPage > 1) {
                                adapter.onLoadMoreComplete(null);
                            }
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        ArrayList<AbstractFlexibleItem> items = response.jobs != null
                                ? ScDataManager.processJobItems(context, response.jobs)
                                : new ArrayList<>();

                        // A first page replaces the list, a later one is appended.
                        if (requestPage == 1) {
                            if (adapter == null) {
                                adapter = new ScFlexibleAdapter(items);
                                recyclerView.setAdapter(adapter);
                                adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
                            } else {
                                adapter.updateDataSet(items);
                            }
                        } else {
                            adapter.onLoadMoreComplete(items.isEmpty() ? null : items);
                        }
                        if (!items.isEmpty()) {
                            currentPage = requestPage;
                        }
                        // Without a next page the endless scroll stops asking for more.
                        adapter.setEndlessProgressItem(response.next ? progressItem : null);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        if (generation != loadGeneration) {
                            if (adapter != null && requestPage > 1) {
                                adapter.onLoadMoreComplete(null);
                            }
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                        if (adapter != null && requestPage > 1) {
                            adapter.onLoadMoreComplete(null);
                        }
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        if (!TextUtils.isEmpty(customError)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, customError,
                                    getString(R.string.ACTION_TRY_AGAIN), view -> getJobs(requestPage), false);
                        }
                    }
                }));
    }

    private void setUpSearchTextListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (!text.equals(searchText)) {
                    searchText = text;
                    searchEditText.removeCallbacks(searchRunnable);
                    searchEditText.postDelayed(searchRunnable, ScConstants.SC_SEARCH_DEBOUNCE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Pull-to-refresh is off while the search box is open.
     */
    private void toggleSearch() {
        if (isSearchActive) {
            isSearchActive = false;
            currentJobsToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_text_search_btn_search);
            hideMenuItem(R.id.menu_sc_text_search_btn_clear);
            dismissKeyboard();
            searchEditText.setText("");
            swipeRefreshLayout.setEnabled(true);
        } else {
            isSearchActive = true;
            currentJobsToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_text_search_btn_search);
            showMenuItem(R.id.menu_sc_text_search_btn_clear);
            searchEditText.requestFocus();
            showKeyboard();
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_sc_text_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.menu_sc_text_search_btn_search:
            case R.id.menu_sc_text_search_btn_clear:
                toggleSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
