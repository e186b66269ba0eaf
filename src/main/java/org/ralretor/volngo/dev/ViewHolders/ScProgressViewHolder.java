package org.ralretor.volngo.dev.ViewHolders;

import android.animation.Animator;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Progress row with no views of its own; it only overrides the scroll animation.
 */
public class ScProgressViewHolder extends FlexibleViewHolder {

    public ScProgressViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    /**
     * Scales the item in from zero on scroll.
     *
     * @param animators the list of animators to be filled.
     * @param position  current adapter position of the holder.
     * @param isForward swipe direction.
     */
    @Override
    public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
        // Starting scale 0f grows the row from nothing; position and direction are ignored.
        AnimatorHelper.scaleAnimator(animators, itemView, 0f);
    }

}
