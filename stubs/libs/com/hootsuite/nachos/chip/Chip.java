// Stand-in for Nachos (com.hootsuite.nachos), written for this project from the app's calls.
package com.hootsuite.nachos.chip;

/** A chip in a {@link com.hootsuite.nachos.NachoTextView}: its text and the data it stands for. */
public interface Chip {
    CharSequence getText();

    Object getData();
}
