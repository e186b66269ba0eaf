/*
 * A plain section header that shows a title with an optional divider beneath it. The divider flag
 * is read only in bindViewHolder.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScHeaderViewHolder;

public class ScHeaderItem extends AbstractFlexibleItem<ScHeaderViewHolder> {
  private String title;
  /**
   * Defaults to false, so the divider stays hidden unless setShowDividerView(true) is called. A
   * change takes effect at the next bind.
   */
  private boolean showDividerView;

  public ScHeaderItem(String title) {
    this.title = title;
  }

  public void setShowDividerView(boolean showDividerView) {
    this.showDividerView = showDividerView;
  }

  @Override
  public ScHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new ScHeaderViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter, ScHeaderViewHolder holder, int position, List list) {
    holder.titleTextView.setText(title);
    holder.dividerView.setVisibility(showDividerView ? View.VISIBLE : View.GONE);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_header_item;
  }

  @Override
  public boolean equals(Object o) {
    // Identity equality: two headers with equal titles are still separate adapter items.
    return this == o;
  }
}
