// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

/** Makes {@link ChipSpan}s without icons and styles them from the view's configuration. */
public class ChipSpanChipCreator implements ChipCreator<ChipSpan> {

    @Override
    public ChipSpan createChip(Context context, CharSequence text, Object data) {
        return new ChipSpan(context, text, null, data);
    }

    @Override
    public ChipSpan createChip(Context context, ChipSpan existingChip) {
        return new ChipSpan(context, existingChip);
    }

    @Override
    public void configureChip(ChipSpan chip, ChipConfiguration chipConfiguration) {
        chip.setBackgroundColor(chipConfiguration.getChipBackground());
        chip.setTextColor(chipConfiguration.getChipTextColor());
        chip.setTextSize(chipConfiguration.getChipTextSize());
        chip.setChipHeight(chipConfiguration.getChipHeight());
        chip.setCornerRadius(chipConfiguration.getChipCornerRadius());
        chip.setChipSpacing(chipConfiguration.getChipSpacing());
    }
}
