/*
 * Field name and value, both fixed by the constructor; no setters exist to change them.
 */
package com.minedex.ddmp.sdk.model;

public class DataField {

    private String field;
    private Object value;

    public DataField(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
