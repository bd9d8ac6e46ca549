/*
 * Mail message holder with recipient, copy recipient, subject and body as strings, each with a
 * plain getter and setter.
 */
package com.minedex.ddmp.sdk.model;

public class DDMPEmail {

    /**
     * to and cc are single strings; nothing here splits or checks addresses.
     */
    private String to;
    private String cc;
    private String subject;
    private String content;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
