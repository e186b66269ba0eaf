package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

/** Binds the single-select users list views (the form ButterKnife generates from the @BindView and @OnClick members). */
public class ScSingleSelectUsersListActivity_ViewBinding implements Unbinder {
    private ScSingleSelectUsersListActivity target;
    private View addView;

    public ScSingleSelectUsersListActivity_ViewBinding(ScSingleSelectUsersListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScSingleSelectUsersListActivity_ViewBinding(final ScSingleSelectUsersListActivity target, View source) {
        this.target = target;

        target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_single_select_users_list_rv, "field 'usersRecyclerView'", RecyclerView.class);
        target.usersListToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_single_select_users_list_toolbar, "field 'usersListToolbar'", Toolbar.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        addView = Utils.findRequiredView(source, R.id.sc_floating_action_button, "method 'addFloatingActionButtonOnClick'");
        addView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addFloatingActionButtonOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScSingleSelectUsersListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.usersRecyclerView = null;
        target.usersListToolbar = null;
        target.progressLinearLayout = null;

        addView.setOnClickListener(null);
        addView = null;
    }
}
