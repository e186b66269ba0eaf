// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.chip;

/** The text and data of a chip to be made (see NachoTextView.setTextWithChips). */
public class ChipInfo {
    private final CharSequence text;
    private final Object data;

    public ChipInfo(CharSequence text, Object data) {
        this.text = text;
        this.data = data;
    }

    public CharSequence getText() {
        return text;
    }

    public Object getData() {
        return data;
    }
}
