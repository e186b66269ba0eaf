// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

/** Makes the chips of a tokenizer and gives them the text view's look. */
public interface ChipCreator<C extends Chip> {
    C createChip(Context context, CharSequence text, Object data);

    /** A copy of an existing chip. */
    C createChip(Context context, C existingChip);

    void configureChip(C chip, ChipConfiguration chipConfiguration);
}
