// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipInfo;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text field that turns typed tokens into chips. Typing a chip terminator (see
 * {@link #addChipTerminator}) turns the text typed before it into a chip and drops the terminator;
 * deleting into a chip deletes the whole chip; a suggestion picked from the adapter's drop-down
 * becomes a chip. Chips are spans made by the {@link SpanChipTokenizer} (by default plain
 * {@link ChipSpan}s).
 */
public class NachoTextView extends AppCompatMultiAutoCompleteTextView {

    private final Map<Character, Integer> chipTerminators = new HashMap<>();
    private SpanChipTokenizer<? extends Chip> chipTokenizer;
    private boolean editChipOnTouch;
    private boolean moveChipToEndOnEdit;
    private boolean editing;
    private int changeStart;
    private int changeEnd;

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        chipTokenizer = new SpanChipTokenizer<>(getContext(), new ChipSpanChipCreator(), ChipSpan.class);
        chipTokenizer.applyConfiguration(chipConfiguration());
        setTokenizer(new CompletionTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!editing) {
                    changeStart = start;
                    changeEnd = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (editing) return;
                editing = true;
                try {
                    removeDamagedChips(text);
                    handleTerminators(text);
                } finally {
                    editing = false;
                }
            }
        });
    }

    /** The look of new chips, taken from this view's text size. */
    private ChipConfiguration chipConfiguration() {
        int textSize = Math.round(getTextSize());
        int height = Math.round(getTextSize() * 1.6f);
        return new ChipConfiguration(0xFF546E7A, 0xFFFFFFFF, textSize, height, height / 2,
                Math.round(getResources().getDisplayMetrics().density * 4));
    }

    /**
     * Typing {@code terminator} makes a chip of the unchipped text typed before it (the app passes
     * behaviour 2, "chipify up to the terminator", the only behaviour this stand-in has).
     */
    public void addChipTerminator(char terminator, int behavior) {
        chipTerminators.put(terminator, behavior);
    }

    /**
     * With {@code editChipOnTouch}, touching a chip turns it back into text to edit, moved to the
     * end of the field when {@code moveChipToEnd} is set.
     */
    public void enableEditChipOnTouch(boolean editChipOnTouch, boolean moveChipToEnd) {
        this.editChipOnTouch = editChipOnTouch;
        this.moveChipToEndOnEdit = moveChipToEnd;
    }

    /** Uses another tokenizer; the chips already there are made again by it. */
    public void setChipTokenizer(SpanChipTokenizer<? extends Chip> tokenizer) {
        List<ChipInfo> existing = new ArrayList<>();
        for (Chip chip : getAllChips()) {
            existing.add(new ChipInfo(chip.getText(), chip.getData()));
        }
        chipTokenizer = tokenizer;
        chipTokenizer.applyConfiguration(chipConfiguration());
        if (!existing.isEmpty()) {
            setTextWithChips(existing);
        }
    }

    /** Replaces the text with one chip per value (no data). */
    public void setText(List<String> chipValues) {
        List<ChipInfo> chips = new ArrayList<>();
        if (chipValues != null) {
            for (String value : chipValues) {
                chips.add(new ChipInfo(value, null));
            }
        }
        setTextWithChips(chips);
    }

    /** Replaces the text with one chip per entry. */
    public void setTextWithChips(List<ChipInfo> chips) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (chips != null) {
            for (ChipInfo chip : chips) {
                text.append(chipTokenizer.chipify(chip.getText(), chip.getData()));
            }
        }
        setText(text);
        setSelection(length());
    }

    public List<Chip> getAllChips() {
        Editable text = getText();
        List<Chip> chips = new ArrayList<>();
        if (text != null) {
            chips.addAll(chipTokenizer.findAllChips(0, text.length(), text));
        }
        return chips;
    }

    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (Chip chip : getAllChips()) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    /** The texts outside the chips, trimmed. */
    public List<String> getTokenValues() {
        Editable text = getText();
        List<String> values = new ArrayList<>();
        if (text != null) {
            for (int[] token : chipTokenizer.findAllTokens(text)) {
                values.add(text.subSequence(token[0], token[1]).toString());
            }
        }
        return values;
    }

    /** Makes a chip of every unchipped token, e.g. text typed after the last terminator. */
    public void chipifyAllUnterminatedTokens() {
        Editable text = getText();
        if (text == null) return;
        editing = true;
        try {
            List<int[]> tokens = chipTokenizer.findAllTokens(text);
            for (int i = tokens.size() - 1; i >= 0; i--) {
                int[] token = tokens.get(i);
                text.replace(token[0], token[1],
                        chipTokenizer.chipify(text.subSequence(token[0], token[1]).toString(), null));
            }
        } finally {
            editing = false;
        }
    }

    /** A chip whose text was cut into (e.g. by a backspace) goes as a whole. */
    private void removeDamagedChips(Editable text) {
        for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
            int start = text.getSpanStart(chip);
            int end = text.getSpanEnd(chip);
            if (start < 0) continue;
            if (!text.subSequence(start, end).toString().equals(chip.getText().toString())) {
                text.removeSpan(chip);
                text.delete(start, end);
                changeStart = Math.min(changeStart, start);
                changeEnd = Math.max(changeStart, changeEnd - (end - start));
            }
        }
    }

    private void handleTerminators(Editable text) {
        int i = Math.max(0, changeStart);
        while (i < Math.min(changeEnd, text.length())) {
            if (chipTerminators.containsKey(text.charAt(i)) && !chipTokenizer.isInChip(text, i)) {
                int tokenStart = tokenStart(text, i);
                String token = text.subSequence(tokenStart, i).toString().trim();
                CharSequence chip = chipTokenizer.chipify(token, null);
                text.replace(tokenStart, i + 1, chip);
                changeEnd += chip.length() - (i + 1 - tokenStart);
                i = tokenStart + chip.length();
            } else {
                i++;
            }
        }
    }

    /** Where the unchipped text that ends at index begins: after the last chip before it. */
    private int tokenStart(Spanned text, int index) {
        int start = 0;
        for (Chip chip : chipTokenizer.findAllChips(0, index, text)) {
            int end = text.getSpanEnd(chip);
            if (end <= index) start = Math.max(start, end);
        }
        return start;
    }

    private int tokenEnd(Spanned text, int index) {
        int end = index;
        while (end < text.length() && !chipTokenizer.isInChip(text, end)
                && !chipTerminators.containsKey(text.charAt(end))) {
            end++;
        }
        return end;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editChipOnTouch && event.getAction() == MotionEvent.ACTION_UP && getText() != null) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
                int start = text.getSpanStart(chip);
                int end = text.getSpanEnd(chip);
                if (start <= offset && offset < end) {
                    editing = true;
                    try {
                        chipTokenizer.unchipify(text, chip);
                        if (moveChipToEndOnEdit) {
                            CharSequence chipText = text.subSequence(start, end).toString();
                            text.delete(start, end);
                            text.append(chipText);
                        }
                    } finally {
                        editing = false;
                    }
                    setSelection(moveChipToEndOnEdit ? text.length() : end);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /** Finds the token being typed for the drop-down, and makes a picked suggestion a chip. */
    private class CompletionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            if (!(text instanceof Spanned)) return 0;
            int start = tokenStart((Spanned) text, cursor);
            for (int i = cursor - 1; i >= start; i--) {
                if (chipTerminators.containsKey(text.charAt(i))) {
                    start = i + 1;
                    break;
                }
            }
            while (start < cursor && Character.isWhitespace(text.charAt(start))) start++;
            return start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return text instanceof Spanned ? tokenEnd((Spanned) text, cursor) : text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return chipTokenizer.chipify(text.toString().trim(), null);
        }
    }
}
