/*
 * Exposes the root view of a footer item as a FlexboxLayout, on top of the common message views
 * that the base constructor looks up.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ScMessagingFooterViewHolder extends ScMessagingMessageViewHolder {

    public FlexboxLayout flexboxLayout;


    public ScMessagingFooterViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        flexboxLayout = (FlexboxLayout) itemView;
    }
}
