/*
 * A text field that cannot be typed into: a tap opens a dialog with a checkbox list, lets the user
 * tick several entries (up to max), and writes the chosen labels back as its text. setData must
 * run first, because it stores the parallel key and value lists, snapshots the current selection
 * and installs the click listener. Each row tap adds or removes a key in the shared selectedKeys
 * list. OK saves a new snapshot, builds the labels (putting the typed text in place of "SC_OTHER")
 * and tells the listener, while Cancel restores the last snapshot. With the "ranking" style,
 * entries are numbered by the order in which they were ticked.
 */
package org.ralretor.volngo.dev.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ClickToSelectMultiEditText extends AppCompatEditText {

    /**
     * keys and values are parallel, so the label for keys.get(i) is values.get(i). selectedKeys is
     * the caller's own list and is changed in place, while oldSelectedKeys is the copy that Cancel
     * restores.
     */
    ArrayList<String> keys, values, selectedKeys, oldSelectedKeys, styles;
    /**
     * Array copy of values given to the ArrayAdapter; its length sets how many rows the dialog
     * shows.
     */
    String[] listableValues;

    OnItemSelectedListener onItemSelectedListener;

    CharSequence mHint;
    Context context;

    /**
     * A null max means there is no cap on how many entries can be ticked.
     */
    Integer max;

    /**
     * Text typed into the "SC_OTHER" row, updated on every edit and reported in place of that key.
     */
    String otherText;

    public ClickToSelectMultiEditText(Context context) {
        super(context);
        init(context);
    }

    public ClickToSelectMultiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickToSelectMultiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Keeps the XML hint as the dialog title until setData replaces it.
        mHint = getHint();
        // The interceptor's onCreateActionMode returns false, which stops the copy/paste bar, and
        // long clicks are turned off, so the field only reacts to a plain click.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reapplied on every draw so a tap fires the click listener instead of focusing the field
        // for typing.
        setFocusable(false);
        setClickable(true);
    }

    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Precondition: keys must hold at least as many items as values, and every selected key other
     * than "SC_OTHER" must appear in keys, because the OK handler looks up its label by
     * keys.indexOf.
     */
    public void setData(String hint, ArrayList<String> keys, ArrayList<String> values, ArrayList<String> selectedKeys, ArrayList<String> styles, Integer max) {
        this.mHint = hint;

        this.keys = keys;
        this.values = values;
        // The snapshot is taken from the initial selection, so a Cancel before any OK returns to
        // exactly what was passed in.
        this.oldSelectedKeys = ScSerializationUtils.clone(selectedKeys);
        this.selectedKeys = selectedKeys;
        this.listableValues = new String[values.size()];

        this.styles = styles;

        this.max = max;

        int index = 0;
        for (String value : values) {
            listableValues[index] = value;
            index++;
        }

        configureOnClickListener();
    }

    private void configureOnClickListener() {

        // The cast requires the view's context to be a ScBaseActivity.
        setOnClickListener(v -> {
            ((ScBaseActivity)context).clearAnyFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(mHint)
                    .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, id) -> {

                        // The snapshot moves forward on OK, so a later Cancel rolls back only to
                        // this confirmed selection.
                        oldSelectedKeys = ScSerializationUtils.clone(selectedKeys);

                        ArrayList<String> selectedKeysToVerifyAndDecide = new ArrayList<>();
                        ArrayList<String> labels = new ArrayList<>();

                        // Labels follow tick order, not list order. Example: with keys
                        // [a,b,SC_OTHER] and values [Apple,Banana,Other], ticking b and then
                        // SC_OTHER with "Kiwi" typed gives keys [b,Kiwi] and labels [Banana,Kiwi].
                        for (int i = 0; i < selectedKeys.size(); i++) {
                            String key = selectedKeys.get(i);
                            if (key.equals("SC_OTHER")) {
                                selectedKeysToVerifyAndDecide.add(otherText);
                                labels.add(otherText);
                            }  else {
                                selectedKeysToVerifyAndDecide.add(key);

                                int index = keys.indexOf(key);
                                String value = values.get(index);
                                labels.add(value);
                            }
                        }

                        String result;

                        if (styles.contains("ranking"))
                            result = ScStringManager.getNumberedCommaSeparatedString(labels);
                        else
                            result = ScStringManager.getCommaSeparatedString(labels);

                        setText(result);

                        if (onItemSelectedListener != null)
                            onItemSelectedListener.onMultiItemSelectedListener(selectedKeysToVerifyAndDecide, otherText);

                    }).setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, id) -> {
                // Restores in place rather than assigning a new list, so the caller's list
                // reference stays shared.
                selectedKeys.clear();
                selectedKeys.addAll(oldSelectedKeys);
            }).setAdapter(new ArrayAdapter<String>(context, R.layout.widget_multi_select_item, listableValues) {
                // Holds the row's views in the row tag, so recycled rows skip findViewById.
                class ViewHolder {
                    CheckBox checkBox;
                    TextView title;
                    EditText other;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The same position indexes both lists, which is why they must line up.
                    final String key = keys.get(position);
                    final String value = values.get(position);

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.widget_multi_select_item, null);
                        holder = new ViewHolder();
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.multi_select_check_box);
                        holder.title = (TextView) convertView.findViewById(R.id.multi_select_title);
                        holder.other = (EditText) convertView.findViewById(R.id.multi_select_other);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // The listener is set again on every bind, so a recycled row toggles its
                    // current key. Removing always works, but adding is silently ignored once max
                    // is reached. For example, with max=2 and [a,b] ticked, tapping c does nothing
                    // and tapping a removes it. notifyDataSetChanged then rebinds every row so the
                    // checkboxes and ranking numbers update.
                    convertView.setOnClickListener(v -> {
                        if (selectedKeys.contains(key)) {
                            selectedKeys.remove(key);
                        }
                        else {
                            if (max == null || selectedKeys.size() < max)
                                selectedKeys.add(key);
                            else
                                return;
                        }

                        notifyDataSetChanged();
                    });

                    boolean hasRankingEnumeration = styles.contains("ranking");
                    // The checkbox state comes from selectedKeys on each bind, not from the
                    // checkbox itself.
                    holder.checkBox.setChecked(selectedKeys.contains(key));

                    if (key.equals("SC_OTHER")) {
                        holder.other.setVisibility(View.VISIBLE);
                        holder.other.setText(otherText);
                        holder.other.setHint(getResources().getString(R.string.COMMON_OTHER));

                        if (hasRankingEnumeration) {
                            if (selectedKeys.contains(key)) {
                                holder.title.setVisibility(View.VISIBLE);
                                // The rank is the key's position in selectedKeys plus one, so the
                                // second entry ticked shows "2.".
                                holder.title.setText((selectedKeys.indexOf(key))+1 + ".");
                            } else {
                                holder.title.setText(null);
                                holder.title.setVisibility(View.GONE);
                            }
                        } else
                            holder.title.setVisibility(View.GONE);

                        // The Other text box is only editable while its row is ticked.
                        if (!selectedKeys.contains(key)) {
                            holder.other.setText(null);
                            holder.other.setEnabled(false);
                        } else {
                            holder.other.setEnabled(true);
                        }

                        // Copies each edit into otherText, which the OK handler reads.
                        holder.other.addTextChangedListener(new TextWatcher() {

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                otherText = s.toString();
                            }

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });
                    } else {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.other.setVisibility(View.GONE);

                        if (hasRankingEnumeration) {
                            if (selectedKeys.contains(key)) {
                                // A ticked row in ranking mode shows a "n. " prefix before its
                                // label, for example "1. Apple".
                                holder.title.setText((selectedKeys.indexOf(key))+1 + ". " + value);
                            } else {
                                holder.title.setText(value);
                            }
                        } else
                            holder.title.setText(value);
                    }

                    return convertView;
                }
            }, null);

            final Dialog dialog = builder.create();
            // The dialog cannot be dismissed with back or an outside tap, so it only closes
            // through OK or Cancel, and the row taps already applied to selectedKeys are always
            // either confirmed or rolled back.
            dialog.setCancelable(false);
            dialog.show();
            if (dialog.getWindow() != null) {
                // Clearing these flags lets the Other text box inside the list dialog take focus
                // and bring up the soft keyboard. The resize mode shrinks the dialog to fit above
                // the keyboard.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Receives the selected keys in tick order with otherText replacing "SC_OTHER", plus otherText
     * itself.
     */
    public interface OnItemSelectedListener {
        void onMultiItemSelectedListener(ArrayList<String> selectedKeys, String otherText);
    }
}
