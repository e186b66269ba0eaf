/*
 * Shows projects grouped under expandable status headers, with an options menu for starting a new
 * project from any of the loaded settings. setUpData requests the settings and the project list
 * together. On success it stores the settings, fills the menu and turns each project into an item
 * under its status header; swipe-to-refresh and a list-update event run it again. The settings
 * list is shared state: menu item ids are indexes into it, and both item click handlers find a
 * project's setting by matching ngo_id. Before opening the add/edit screen, each path puts the
 * chosen setting, the project where there is one, and a boolean into the ScDataHolder singleton.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderExpandableItem;
import org.ralretor.volngo.dev.AdapterItems.ScProjectItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScProjectEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScProjectsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScProjectSettingsModel;
import org.ralretor.volngo.dev.Models.ScProjectsResponsesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScProjectsActivity extends ScBaseActivity {

    private Context context;

    @BindView(R.id.activity_sc_projects_root)
    View rootView;

    @BindView(R.id.activity_sc_projects_toolbar)
    Toolbar projectsToolbar;

    @BindView(R.id.activity_sc_projects_srl)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.activity_sc_projects_rv)
    RecyclerView recyclerView;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_projects_tv_no_result)
    TextView noResultTextView;
    @BindView(R.id.widget_sc_search_ll)
    LinearLayout searchLinearLayout;
    @BindView(R.id.widget_sc_search_fl)
    FrameLayout searchFrameLayout;
    @BindView(R.id.widget_sc_search_et)
    TextInputEditText searchEditText;
    @BindView(R.id.widget_sc_search_iv_clear)
    ImageView searchClearImageView;

    /**
     * Null until the first successful load. fillMenu, the menu click branch and both item click
     * handlers do nothing while it is null. Menu item ids are indexes into this list.
     */
    private ArrayList<ScProjectSettingsModel> projectSettings;
    /**
     * Created on the first load that returns projects and only updated after that. This way the
     * layout manager and the search listener are set up once.
     */
    private ScFlexibleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_projects);
        ButterKnife.bind(this);
        context = this;

        projectsToolbar.setOverflowIcon(ContextCompat.getDrawable(context, R.drawable.ic_add_white_24dp));
        setSupportActionBar(projectsToolbar);
        setTitle(getString(R.string.NGO_PROJECT));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setUpLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu starts empty. fillMenu adds one item per project setting, here or in
        // scOnSuccess, whichever comes last.
        this.menu = menu;
        fillMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            closeActivity();
        } else {
            if (projectSettings != null) {
                // Any item other than home is one of fillMenu's entries, and its id is the
                // setting's index. For example, id 2 opens the form with projectSettings.get(2),
                // no project set here, and the holder boolean false.
                ScProjectSettingsModel projectSetting = projectSettings.get(menuItem.getItemId());
                Intent intent = new Intent(context, ScProjectAddEditActivity.class);
                ScDataHolder.getInstance().setHolderProjectSetting(projectSetting);
                ScDataHolder.getInstance().setHolderBoolean(false);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        finish();
    }

    /** One menu item per project setting, once both the menu and the settings are there. */
    private void fillMenu() {
        // The menu and the network response can arrive in either order. Whichever call comes
        // second fills the menu, and the first one returns here.
        if (menu == null || projectSettings == null) {
            return;
        }
        // Cleared first because each reload calls this again; without it the entries would be
        // duplicated.
        menu.clear();
        for (int i = 0; i < projectSettings.size(); i++) {
            ScProjectSettingsModel projectSetting = projectSettings.get(i);
            // The item id is the list index, which onOptionsItemSelected relies on. The title is
            // the form name in the user's language.
            MenuItem menuItem = menu.add(Menu.NONE, i, Menu.NONE, projectSetting.formName.get(ScConstants.getUserLanguage()));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(ScProjectEvent scProjectEvent) {
        String type = scProjectEvent.getType();
        // Only TYPE_UPDATED_LIST triggers a reload; any other type is ignored.
        switch (type) {
            case "TYPE_UPDATED_LIST":
                setUpData();
                break;
        }
    }

    /********************************************************************************************
     *
     * UI
     *
     *******************************************************************************************/

    private void setUpLayout() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // A pull to refresh runs the same load as the first one.
        swipeRefreshLayout.setOnRefreshListener(() -> setUpData());
        setUpData();
    }

    private void setUpData() {
        // zip emits a ScProjectsResponsesModel only when both the settings request and the list
        // request succeed. If either fails, scOnError runs instead and the list on screen stays as
        // it was. The subscription is added to compositeDisposable.
        compositeDisposable.add(
                Single.zip(
                        ScRetrofitClient.getClient().create(ScProjectsAPI.class).scProjectsRequestSettings(),
                        ScRetrofitClient.getClient().create(ScProjectsAPI.class).scProjectsList(),
                        ScProjectsResponsesModel::new)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScProjectsResponsesModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScProjectsResponsesModel scProjectsResponsesModel) {
                                // Hides the first-load progress view and stops any pull-to-refresh
                                // spinner before showing data.
                                progressLinearLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                // Settings
                                projectSettings = scProjectsResponsesModel.settings.project_settings;
                                // Fills the menu now if onCreateOptionsMenu has already run;
                                // otherwise that call fills it later.
                                fillMenu();

                                // List
                                if (scProjectsResponsesModel.list.projects == null || scProjectsResponsesModel.list.projects.size() <= 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    noResultTextView.setVisibility(View.VISIBLE);
                                    return;
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noResultTextView.setVisibility(View.GONE);
                                }

                                // Settings were stored above because processProjectItems matches
                                // each project against them.
                                ArrayList<AbstractFlexibleItem> adapterItems = processProjectItems(scProjectsResponsesModel.list.projects);

                                // Initialize adapter
                                if (adapter == null) {
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                    recyclerView.setLayoutManager(layoutManager);

                                    adapter = new ScFlexibleAdapter(adapterItems);
                                    recyclerView.setAdapter(adapter);

                                    adapter.expandItemsAtStartUp();
                                    // Search is wired only here, once, because the adapter it
                                    // filters exists from now on.
                                    setUpSearch();

                                } else {
                                    // Later loads replace the items in place, keeping the layout
                                    // manager and the search listener.
                                    adapter.updateDataSet(adapterItems);
                                }
                            }

                            @Override
                            public void scOnError(Throwable error) {
                                // The observer was given ScErrorFeedbackEnum.DIALOG for feedback;
                                // this method only resets the loading indicators.
                                progressLinearLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }));
    }

    /**
     * Puts each project under the header for its status, using the first setting with the same
     * ngo_id. A project with no matching setting, or with a status outside the six cases, gets no
     * item. The status is upper-cased with Locale.ROOT, so "draft" and "Draft" both go under the
     * draft header on any device locale.
     */
    private ArrayList<AbstractFlexibleItem> processProjectItems(ArrayList<ScProjectModel> projectModels) {
        ScHeaderExpandableItem statusApprovedParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_APPROVED));
        ScHeaderExpandableItem statusProcessingParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_PROCESSING));
        ScHeaderExpandableItem statusDraftParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_DRAFT));
        ScHeaderExpandableItem statusRejectedParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_REJECTED));
        ScHeaderExpandableItem statusSubmittedParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_SUBMITTED));
        ScHeaderExpandableItem statusRecruitingParent = new ScHeaderExpandableItem(getString(R.string.STATUS_PROJECT_RECRUITING));
        for (int i = 0; i < projectModels.size(); i++) {
            ScProjectModel project = projectModels.get(i);
            // The break after a match stops at the first matching setting, so a project appears at
            // most once.
            for (int j = 0; j < projectSettings.size(); j++) {
                ScProjectSettingsModel projectSettings = this.projectSettings.get(j);
                if (project.ngo_id == projectSettings.ngo_id) {
                    ScProjectItem scProjectItem = new ScProjectItem(project, projectSettings.applicationFormSettings, projectSettings.mobileListViewSettings);
                    // Tapping the row opens the project, and the copy action clones it.
                    scProjectItem.setOnClick(projectOnClick);
                    scProjectItem.setAction(R.drawable.ic_content_copy_black_24dp, cloneOnClick);

                    switch (project.status.toUpperCase(Locale.ROOT)) {
                        case "APPROVED":
                            statusApprovedParent.addSubItem(scProjectItem);
                            break;
                        case "PROCESSING":
                            statusProcessingParent.addSubItem(scProjectItem);
                            break;
                        case "SUBMITTED":
                            statusSubmittedParent.addSubItem(scProjectItem);
                            break;
                        case "DRAFT":
                            statusDraftParent.addSubItem(scProjectItem);
                            break;
                        case "REJECTED":
                            statusRejectedParent.addSubItem(scProjectItem);
                            break;
                        case "RECRUITING":
                            statusRecruitingParent.addSubItem(scProjectItem);
                            break;
                    }
                    break;
                }
            }
        }
        // Headers are added in a fixed order: approved, processing, draft, rejected, submitted,
        // recruiting. This differs from the order in which they were created. A header with no
        // projects is left out, and each header that is kept starts expanded.
        ArrayList<AbstractFlexibleItem> adapterItems = new ArrayList<>();
        if (statusApprovedParent.getSubItemsCount() > 0) {
            statusApprovedParent.setExpanded(true);
            adapterItems.add(statusApprovedParent);
        }
        if (statusProcessingParent.getSubItemsCount() > 0) {
            statusProcessingParent.setExpanded(true);
            adapterItems.add(statusProcessingParent);
        }
        if (statusDraftParent.getSubItemsCount() > 0) {
            statusDraftParent.setExpanded(true);
            adapterItems.add(statusDraftParent);
        }
        if (statusRejectedParent.getSubItemsCount() > 0) {
            statusRejectedParent.setExpanded(true);
            adapterItems.add(statusRejectedParent);
        }
        if (statusSubmittedParent.getSubItemsCount() > 0) {
            statusSubmittedParent.setExpanded(true);
            adapterItems.add(statusSubmittedParent);
        }
        if (statusRecruitingParent.getSubItemsCount() > 0) {
            statusRecruitingParent.setExpanded(true);
            adapterItems.add(statusRecruitingParent);
        }
        return adapterItems;
    }

    private void setUpSearch() {
        // Show search views
        searchLinearLayout.setVisibility(View.VISIBLE);
        searchFrameLayout.setVisibility(View.VISIBLE);
        // Hint
        searchEditText.setHint(getString(R.string.SEARCH));

        // Filters
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // All whitespace is removed before filtering. For example, " my  project " becomes
                // "myproject", and a query of only spaces counts as empty and hides the clear
                // icon.
                String filter = charSequence.toString().replaceAll("\\s+", "");
                if (ScStringUtils.isNotEmpty(filter)) {
                    searchClearImageView.setVisibility(View.VISIBLE);
                } else {
                    searchClearImageView.setVisibility(View.GONE);
                }
                // Filtering runs only when the text differs from the adapter's current filter, and
                // it is delayed by SC_SEARCH_DEBOUNCE so fast typing does not refilter on every
                // key.
                if (adapter != null && adapter.hasNewFilter(filter)) {
                    adapter.setFilter(filter);
                    adapter.filterItems(ScConstants.SC_SEARCH_DEBOUNCE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchClearImageView.setOnClickListener(view -> {
            // Setting empty text goes through onTextChanged, which hides the icon and resets the
            // filter to empty. Focus then moves to the root and the keyboard closes.
            searchEditText.setText("");
            searchEditText.clearFocus();
            rootView.requestFocus();
            dismissKeyboard();
        });
    }

    /********************************************************************************************
     *
     * Events handling
     *
     *******************************************************************************************/

    private View.OnClickListener projectOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's project is read from the view tag under tag_project. Its setting is found
            // by ngo_id, as in processProjectItems, and this path sets the holder boolean to true.
            ScProjectModel project = (ScProjectModel) view.getTag(R.id.tag_project);
            if (projectSettings != null) {
                for (int i = 0; i < projectSettings.size(); i++) {
                    ScProjectSettingsModel projectSetting = projectSettings.get(i);
                    if (project.ngo_id == projectSetting.ngo_id) {
                        // Start detail activity
                        Intent intent = new Intent(context, ScProjectAddEditActivity.class);
                        ScDataHolder.getInstance().setHolderProjectSetting(projectSetting);
                        ScDataHolder.getInstance().setHolderProject(project);
                        ScDataHolder.getInstance().setHolderBoolean(true);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    };

    private View.OnClickListener cloneOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the same tag as projectOnClick.
            ScProjectModel project = (ScProjectModel) view.getTag(R.id.tag_project);
            if (projectSettings != null) {
                for (int i = 0; i < projectSettings.size(); i++) {
                    ScProjectSettingsModel projectSetting = projectSettings.get(i);
                    if (project.ngo_id == projectSetting.ngo_id) {
                        // The copy gets a form of its own, so the listed project keeps its files.
                        project = ScSerializationUtils.clone(project);
                        // Drop file fields from the copied form
                        HashMap<String, ScFormFieldModel> extraFields = projectSetting.applicationFormSettings.extraFields.Fields;
                        // Each extra field whose type is "file", ignoring case, is removed by key
                        // from the copy's form; if the copy has no form, nothing is removed. For
                        // example, a form with keys name and photo, where photo is a file field,
                        // keeps only name.
                        for (String key : extraFields.keySet()) {
                            ScFormFieldModel value = extraFields.get(key);
                            if (value.type.equalsIgnoreCase("file") && project.form != null) {
                                project.form.remove(key);
                            }
                        }
                        // Start detail activity
                        Intent intent = new Intent(context, ScProjectAddEditActivity.class);
                        // The copy is handed over like a new project: the setting and the copied
                        // project go into the holder, with the boolean false as on the menu path.
                        ScDataHolder.getInstance().setHolderProjectSetting(projectSetting);
                        ScDataHolder.getInstance().setHolderProject(project);
                        ScDataHolder.getInstance().setHolderBoolean(false);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    };
}
