/*
 * Aligns the snapped item of a horizontal list that uses a LinearLayoutManager with the left or
 * right padding edge of the list. Each call first resolves the configured gravity to an absolute
 * edge through getAbsoluteEdge, and when that gives NO_GRAVITY both overrides defer to
 * LinearSnapHelper. findSnapView picks the child whose edge is nearest the padding edge, and
 * calculateDistanceToFinalSnap returns the scroll that brings that edge onto it. One
 * OrientationHelper is cached and rebuilt whenever the layout manager changes.
 */
package org.ralretor.volngo.dev.Views;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that an item lines up with its start (Gravity.START or LEFT) or end
 * (Gravity.END or RIGHT) edge instead of its centre. Other gravities and vertical lists keep the
 * centre snapping of LinearSnapHelper.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * Raw Gravity flags as given. START and END are resolved again on every call, so a change of
     * layout direction takes effect at the next snap.
     */
    private final int gravity;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        int edge = getAbsoluteEdge(layoutManager);
        if (edge == Gravity.NO_GRAVITY) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        // out[1] stays 0 because only horizontal lists reach this point. A child starting at 130
        // with a start padding of 16 gives out[0] = 114, a scroll of 114 pixels that brings its
        // start onto the padding edge.
        int[] out = new int[2];
        if (edge == Gravity.LEFT) {
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        } else {
            out[0] = helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        int edge = getAbsoluteEdge(layoutManager);
        if (edge == Gravity.NO_GRAVITY) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int itemCount = linearLayoutManager.getItemCount();
        if (itemCount == 0) {
            return null;
        }
        // At the far end of the list nothing is snapped, or the last items could never be shown.
        boolean reversed = linearLayoutManager.getReverseLayout()
                ^ (linearLayoutManager.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL);
        // With edge LEFT and no reversal the far end is the last item: with 10 items and item 9
        // fully visible, no view is snapped. Reversal comes from reverseLayout or RTL, but not
        // both, and it moves the far end to item 0.
        int lastVisibleAtFarEnd = (edge == Gravity.LEFT) != reversed
                ? linearLayoutManager.findLastCompletelyVisibleItemPosition()
                : linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int farEndPosition = (edge == Gravity.LEFT) != reversed ? itemCount - 1 : 0;
        if (lastVisibleAtFarEnd == farEndPosition) {
            return null;
        }

        OrientationHelper helper = getHorizontalHelper(layoutManager);
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        // Only attached children are scanned. On a tie the earlier child is kept, because the
        // comparison is strict.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = edge == Gravity.LEFT
                    ? Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding())
                    : Math.abs(helper.getDecoratedEnd(child) - helper.getEndAfterPadding());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT for a horizontal linear list, after resolving START and END
     * against the layout direction; NO_GRAVITY when this helper only centres.
     */
    private int getAbsoluteEdge(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return Gravity.NO_GRAVITY;
        }
        // START under RTL resolves to RIGHT. CENTER, or a gravity with no horizontal bits, masks
        // to neither edge and falls back to centring.
        int absolute = Gravity.getAbsoluteGravity(gravity, layoutManager.getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (absolute == Gravity.LEFT || absolute == Gravity.RIGHT) {
            return absolute;
        }
        return Gravity.NO_GRAVITY;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is rebuilt when the snap helper is used with another layout manager, since
        // its measurements read from one manager only.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
