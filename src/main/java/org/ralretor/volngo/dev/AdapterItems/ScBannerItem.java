/*
 * A configurable banner row: the constructor sets its text, optional setters add up to two buttons
 * and toggle a divider and a break view, and bindViewHolder copies all of this into
 * ScBannerViewHolder. Every value is read at bind time, so setter calls made after the row is
 * shown appear only when the adapter binds it again.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.ViewHolders.ScBannerViewHolder;

public class ScBannerItem extends AbstractFlexibleItem<ScBannerViewHolder> {

    private String text;
    private String leftButtonText;
    private String rightButtonText;
    private View.OnClickListener leftButtonClick;
    private View.OnClickListener rightButtonClick;
    /**
     * Both flags default to false, so the divider and break views stay GONE unless their setters
     * are called.
     */
    private boolean showDividerView;
    private boolean showBreakView;

    public ScBannerItem(String text) {
        this.text = text;
    }

    public void setLeftButton(String leftButtonText, View.OnClickListener leftButtonClick) {
        this.leftButtonText = leftButtonText;
        this.leftButtonClick = leftButtonClick;
    }

    public void setRightButton(String rightButtonText, View.OnClickListener rightButtonClick) {
        this.rightButtonText = rightButtonText;
        this.rightButtonClick = rightButtonClick;
    }

    public void setShowDividerView(boolean showDividerView) {
        this.showDividerView = showDividerView;
    }

    public void setShowBreakView(boolean showBreakView) {
        this.showBreakView = showBreakView;
    }

    @Override
    public ScBannerViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScBannerViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ScBannerViewHolder holder, int position, List<Object> payloads) {
        //Bindings
        holder.textView.setText(text);
        // The button row is shown when at least one label is non-empty by
        // ScStringUtils.isNotEmpty; for example, a right label alone makes the row visible with
        // only the right button filled in.
        if (ScStringUtils.isNotEmpty(leftButtonText) || ScStringUtils.isNotEmpty(rightButtonText)) {
            holder.buttonsLinearLayout.setVisibility(View.VISIBLE);
            if (ScStringUtils.isNotEmpty(leftButtonText)) {
                holder.leftButton.setText(leftButtonText);
                // A label without a listener is still shown; the click handler is attached only
                // when one was supplied.
                if (leftButtonClick != null) {
                    holder.leftButton.setOnClickListener(leftButtonClick);
                }
            }
            if (ScStringUtils.isNotEmpty(rightButtonText)) {
                holder.rightButton.setText(rightButtonText);
                if (rightButtonClick != null) {
                    holder.rightButton.setOnClickListener(rightButtonClick);
                }
            }
        } else {
            holder.buttonsLinearLayout.setVisibility(View.GONE);
        }
        holder.dividerView.setVisibility(showDividerView ? View.VISIBLE : View.GONE);
        holder.breakView.setVisibility(showBreakView ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so two banners with the same text are still distinct items to the
        // adapter.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_banner_item;
    }

}
