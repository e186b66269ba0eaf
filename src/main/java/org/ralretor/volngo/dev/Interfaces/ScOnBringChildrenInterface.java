/*
 * Callback for a click, passing the boolean canBringChildren flag.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScOnBringChildrenInterface {
    void onBringChildrenClick(boolean canBringChildren);
}
