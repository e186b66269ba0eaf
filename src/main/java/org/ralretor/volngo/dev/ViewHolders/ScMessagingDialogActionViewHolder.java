/*
 * Holds the three views of one action row in a dialog list run by a FlexibleAdapter: a root
 * layout, a rounded icon and a name label. ButterKnife fills all three when the holder is built.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScMessagingDialogActionViewHolder extends FlexibleViewHolder {

    @BindView(R.id.dialog_action_root) public ViewGroup rootLayout;
    @BindView(R.id.dialog_action_icon) public RoundedImageView dialogImageView;
    @BindView(R.id.dialog_action_name) public TextView nameTextView;

    public ScMessagingDialogActionViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
