/*
 * Mutable user record whose uid, user name, email and phone are all strings set and read through
 * plain accessors.
 */
package com.minedex.ddmp.sdk.model;

public class UserProfile {

    /**
     * The example code passes this value to DDMPProcess.setUid when it starts a process for the
     * user.
     */
    private String uid;
    private String userName;
    private String email;
    private String phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
