// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos;

/** The look a NachoTextView gives its chips (colours and sizes in pixels). */
public class ChipConfiguration {
    private final int chipBackground;
    private final int chipTextColor;
    private final int chipTextSize;
    private final int chipHeight;
    private final int chipCornerRadius;
    private final int chipSpacing;

    public ChipConfiguration(int chipBackground, int chipTextColor, int chipTextSize, int chipHeight,
                             int chipCornerRadius, int chipSpacing) {
        this.chipBackground = chipBackground;
        this.chipTextColor = chipTextColor;
        this.chipTextSize = chipTextSize;
        this.chipHeight = chipHeight;
        this.chipCornerRadius = chipCornerRadius;
        this.chipSpacing = chipSpacing;
    }

    public int getChipBackground() {
        return chipBackground;
    }

    public int getChipTextColor() {
        return chipTextColor;
    }

    public int getChipTextSize() {
        return chipTextSize;
    }

    public int getChipHeight() {
        return chipHeight;
    }

    public int getChipCornerRadius() {
        return chipCornerRadius;
    }

    public int getChipSpacing() {
        return chipSpacing;
    }
}
