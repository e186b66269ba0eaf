/*
 * Reports a dynamic form data change, naming the field by its title; TYPE_DATA_CHANGED is the
 * nested enum's only value.
 */
package org.ralretor.volngo.dev.Events;

public class ScDynamicFormEvent {

    public enum ScDynamicFormEnum {
        TYPE_DATA_CHANGED
    }

    private ScDynamicFormEnum type;
    private String fieldTitle;

    public ScDynamicFormEvent(ScDynamicFormEnum type, String fieldTitle) {
        this.type = type;
        this.fieldTitle = fieldTitle;
    }

    public ScDynamicFormEnum getType() {
        return type;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }
}
