/*
 * Describes a document by code and name plus a list of field names. setFields keeps the caller's
 * list reference, so later changes to that list show through.
 */
package com.minedex.ddmp.sdk.model;

import java.util.List;

public class Document {

    private String code;
    private String name;
    private List<String> fields;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
