// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Turns text into chips: a chip is a span of class {@code chipClass} laid over exactly its own
 * text. Text outside every chip is the unchipped tokens.
 */
public class SpanChipTokenizer<C extends Chip> {

    private final Context context;
    private final ChipCreator<C> chipCreator;
    private final Class<C> chipClass;
    private ChipConfiguration chipConfiguration;

    public SpanChipTokenizer(Context context, ChipCreator<C> chipCreator, Class<C> chipClass) {
        this.context = context;
        this.chipCreator = chipCreator;
        this.chipClass = chipClass;
    }

    public void applyConfiguration(ChipConfiguration chipConfiguration) {
        this.chipConfiguration = chipConfiguration;
    }

    /** The text as one chip (the text with the chip span over it); empty text gives "". */
    public CharSequence chipify(CharSequence text, Object data) {
        if (text == null || text.length() == 0) {
            return "";
        }
        C chip = chipCreator.createChip(context, text, data);
        if (chipConfiguration != null) {
            chipCreator.configureChip(chip, chipConfiguration);
        }
        SpannableString chipText = new SpannableString(chip.getText());
        chipText.setSpan(chip, 0, chipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipText;
    }

    /** The chips of this tokenizer's class that touch [start, end), in text order. */
    public List<C> findAllChips(int start, int end, Spanned text) {
        List<C> chips = new ArrayList<>(Arrays.asList(text.getSpans(start, end, chipClass)));
        Collections.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return chips;
    }

    /** The [start, end) ranges of the unchipped text between the chips, trimmed, none empty. */
    public List<int[]> findAllTokens(Spanned text) {
        List<int[]> tokens = new ArrayList<>();
        int from = 0;
        for (C chip : findAllChips(0, text.length(), text)) {
            addToken(tokens, text, from, text.getSpanStart(chip));
            from = Math.max(from, text.getSpanEnd(chip));
        }
        addToken(tokens, text, from, text.length());
        return tokens;
    }

    private static void addToken(List<int[]> tokens, CharSequence text, int start, int end) {
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        if (start < end) {
            tokens.add(new int[]{start, end});
        }
    }

    /** Whether the character at index lies in a chip. */
    public boolean isInChip(Spanned text, int index) {
        for (C chip : text.getSpans(index, index + 1, chipClass)) {
            if (text.getSpanStart(chip) <= index && index < text.getSpanEnd(chip)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the chip's span, leaving its text as plain text. */
    public void unchipify(Spannable text, Chip chip) {
        text.removeSpan(chip);
    }
}
