/*
 * Renders one event card in a FlexibleAdapter list and wires its click handlers. With no payload,
 * bindViewHolder does a full bind: texts, the banner through Glide, date, quota, address, share
 * and detail clicks, and, outside an NGO session, bookmark, attendance status and the organization
 * link. With a payload, the first element replaces the stored event and only status and bookmark
 * views are refreshed. Listeners read the event field when clicked, so setEvent changes what later
 * clicks act on. The flag isUserSelectedSpinnerItem is shared by the spinner's touch and selection
 * listeners.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScEventDetailActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Enums.ScEventEnum;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScEventUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScEventViewHolder;

public class ScEventItem extends AbstractFlexibleItem<FlexibleViewHolder> {
  private ScEventModel event;
  private ScNgoModel ngo;
  /**
   * Set by a touch on the spinner and cleared before each programmatic selection, so
   * onItemSelected can tell a user's choice from a rebind.
   */
  private boolean isUserSelectedSpinnerItem;

  public ScEventItem(ScEventModel event, ScNgoModel ngo) {
    this.event = event;
    this.ngo = ngo;
  }

  public void setEvent(ScEventModel event) {
    this.event = event;
  }

  public ScEventModel getEvent() {
    return event;
  }

  @Override
  public ScEventViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new ScEventViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List list) {

    // Every view field used below belongs to ScEventViewHolder, so any other holder type is left
    // unbound.
    if (!(holder instanceof ScEventViewHolder)) {
      return;
    }

    final ScEventViewHolder viewHolder = (ScEventViewHolder) holder;
    final Context context = viewHolder.itemView.getContext();

    // A non-empty payload is a partial update; its first element must be an ScEventModel or the
    // cast throws. Texts and image keep what the last full bind set.
    if (list != null && !list.isEmpty()) {
      setEvent((ScEventModel) list.get(0));
      setUpEventStatus(context, viewHolder);
      setUpEventBookmark(context, viewHolder);

    } else {
      setUpTopMargin(adapter, viewHolder);

      viewHolder.nameTextView.setText(event.name);
      viewHolder.organizationNameTextView.setText(ngo.name);

      // Rewrites the URI's transformation tokens. With ScResourceUtils.screenWidth at 1080,
      // "w_auto" becomes "w_1080", "f_auto" becomes "f_jpg" and "dpr_auto" becomes
      // "dpr_auto,q_80".
      if (event.media != null && event.media.uri != null) {
        String processed = event.media.uri
                .replace("f_auto", "f_jpg")
                .replace("w_auto", "w_" + ScResourceUtils.screenWidth)
                .replace("dpr_auto", "dpr_auto,q_80");

        // This load skips Glide's memory cache and applies no transformation to the image.
        Glide.with(context).load(processed).skipMemoryCache(true).dontTransform().into(viewHolder.bannerImageView);
      } else {
        // A null load still goes through Glide, so a recycled holder does not keep the previous
        // event's banner.
        Glide.with(context).load((String) null).into(viewHolder.bannerImageView);
      }

      // Date
      String dateString = ScDateTimeManager.localDateTime(context, event.overall_start_date);
      viewHolder.dateTextView.setText(dateString);

      // Quota
      String quotaString = Integer.toString(event.going_count) + " " + context.getString(R.string.EVENT_HOW_MANY_GOING).toLowerCase();
      // For example, going_count 12 and total_quota 50 give "12 <going text in lower case>
      // (<TOTAL> 50)". An unlimited quota drops the part in brackets.
      if (!event.is_quota_unlimited) {
        quotaString += " (" + context.getString(R.string.TOTAL) + " " + Integer.toString(event.total_quota) + ")";
      }
      viewHolder.quotaTextView.setText(quotaString);

      // Address
      if (!TextUtils.isEmpty(event.address)) {
        viewHolder.addressTextView.setText(event.address);
      } else {
        viewHolder.addressTextView.setText(context.getString(R.string.TBD));
      }

      setUpEventShare(context, viewHolder);
      setUpEventDetail(context, viewHolder);

      // In an NGO session the spinner and bookmark are hidden and no bookmark, status or
      // organization handlers are set. The three status buttons are left as the layout or an
      // earlier bind set them.
      if (!ScConstants.isNgoLoggedIn()) {
        setUpEventBookmark(context, viewHolder);
        setUpEventStatus(context, viewHolder);
        setUpOrganizationView(context, viewHolder);

      } else {
        viewHolder.choicesSpinner.setVisibility(View.GONE);
        viewHolder.bookmarkImageView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_event_item;
  }

  /**
   * Identity equality: two items holding the same event are distinct. List lookups that use
   * equals, such as getGlobalPositionOf, match only this exact instance.
   */
  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  private void setUpTopMargin(FlexibleAdapter adapter, ScEventViewHolder viewHolder) {
    // The divider is hidden only when the item directly before this one is an ScNgoHeaderItem. A
    // position of 0 or less skips the lookup and keeps it visible.
    int globalPosition = adapter.getGlobalPositionOf(this);
    boolean isHeader = false;
    if (globalPosition > 0) {
      IFlexible item = adapter.getItem(globalPosition - 1);
      isHeader = item instanceof ScNgoHeaderItem;
    }
    viewHolder.breakView.setVisibility(isHeader ? View.GONE : View.VISIBLE);
  }

  private void setUpEventBookmark(final Context context, final ScEventViewHolder viewHolder) {
    // A bookmarked event shows the filled icon tinted with the accent colour. Otherwise the
    // outline icon is multiplied by white, which leaves its colours unchanged.
    if (ScBookmarkUtils.getInstance().isBookmarked(event)) {
      viewHolder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
      viewHolder.bookmarkImageView.setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.MULTIPLY);

    } else {
      viewHolder.bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
      viewHolder.bookmarkImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    viewHolder.bookmarkImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A logged-out user is sent to login or signup instead. The click does not redraw the icon
        // itself; the icon changes only on a later bind.
        if (ScConstants.isLoggedIn()) {
          ScBookmarkUtils.getInstance().toggleBookmark(event);

        } else {
          Intent i = new Intent(context, ScLoginSignupActivity.class);
          context.startActivity(i);
        }
      }
    });
  }

  private void setUpEventShare(final Context context, final ScEventViewHolder viewHolder) {
    viewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ScDataManager.doEventShare(context, event, ngo);
      }
    });

  }

  private void setUpEventStatus(final Context context, final ScEventViewHolder viewHolder) {
    // A null or empty attend_status means no reply yet, so the three buttons show. Any other
    // status shows the spinner preselected at that status's index.
    if (TextUtils.isEmpty(event.attend_status)) {
      viewHolder.goingButton.setVisibility(View.VISIBLE);
      viewHolder.notGoingButton.setVisibility(View.VISIBLE);
      viewHolder.interestedButton.setVisibility(View.VISIBLE);
      viewHolder.choicesSpinner.setVisibility(View.GONE);

      viewHolder.goingButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The event's current status is passed as the previous value alongside the new choice.
          ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.GOING, event, event.attend_status);
        }
      });
      viewHolder.notGoingButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.NOT_GOING, event, event.attend_status);
        }
      });
      viewHolder.interestedButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.INTERESTED, event, event.attend_status);
        }
      });

    } else {
      viewHolder.goingButton.setVisibility(View.GONE);
      viewHolder.notGoingButton.setVisibility(View.GONE);
      viewHolder.interestedButton.setVisibility(View.GONE);
      viewHolder.choicesSpinner.setVisibility(View.VISIBLE);
      // This programmatic selection fires onItemSelected without a touch, so the flag is cleared
      // first and no status change is sent.
      isUserSelectedSpinnerItem = false;
      // A status of, say, going selects whatever index getIndexFromAttendStatus maps it to. The
      // listeners are attached afterwards, but the cleared flag also covers a later callback.
      viewHolder.choicesSpinner.setSelection(ScEventUtils.getIndexFromAttendStatus(event.attend_status));

      viewHolder.choicesSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          isUserSelectedSpinnerItem = true;
          // Returning false lets the spinner still handle the touch and open its list.
          return false;
        }
      });

      viewHolder.choicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          // Only touch-started selections send a change. The position i is passed as the status,
          // so the spinner order must match what changeEventStatus expects.
          if (isUserSelectedSpinnerItem) {
            ScEventUtils.getInstance().changeEventStatus(context, i, event, event.attend_status);
            isUserSelectedSpinnerItem = false;

            // For a logged-out user, the spinner is put back to the index of the event's current
            // status.
            if (!ScConstants.isLoggedIn()) {
              viewHolder.choicesSpinner.setSelection(ScEventUtils.getIndexFromAttendStatus(event.attend_status));
            }
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
      });
    }
  }

  private void setUpEventDetail(final Context context, final ScEventViewHolder viewHolder) {
    viewHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The name and the banner open the same detail screen.
        goToEventDetail(context, viewHolder);
      }
    });

    viewHolder.bannerImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goToEventDetail(context, viewHolder);
      }
    });
  }

  private void setUpOrganizationView(final Context context, final ScEventViewHolder viewHolder) {
    viewHolder.organizationNameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Inside ScNgoProfileActivity the link does nothing, so tapping it never stacks a second
        // profile screen.
        if (!(context instanceof ScNgoProfileActivity)) {
          Intent i = new Intent(context, ScNgoProfileActivity.class);
          // The NGO is handed over through ScDataHolder under "DATA_NGO", not as an intent extra,
          // and is stored before the activity starts.
          ScDataHolder.getInstance().addData("DATA_NGO", ngo);
          context.startActivity(i);
        }
      }
    });
  }

  private void goToEventDetail(Context context, ScEventViewHolder viewHolder) {
    Intent intent = new Intent(context, ScEventDetailActivity.class);
    // The detail screen receives the event through ScDataHolder, set before the start.
    ScDataHolder.getInstance().setHolderEvent(event);

    // On API 21 and above, the banner is a shared element in a scene transition. This requires the
    // context to be an ScBaseActivity, or the cast throws.
    if (Build.VERSION.SDK_INT >= 21) {
      ImageView imageView = viewHolder.bannerImageView;
      String transitionName = context.getString(R.string.shared_image_transition);
      ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((ScBaseActivity) context, imageView, transitionName);
      context.startActivity(intent, options.toBundle());

    } else {
      context.startActivity(intent);
    }
  }
}
