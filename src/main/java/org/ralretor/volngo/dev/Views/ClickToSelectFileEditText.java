/*
 * An EditText that, on tap, asks ScIntentUtils.getDocument to let the user pick a document of the
 * given MIME types through the given Fragment. A red remove icon on the left edge, when visible,
 * clears the text when touched. The view registers itself as its touch listener.
 * setOnTouchListener is overridden to store an outer listener, which onTouch calls for touches
 * outside the icon. The icon starts hidden and callers switch it with setClearIconVisible. The
 * listener gets the field title when the picker opens and when the icon clears the text. The
 * Context must be a ScBaseActivity.
 */
package org.ralretor.volngo.dev.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;

public class ClickToSelectFileEditText extends AppCompatEditText implements View.OnTouchListener {

    private Context context;
    CharSequence mHint;
    String fieldTitle;
    String [] mimeTypes;
    OnItemSelectedListener onItemSelectedListener;
    Fragment fragment;
    Drawable clearTextIcon;
    View.OnTouchListener onTouchListener;

    public ClickToSelectFileEditText(Context context) {
        super(context);
        init(context);
    }

    public ClickToSelectFileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickToSelectFileEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.mHint = getHint();
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);

        this.clearTextIcon = ContextCompat.getDrawable(context, R.drawable.ic_remove_circle_red_24dp);
        // Both sides use the intrinsic height, so the icon is square; bounds must be set because
        // setCompoundDrawables does not size drawables itself.
        clearTextIcon.setBounds(0, 0, clearTextIcon.getIntrinsicHeight(), clearTextIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // The super call is needed because this class's own setOnTouchListener only stores a
        // delegate; storing this as the delegate would make onTouch call itself.
        super.setOnTouchListener(this);
    }

    public void setClearIconVisible(boolean visible) {
        // onTouch reads this visibility flag to decide whether touches at the left edge hit the
        // icon; the top, right and bottom drawables are kept as they were.
        clearTextIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(
                visible ? clearTextIcon : null,
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setFocusable(false);
        this.setClickable(true);
    }

    public void setData(String hint, String fieldTitle, String [] mimeTypes, Fragment fragment) {
        mHint = hint;
        this.fieldTitle = fieldTitle;
        this.mimeTypes = mimeTypes;
        this.fragment = fragment;
        configureOnClickListener();
    }

    private void configureOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScBaseActivity activity = (ScBaseActivity) ClickToSelectFileEditText.this.context;
                activity.dismissKeyboard();
                activity.clearAnyFocus();

                // 12 is the request code handed to getDocument; the listener below is told as soon
                // as the picker starts, before any file is chosen.
                ScIntentUtils.getDocument(activity, fragment, 12, mimeTypes);

                if  (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(fieldTitle);
                }
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String title);
        void onItemRemoved(String title);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouch) {
        // Stores the listener instead of registering it, so this view stays the real touch
        // listener and passes other touches on.
        this.onTouchListener = onTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventX = (int) event.getX();
        // Touches left of padding plus icon width hit the icon: with 16 px padding and a 48 px
        // icon, any x below 64. All such events are consumed so no click fires, and only ACTION_UP
        // clears the text.
        if (clearTextIcon.isVisible() && eventX < getPaddingLeft() +
                clearTextIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clearing the text does not hide the icon; callers must call setClearIconVisible
                // for that.
                setText("");
                if  (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemRemoved(fieldTitle);
                }
            }
            return true;
        }
        // Outside the icon, the stored listener decides; with none, false lets normal handling,
        // including the click, go on.
        return onTouchListener != null && onTouchListener.onTouch(v, event);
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
