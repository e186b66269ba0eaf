/*
 * Callback handing back the selected users as a String list.
 */
package org.ralretor.volngo.dev.Interfaces;

import java.util.ArrayList;

public interface ScSelectedUsersInterface {
    void returnUsers(ArrayList<String> selectedUsers);
}
