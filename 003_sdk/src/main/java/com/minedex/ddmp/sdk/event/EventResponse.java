/*
 * Carries one untyped result object; readers cast getData to the type they expect.
 */
package com.minedex.ddmp.sdk.event;

/**
 * <b>功能名：EventResponse</b><br>
 * <b>用途：</b>事件插件的返回<br>
 */
public class EventResponse {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
