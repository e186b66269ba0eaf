/*
 * Shows a collapsible section title whose colour and arrow reflect whether it is expanded. A tap
 * restyles the row for the coming state, then asks the holder to toggle expansion through the
 * adapter. Binding again restyles from isExpanded().
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.ViewHolders.ScHeaderExpandableViewHolder;

public class ScHeaderExpandableItem extends AbstractExpandableItem<ExpandableViewHolder, IFlexible> {
  private String title;

  public ScHeaderExpandableItem(String title) {
    this.title = title;
  }

  @Override
  public ScHeaderExpandableViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new ScHeaderExpandableViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter, ExpandableViewHolder holder, int position, List list) {

    // Only ScHeaderExpandableViewHolder has the title and icon views, so any other holder is left
    // untouched.
    if (!(holder instanceof ScHeaderExpandableViewHolder)) {
      return;
    }

    final ScHeaderExpandableViewHolder viewHolder = (ScHeaderExpandableViewHolder) holder;
    final Context context = viewHolder.itemView.getContext();

    viewHolder.titleTextView.setText(title);

    // Expanded shows the accent colour and an up arrow; collapsed shows sc_txt_color and a down
    // arrow.
    if (isExpanded()) {
      viewHolder.titleTextView.setTextColor(ScConstants.getAccentColor(context));
      viewHolder.iconImageView.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);

    } else {
      viewHolder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
      viewHolder.iconImageView.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
    }

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // isExpanded() is read before doExpansionToggle, so each branch applies the style of the
        // state being entered. An expanded header gets the collapsed look, then collapses.
        if (isExpanded()) {
          viewHolder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
          viewHolder.iconImageView.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);

        } else {
          viewHolder.titleTextView.setTextColor(ScConstants.getAccentColor(context));
          viewHolder.iconImageView.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
        }

        viewHolder.doExpansionToggle();
      }
    });
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_header_expandable_item;
  }

  /**
   * Identity equality: two headers with the same title are different items to the adapter.
   */
  @Override
  public boolean equals(Object o) {
    return this == o;
  }
}
