/*
 * Holder that pairs a phone number with message content, set and read through plain accessors with
 * no validation.
 */
package com.minedex.ddmp.sdk.model;

public class DDMPNote {

    private String phone;
    private String content;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
