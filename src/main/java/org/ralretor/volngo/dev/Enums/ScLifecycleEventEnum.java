package org.ralretor.volngo.dev.Enums;

/**
 * FOREGROUNDED is the only value; no other lifecycle change has a constant here.
 */
public enum ScLifecycleEventEnum {

    FOREGROUNDED // Activity brought into foreground

}
