/*
 * Parses a DDMP JSON reply with fastjson into code, msg, a data object converted to the requested
 * class, and an optional list of table rows as maps.
 */
package com.minedex.ddmp.sdk.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * <b>功能名：Response</b><br>
 * <b>用途：</b>DDMP 应答 {"code":"ok","msg":…,"data":…,"table":[…]}<br>
 */
public class Response<T> {
    private String code;
    private String msg;
    private T data;
    private List<Map> table;

    public static <T> Response<T> parseJSON(String json, Class<T> clazz) {
        JSONObject obj = JSONObject.parseObject(json);
        Response<T> rs = new Response<T>();
        rs.code = obj.getString("code");
        rs.msg = obj.getString("msg");
        rs.data = obj.getObject("data", clazz);
        JSONArray table = obj.getJSONArray("table");
        // A reply without a table array leaves table null, so getTable callers must handle null.
        if (table != null) {
            rs.table = table.toJavaList(Map.class);
        }
        return rs;
    }

    /**
     * Exact, case-sensitive comparison; a missing code counts as not ok.
     */
    public boolean isOk() {
        return "ok".equals(code);
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public List<Map> getTable() {
        return table;
    }
}
