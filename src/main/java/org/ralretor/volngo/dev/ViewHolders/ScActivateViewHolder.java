/*
 * Row holder for a single activate button. The constructor hands the view to FlexibleViewHolder
 * first, then has ButterKnife fill the annotated field from that same view.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScActivateViewHolder extends FlexibleViewHolder {
    @BindView(R.id.activate_button)
    public Button activateButton;

    public ScActivateViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
