/*
 * Callback told which ScMediaSelectEnum value was picked.
 */
package org.ralretor.volngo.dev.Interfaces;

import org.ralretor.volngo.dev.Enums.ScMediaSelectEnum;

public interface ScMediaSelectInterface {
    void onSelected(ScMediaSelectEnum scMediaSelectEnum);
}
