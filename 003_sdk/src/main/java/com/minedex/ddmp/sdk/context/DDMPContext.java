/*
 * Mutable holder of runtime state handed to plugins: user, process, document, a client reference
 * and an untyped bridge object, set and read through plain accessors with no validation.
 */
package com.minedex.ddmp.sdk.context;

import com.minedex.ddmp.sdk.client.DDMPClient;
import com.minedex.ddmp.sdk.model.DDMPProcess;
import com.minedex.ddmp.sdk.model.Document;
import com.minedex.ddmp.sdk.model.UserProfile;

/**
 * <b>功能名：DDMPContext</b><br>
 * <b>用途：</b>运行时环境<br>
 */
public class DDMPContext {
    private UserProfile user; // 基本用户信息
    private DDMPProcess process; // 流程相关

    private Document document;

    private Object brige;

    private DDMPClient ddmpClient;

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public DDMPProcess getProcess() {
        return process;
    }

    public void setProcess(DDMPProcess process) {
        this.process = process;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public DDMPClient getDdmpClient() {
        return ddmpClient;
    }

    public void setDdmpClient(DDMPClient ddmpClient) {
        this.ddmpClient = ddmpClient;
    }

    public Object getBrige() {
        return brige;
    }

    public void setBrige(Object brige) {
        this.brige = brige;
    }
    /**
     * clazz only fixes T; the cast is unchecked because of erasure, so a wrong type fails with
     * ClassCastException where the caller uses the result, not here.
     */
    public <T>T  brige(Class<T> clazz){
        return (T)brige;
    }
}
