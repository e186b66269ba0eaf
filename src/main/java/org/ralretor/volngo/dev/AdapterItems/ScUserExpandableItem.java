/*
 * A list row model for FlexibleAdapter that describes one person entry: name, avatar, icons,
 * logos, tags, coloured chips, keyed extra text lines, an optional expand/collapse toggle and a
 * helper row of text, buttons and icons. Callers configure it through the setters and add-methods,
 * and bindViewHolder then rebuilds every dynamic part of the recycled ScUserExpandableViewHolder
 * from those fields. It clears each container first, so a reused view keeps no children from an
 * earlier item. The extra-text maps share string keys, so each key's text, drawables, click,
 * colour and typeface are combined at bind time in insertion order. filter matches the
 * whitespace-stripped, lower-cased name, and equals compares by identity.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.ViewHolders.ScUserExpandableViewHolder;

/**
 * Acts as an expandable parent whose sub items are any IFlexible, and as a filterable item whose
 * constraint is a String.
 */
public class ScUserExpandableItem extends AbstractExpandableItem<ScUserExpandableViewHolder, IFlexible> implements IFilterable<String> {

    /**
     * Keys into extraTextMap and its sibling maps. Adding under a key that already exists replaces
     * the earlier value but keeps the key's first position, because LinkedHashMap keeps insertion
     * order.
     */
    public static final String EXTRA_TEXT_KEY_ID = "ID";
    private static final String EXTRA_TEXT_KEY_PHONE = "PHONE";
    private static final String EXTRA_TEXT_KEY_EMAIL = "EMAIL";
    private static final String EXTRA_TEXT_KEY_INFO = "INFO";
    private static final String EXTRA_TEXT_KEY_REMARKS = "REMARKS";
    private static final String EXTRA_TEXT_KEY_TAGS = "TAGS";

    private String avatarUri;
    private String nameText;
    private ArrayList<String> logoUrls;
    /**
     * Drawable resource IDs for the name TextView's four sides. The default 0 means no drawable on
     * that side.
     */
    private int left, top, right, bottom;
    private ArrayList<Integer> iconDrawables;
    private ArrayList<String> tagTexts;
    /**
     * addChip fills these two maps together under the same key, and bind looks up the colour by
     * each text key.
     */
    private LinkedHashMap<String, String> chipTextMap = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> chipBackgroundColorMap = new LinkedHashMap<>();
    private LinkedHashMap<String, String> extraTextMap = new LinkedHashMap<>();
    /**
     * Each value is a list of four resource IDs in left, top, right, bottom order, as built by
     * addExtraTextDrawables.
     */
    private LinkedHashMap<String, ArrayList<Integer>> extraTextDrawablesMap = new LinkedHashMap<>();
    private LinkedHashMap<String, View.OnClickListener> extraTextClicksMap = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> extraTextColorsMap = new LinkedHashMap<>();
    /**
     * Holds a style int that bind passes to setTypeface(Typeface, int) as the style on top of the
     * view's current typeface.
     */
    private LinkedHashMap<String, Integer> extraTypeFacesMap = new LinkedHashMap<>();
    /**
     * The toggle label is built as extraToggleText alone, or, when there are sub items, as "text
     * (hide)" if expanded or "text (show)" if collapsed.
     */
    private String extraToggleText;
    private String extraToggleShowText;
    private String extraToggleHideText;
    /**
     * Returned as-is by getExpansionLevel.
     */
    private int expansionLevel = 0;
    private String helperText;
    private String helperBorderedText;
    /**
     * Drawable resource ID for the helper icon. Bind shows the icon only when this value is
     * greater than 0.
     */
    private int helperIcon;
    private View.OnClickListener helperIconClick;
    private View.OnClickListener helperOverflowIconClick;
    private String helperButtonText;
    private View.OnClickListener helperButtonClick;
    private View.OnClickListener onClick;
    /**
     * Caller's payload, stored under R.id.tag_object on each view that gets a click listener, so a
     * shared listener can read which item was tapped.
     */
    private Object object;
    private boolean shouldIndent;

    /**
     * Installed as the row click by bindViewHolder when a toggle label exists and the item has sub
     * items. The row view is the clicked view, and bind tags it with its holder under
     * R.id.tag_holder.
     */
    private View.OnClickListener toggleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScUserExpandableViewHolder holder = (ScUserExpandableViewHolder) view.getTag(R.id.tag_holder);
            holder.doExpansionToggle();
            // The label is rebuilt after doExpansionToggle, so isExpanded() is read after the
            // toggle call. For example, toggleText "Members" with hide text "hide" gives "Members
            // (hide)" while expanded.
            StringBuilder b = new StringBuilder(extraToggleText);
            if (hasSubItems()) {
                b.append(" (");
                b.append(isExpanded() ? extraToggleHideText : extraToggleShowText);
                b.append(")");
            }
            holder.toggleTextView.setText(b);
        }
    };

    /**
     * The name is trimmed here, so both the avatar initial and the filter work on the trimmed
     * value.
     */
    public ScUserExpandableItem(Object obj, String name, String avatarUri) {
        object = obj;
        nameText = ScStringUtils.trim(name);
        this.avatarUri = avatarUri;
    }

    /**
     * Sets the listener for the whole row. Bind overwrites this field with toggleClick when a
     * toggle label is set and sub items exist.
     */
    public void setClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    /**
     * Takes drawable resource IDs rather than Drawables, and 0 leaves that side empty.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setIconDrawables(ArrayList<Integer> iconDrawables) {
        this.iconDrawables = iconDrawables;
    }

    public void setLogoUrls(ArrayList<String> logoUrls) {
        this.logoUrls = logoUrls;
    }

    public void setTagTexts(ArrayList<String> tagTexts) {
        this.tagTexts = tagTexts;
    }

    /**
     * Calling it again with the same key replaces both the chip's text and its colour.
     */
    public void addChip(String key, String value, Integer backgroundColor) {
        chipTextMap.put(key, value);
        chipBackgroundColorMap.put(key, backgroundColor);
    }

    public void addExtraText(String key, String text) {
        extraTextMap.put(key, text);
    }

    /**
     * The four IDs are stored in the same order that bind later reads back by index 0 to 3.
     */
    public void addExtraTextDrawables(String key, int left, int top, int right, int bottom) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(left);
        list.add(top);
        list.add(right);
        list.add(bottom);
        extraTextDrawablesMap.put(key, list);
    }

    public void addExtraTextClick(String key, View.OnClickListener onClick) {
        extraTextClicksMap.put(key, onClick);
    }

    public void addExtraTextColor(String key, int color) {
        extraTextColorsMap.put(key, color);
    }

    public void addExtraTypeFace(String key, int typeFace) {
        extraTypeFacesMap.put(key, typeFace);
    }

    /**
     * The ID line's text comes from ScStringManager.getUserId.
     */
    public void addExtraIdText(int id) {
        addExtraText(EXTRA_TEXT_KEY_ID, ScStringManager.getUserId(id));
    }

    /**
     * Each preset extra line pairs its text with a 12dp icon placed on the left side only.
     */
    public void addExtraPhoneText(String phoneText) {
        addExtraText(EXTRA_TEXT_KEY_PHONE, phoneText);
        addExtraTextDrawables(EXTRA_TEXT_KEY_PHONE, R.drawable.ic_call_black_12dp, 0, 0, 0);
    }

    /**
     * Same as the single-argument form, plus a click listener for that line alone.
     */
    public void addExtraPhoneText(String phoneText, View.OnClickListener onClick) {
        addExtraPhoneText(phoneText);
        addExtraTextClick(EXTRA_TEXT_KEY_PHONE, onClick);
    }

    public void addExtraEmailText(String emailText) {
        addExtraText(EXTRA_TEXT_KEY_EMAIL, emailText);
        addExtraTextDrawables(EXTRA_TEXT_KEY_EMAIL, R.drawable.ic_email_black_12dp, 0, 0, 0);
    }

    public void addExtraEmailText(String emailText, View.OnClickListener onClick) {
        addExtraEmailText(emailText);
        addExtraTextClick(EXTRA_TEXT_KEY_EMAIL, onClick);
    }

    public void addExtraInfoText(String infoText) {
        addExtraText(EXTRA_TEXT_KEY_INFO, infoText);
        addExtraTextDrawables(EXTRA_TEXT_KEY_INFO, R.drawable.ic_info_outline_black_12dp, 0, 0, 0);
    }

    public void addExtraInfoText(String infoText, View.OnClickListener onClick) {
        addExtraInfoText(infoText);
        addExtraTextClick(EXTRA_TEXT_KEY_INFO, onClick);
    }

    public void addExtraRemarksText(String remarksText) {
        addExtraText(EXTRA_TEXT_KEY_REMARKS, remarksText);
        addExtraTextDrawables(EXTRA_TEXT_KEY_REMARKS, R.drawable.ic_speaker_notes_black_12dp, 0, 0, 0);
    }

    public void addExtraRemarksText(String remarksText, View.OnClickListener onClick) {
        addExtraRemarksText(remarksText);
        addExtraTextClick(EXTRA_TEXT_KEY_REMARKS, onClick);
    }

    /**
     * The list is joined into one comma-separated line, unlike tagTexts, which bind renders as
     * separate labels in the flexbox.
     */
    public void addExtraTagsText(ArrayList<String> tagsArray) {
        addExtraText(EXTRA_TEXT_KEY_TAGS, ScStringManager.getCommaSeparatedString(tagsArray));
        addExtraTextDrawables(EXTRA_TEXT_KEY_TAGS, R.drawable.ic_label_outline_black_12dp, 0, 0, 0);
    }

    /**
     * Adds the same joined tags line as the one-argument form, and also installs a click listener
     * on that line.
     */
    public void addExtraTagsText(ArrayList<String> tagsArray, View.OnClickListener onClick) {
        addExtraTagsText(tagsArray);
        addExtraTextClick(EXTRA_TEXT_KEY_TAGS, onClick);
    }

    /**
     * All three parts are needed: the state words are appended only when the item has sub items.
     */
    public void addExtraToggleText(String toggleText, String toggleShowText, String toggleHideText) {
        extraToggleText = toggleText;
        extraToggleShowText = toggleShowText;
        extraToggleHideText = toggleHideText;
    }

    public void setHelperText(String text) {
        helperText = text;
    }

    public void setHelperBorderedText(String text) {
        helperBorderedText = text;
    }

    /**
     * Pass 0 as the icon to keep the helper icon hidden. The click may be null, in which case the
     * icon shows without a listener.
     */
    public void setHelperIconWithClick(int icon, View.OnClickListener onClick) {
        helperIcon = icon;
        helperIconClick = onClick;
    }

    /**
     * The overflow icon is visible only while this listener is non-null.
     */
    public void setHelperOverflowIconClick(View.OnClickListener onClick) {
        helperOverflowIconClick = onClick;
    }

    public void setHelperButtonTextWithClick(String buttonText, View.OnClickListener onClick) {
        helperButtonText = buttonText;
        helperButtonClick = onClick;
    }

    /**
     * Stored here and handed back to the adapter through getExpansionLevel.
     */
    public void setExpansionLevel(int level) {
        expansionLevel = level;
    }

    /**
     * Controls only the visibility of the holder's indentation view.
     */
    public void setShouldIndent(boolean shouldIndent) {
        this.shouldIndent = shouldIndent;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_user_item;
    }

    @Override
    public ScUserExpandableViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScUserExpandableViewHolder(view, adapter);
    }

    @Override
    public int getExpansionLevel() {
        return expansionLevel;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               ScUserExpandableViewHolder holder, int position, List<Object> payload) {
        Context context = holder.itemView.getContext();
        // The placeholder initial is the first character of the trimmed name, so "Ann" gives "A"
        // and an empty name gives "".
        ScMediaManager.setAvatar(holder.iconImageView, avatarUri,
                ScStringUtils.isNotEmpty(nameText) ? nameText.substring(0, 1) : "");
        holder.nameTextView.setText(nameText);
        holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The holder is recycled, so icons added for an earlier item are removed before this
        // item's icons are added.
        holder.iconsLinearLayout.removeAllViews();
        // icons
        if (ScArrayUtils.isNotEmpty(iconDrawables)) {
            holder.iconsLinearLayout.setVisibility(View.VISIBLE);
            for (Integer iconDrawable : iconDrawables) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each icon gets an 8-unit left margin, which also spaces it from the view before
                // it.
                layoutParams.setMargins(ScResourceUtils.dimen_8, 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(iconDrawable);
                holder.iconsLinearLayout.addView(imageView);
            }
        } else {
            holder.iconsLinearLayout.setVisibility(View.GONE);
        }
        // Logo views are built by ScMediaManager from each URL and added in list order.
        holder.logosLinearLayout.removeAllViews();
        // logos
        if (ScArrayUtils.isNotEmpty(logoUrls)) {
            holder.logosLinearLayout.setVisibility(View.VISIBLE);
            for (String logoUrl : logoUrls) {
                holder.logosLinearLayout.addView(ScMediaManager.getLogoImageView(context, logoUrl));
            }
        } else {
            holder.logosLinearLayout.setVisibility(View.GONE);
        }
        // Tags become white caption-style labels on the chip colour, with a right and bottom
        // margin so they wrap cleanly in the flexbox.
        holder.tagsFlexboxLayout.removeAllViews();
        // tags
        if (ScArrayUtils.isNotEmpty(tagTexts)) {
            holder.tagsFlexboxLayout.setVisibility(View.VISIBLE);
            for (String tagText : tagTexts) {
                TextView textView = new TextView(context);
                textView.setText(tagText);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, ScResourceUtils.dimen_8, ScResourceUtils.dimen_4);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(ScResourceUtils.dimen_4, 0, ScResourceUtils.dimen_4, 0);
                textView.setBackgroundResource(R.color.sc_chip_color);
                TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_AppCompat_Caption);
                textView.setTextColor(Color.WHITE);
                holder.tagsFlexboxLayout.addView(textView);
            }
        } else {
            holder.tagsFlexboxLayout.setVisibility(View.GONE);
        }
        holder.chipsLinearLayout.removeAllViews();
        // chips
        ArrayList<String> chipKeys = new ArrayList<>(chipTextMap.keySet());
        if (ScArrayUtils.isNotEmpty(chipKeys)) {
            holder.chipsLinearLayout.setVisibility(View.VISIBLE);
            for (String chipKey : chipKeys) {
                TextView textView = new TextView(context);
                textView.setText(chipTextMap.get(chipKey));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(ScResourceUtils.dimen_8, 0, 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(ScResourceUtils.dimen_4, 0, ScResourceUtils.dimen_4, 0);
                textView.setTextColor(Color.WHITE);
                // The background colour is looked up by the same key as the text, since addChip
                // writes both maps at once.
                textView.setBackgroundColor(chipBackgroundColorMap.get(chipKey));
                holder.chipsLinearLayout.addView(textView);
            }
        } else {
            holder.chipsLinearLayout.setVisibility(View.GONE);
        }
        // extra toggles
        if (ScStringUtils.isNotEmpty(extraToggleText)) {
            holder.toggleTextView.setVisibility(View.VISIBLE);
            StringBuilder b = new StringBuilder(extraToggleText);
            if (hasSubItems()) {
                b.append(" (");
                b.append(isExpanded() ? extraToggleHideText : extraToggleShowText);
                b.append(")");
                setClick(toggleClick);
                holder.itemView.setTag(R.id.tag_holder, holder);
            }
            holder.toggleTextView.setText(b);
        } else {
            holder.toggleTextView.setVisibility(View.GONE);
        }
        // The ripple is added only for clickable rows. The object tag is how the listener
        // identifies the item.
        if (onClick != null) {
            ScMediaManager.setRippleBackground(holder.itemView);
            holder.itemView.setTag(R.id.tag_object, object);
            holder.itemView.setOnClickListener(onClick);
        } else {
            // Clears the background and listener so a recycled row does not keep the previous
            // item's click behaviour.
            holder.itemView.setBackground(null);
            holder.itemView.setOnClickListener(null);
        }
        // An empty or null text skips its key entirely, including any drawables, click, colour or
        // typeface stored for it.
        holder.extraLinearLayout.removeAllViews();
        // extra texts
        ArrayList<String> keys = new ArrayList<>(extraTextMap.keySet());
        for (String key : keys) {
            String text = extraTextMap.get(key);
            if (ScStringUtils.isNotEmpty(text)) {
                TextView textView = holder.getExtraTextView(context);
                textView.setText(text);
                textView.setMaxLines(2);
                ArrayList<Integer> integers = extraTextDrawablesMap.get(key);
                if (integers != null) {
                    // Drawables are applied only when all four side IDs are present.
                    if (integers.size() == 4) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(integers.get(0), integers.get(1),
                                integers.get(2), integers.get(3));
                    }
                }
                // This local shadows the row-level onClick field and applies only to this line.
                View.OnClickListener onClick = extraTextClicksMap.get(key);
                if (onClick != null) {
                    textView.setTag(R.id.tag_object, object);
                    textView.setOnClickListener(onClick);
                }
                Integer color = extraTextColorsMap.get(key);
                if (color != null) {
                    textView.setTextColor(color);
                }
                Integer typeFace = extraTypeFacesMap.get(key);
                if (typeFace != null) {
                    // Applies the style on top of the current typeface instead of replacing it.
                    textView.setTypeface(textView.getTypeface(), typeFace);
                }
                holder.extraLinearLayout.addView(textView);
            }
        }
        // helper
        boolean paddingAdded = false;
        if (ScStringUtils.isNotEmpty(helperText)) {
            holder.helperTextView.setVisibility(View.VISIBLE);
            holder.helperTextView.setText(helperText);
            paddingAdded = true;
        } else {
            holder.helperTextView.setVisibility(View.GONE);
        }
        if (ScStringUtils.isNotEmpty(helperBorderedText)) {
            holder.helperBorderedTextButton.setVisibility(View.VISIBLE);
            holder.helperBorderedTextButton.setText(helperBorderedText);
            if (paddingAdded) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.helperBorderedTextButton.getLayoutParams();
                layoutParams.leftMargin = ScResourceUtils.dimen_16;
            }
            paddingAdded = true;
        } else {
            holder.helperBorderedTextButton.setVisibility(View.GONE);
        }
        if (ScStringUtils.isNotEmpty(helperButtonText)) {
            holder.helperButton.setVisibility(View.VISIBLE);
            holder.helperButton.setText(helperButtonText);
            // Without a click, the tag and listener are cleared so a recycled button does not fire
            // the previous item's handler.
            if (helperButtonClick != null) {
                holder.helperButton.setTag(R.id.tag_object, object);
                holder.helperButton.setOnClickListener(helperButtonClick);
            } else {
                holder.helperButton.setTag(R.id.tag_object, null);
                holder.helperButton.setOnClickListener(null);
            }
            if (paddingAdded) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.helperButton.getLayoutParams();
                layoutParams.leftMargin = ScResourceUtils.dimen_16;
            }
            paddingAdded = true;
        } else {
            holder.helperButton.setVisibility(View.GONE);
        }
        // A value of 0 from the default field hides the icon.
        if (helperIcon > 0) {
            holder.helperIconImageView.setVisibility(View.VISIBLE);
            holder.helperIconImageView.setImageResource(helperIcon);
            if (helperIconClick != null) {
                holder.helperIconImageView.setTag(R.id.tag_object, object);
                holder.helperIconImageView.setOnClickListener(helperIconClick);
                // The borderless ripple is added only when the icon is clickable.
                ScMediaManager.setRippleBackgroundBorderless(holder.helperIconImageView);
            } else {
                holder.helperIconImageView.setTag(R.id.tag_object, null);
                holder.helperIconImageView.setOnClickListener(null);
            }
            if (paddingAdded) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.helperIconImageView.getLayoutParams();
                layoutParams.leftMargin = ScResourceUtils.dimen_16;
            }
            paddingAdded = true;
        } else {
            holder.helperIconImageView.setVisibility(View.GONE);
        }
        // The overflow icon is the last helper element, so paddingAdded is not updated after it.
        if (helperOverflowIconClick != null) {
            holder.helperOverflowIconImageView.setVisibility(View.VISIBLE);
            holder.helperOverflowIconImageView.setTag(R.id.tag_object, object);
            holder.helperOverflowIconImageView.setOnClickListener(helperOverflowIconClick);
            if (paddingAdded) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.helperOverflowIconImageView.getLayoutParams();
                layoutParams.leftMargin = ScResourceUtils.dimen_16;
            }
        } else {
            holder.helperOverflowIconImageView.setVisibility(View.GONE);
        }
        // indentation
        if (shouldIndent) {
            holder.indentationView.setVisibility(View.VISIBLE);
        } else {
            holder.indentationView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean filter(String constraint) {
        String filter = "";
        if (ScStringUtils.isNotEmpty(nameText)) {
            filter = nameText.replaceAll("\\s+", "").toLowerCase();
        }
        String search = "";
        if (ScStringUtils.isNotEmpty(constraint)) {
            search = constraint.replaceAll("\\s+", "").toLowerCase();
        }
        return filter.contains(search);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
