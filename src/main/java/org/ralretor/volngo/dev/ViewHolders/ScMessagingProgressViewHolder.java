/*
 * Shows a loading item in the message list and replaces FlexibleAdapter's scroll animation for it
 * with a scale animation.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.animation.Animator;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;

import java.util.List;

public class ScMessagingProgressViewHolder extends ScMessagingMessageViewHolder {

    public ScMessagingProgressViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
        // Position and direction are ignored; every scroll animates the item up from scale 0.
        AnimatorHelper.scaleAnimator(animators, itemView, 0f);
    }
}
