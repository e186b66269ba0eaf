/*
 * Bundles a search event type, the tab it belongs to and a list of free-text entries. The list is
 * stored and handed back by reference, not copied.
 */
package org.ralretor.volngo.dev.Events;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Enums.ScSearchEventEnum;

public class ScSearchEvent {

    private ScSearchEventEnum type;
    private String tab;
    private ArrayList<String> freeData;

    public ScSearchEvent(ScSearchEventEnum type, String tab, ArrayList<String> freeData) {
        this.type = type;
        this.tab = tab;
        this.freeData = freeData;
    }

    public ScSearchEventEnum getType() {
        return type;
    }

    public ArrayList<String> getFreeData() {
        return freeData;
    }

    public String getTab() {
        return tab;
    }

}
