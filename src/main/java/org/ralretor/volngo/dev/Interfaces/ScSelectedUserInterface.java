/*
 * Callback handing back one chosen ScUserModel as selectedUser.
 */
package org.ralretor.volngo.dev.Interfaces;

import org.ralretor.volngo.dev.Models.ScUserModel;

public interface ScSelectedUserInterface {
    void returnUser(ScUserModel selectedUser);
}
