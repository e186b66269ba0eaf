/*
 * An EditText that opens a single-choice dialog of strings on tap instead of taking typed input.
 * setData copies the items into the array the adapter shows and sets finalSelected, the committed
 * index. Each tap copies finalSelected into mSelected, the working choice that row clicks change.
 * OK copies mSelected back to finalSelected, writes the item text, or the typed text for the
 * SC_OTHER entry, into the field, and notifies the listener. Cancel leaves finalSelected as it
 * was, so the next tap starts from the last confirmed choice. The hosting Context must be a
 * ScBaseActivity.
 */
package org.ralretor.volngo.dev.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.R;

public class ClickToSelectEditText extends AppCompatEditText {

    private Context context;
    CharSequence mHint;
    ArrayList<String> mItems;
    String[] mListableItems;
    /**
     * -1 means no row is chosen; mSelected is the choice inside an open dialog, and finalSelected
     * is the last one confirmed with OK.
     */
    int mSelected = -1;
    int finalSelected = -1;
    /**
     * Shared by the watcher on the other row's EditText and the OK handler; it is not reset
     * between dialog openings.
     */
    String otherText;
    OnItemSelectedListener<String> onItemSelectedListener;

    public ClickToSelectEditText(Context context) {
        super(context);
        init(context);
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.mHint = getHint();
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setFocusable(false);
        this.setClickable(true);
    }

    /**
     * selectedId is an index into items, or -1 for none; calling setData again replaces the click
     * listener.
     */
    public void setData(String hint, ArrayList<String> items, int selectedId) {
        mHint = hint;
        mItems = items;
        finalSelected = selectedId;

        // The array keeps the list's order, so positions match mItems indices: items [A, B,
        // SC_OTHER] give positions 0 to 2, and the OK handler reads mItems.get at that same
        // position.
        mListableItems = new String [mItems.size()];
        int i = 0;
        for (String item: mItems) {
            mListableItems[i] = item;
            i += 1;
        }
        configureOnClickListener();
    }

    private void configureOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScBaseActivity) context).clearAnyFocus();
                // Resets the working choice to the committed one, so rows picked in a cancelled
                // dialog do not carry over.
                mSelected = finalSelected;
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.widget_single_select_item, mListableItems) {

                    class ViewHolder {
                        RadioButton radio;
                        TextView title;
                        EditText other;
                    }

                    // One holder field is reassigned on every getView call, taken from the row's
                    // tag when the row view is reused.
                    ViewHolder holder;

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // New row views are inflated and get a holder stored in their tag;
                        // recycled ones reuse that holder instead of looking up child views again.
                        if (convertView == null) {
                            convertView = layoutInflater.inflate(R.layout.widget_single_select_item, null);
                            holder = new ViewHolder();
                            holder.radio = convertView.findViewById(R.id.single_select_radio);
                            holder.title = convertView.findViewById(R.id.single_select_title);
                            holder.other = convertView.findViewById(R.id.single_select_other);

                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder)convertView.getTag();
                        }

                        // Select this row when it is clicked
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click on a new row moves the choice and redraws every row, so
                                // only one radio is checked; clicking the chosen row does nothing.
                                if (position != mSelected) {
                                    mSelected = position;
                                    notifyDataSetChanged();
                                }
                            }
                        });

                        // The radio's state is rebuilt from mSelected on each bind, not kept from
                        // its own clicks.
                        if (position == mSelected) {
                            holder.radio.setChecked(true);
                        } else {
                            holder.radio.setChecked(false);
                        }

                        // The SC_OTHER entry is shown as an editable field with the COMMON_OTHER
                        // hint instead of a title, and the field shows otherText.
                        if (mListableItems[position].equals("SC_OTHER")) {
                            holder.title.setVisibility(View.GONE);
                            holder.other.setVisibility(View.VISIBLE);
                            holder.other.setText(otherText);
                            holder.other.setHint(ClickToSelectEditText.this.getResources().getString(R.string.COMMON_OTHER));

                            // When the other row is not chosen, its field is emptied and disabled,
                            // so free text can be typed only once that row is selected.
                            if (mSelected != position) {
                                holder.other.setText(null);
                                holder.other.setEnabled(false);
                            } else {
                                holder.other.setEnabled(true);
                            }

                            holder.other.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Every edit is copied into otherText, which the OK handler
                                    // reads later.
                                    otherText = s.toString();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                        } else {
                            holder.title.setVisibility(View.VISIBLE);
                            holder.other.setVisibility(View.GONE);
                            holder.title.setText(mListableItems[position]);
                        }
                        return convertView;
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ClickToSelectEditText.this.context);

                builder.setTitle(mHint)
                        .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Commits only when a row is chosen. Example: items [A, B,
                                // SC_OTHER], row 2 picked and X typed, so the field shows X and
                                // the listener gets SC_OTHER, 2 and X.
                                if (mSelected >= 0) {
                                    finalSelected = mSelected;
                                    if (mListableItems[mSelected].equals("SC_OTHER")) {
                                        setText(otherText);
                                    } else {
                                        setText(mListableItems[mSelected]);
                                    }

                                    if  (onItemSelectedListener != null) {
                                        onItemSelectedListener.onItemSelectedListener(mItems.get(mSelected), mSelected, otherText);
                                    }
                                } else if (onItemSelectedListener != null) {
                                    // With no row chosen, the field text is left as it was, and
                                    // the listener gets a null item and -1.
                                    onItemSelectedListener.onItemSelectedListener(null, mSelected, otherText);
                                }
                            }
                        })
                        .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, null)
                        .setSingleChoiceItems(adapter, mSelected, new DialogInterface.OnClickListener() {
                            // Left empty because the rows' own click listeners set in getView
                            // track the choice; mSelected given above marks the checked row when
                            // the dialog opens.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                Dialog dialog = builder.create();
                dialog.show();
                
                // Change soft input mode
                if (dialog.getWindow() != null) {
                    // Clearing these flags lets the other row's EditText take focus and raise the
                    // soft keyboard inside the dialog; ADJUST_RESIZE shrinks the window so the
                    // field stays in view.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
    }

    public interface OnItemSelectedListener<T> {
        /**
         * The item is null and SelectedId is -1 when nothing was chosen; otherText is passed
         * whichever item was picked.
         */
        void onItemSelectedListener(T itemSelected, Integer SelectedId, String otherText);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<String> listener) {
        this.onItemSelectedListener = listener;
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

}
