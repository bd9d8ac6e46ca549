/*
 * Keeps two independent collections: the ordered list of declared parameter names, and a map of
 * values by name. setValue does not check that a name was declared.
 */
package com.minedex.ddmp.sdk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>功能名：EventParam</b><br>
 * <b>用途：</b>事件插件的参数：登记的参数名及调用方给出的值<br>
 */
public class EventParam {
    private List<String> params = new ArrayList<>();
    /**
     * getValue returns null for an unset name, and setting a name again replaces its value.
     */
    private Map<String, Object> values = new HashMap<>();

    public void addParam(String name) {
        params.add(name);
    }

    public List<String> getAllParam() {
        return params;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
