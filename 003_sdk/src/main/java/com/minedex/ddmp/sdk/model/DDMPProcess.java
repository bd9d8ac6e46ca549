/*
 * Builds the payload that starts a process. Field values are grouped into DataModel entries,
 * either added whole or through dotted "model.field" paths in setValue, which reuses or creates
 * the matching model. Repeating rows go into per-component tables, and optional user fields can be
 * added. toString flattens all of it into one JSON object with processCode, processType and data.
 */
package com.minedex.ddmp.sdk.model;

import com.alibaba.fastjson.JSON;
import com.minedex.ddmp.sdk.exception.SdkRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDMPProcess {

    private String processCode;
    private String processType;
    private List<DataModel> models = new ArrayList<>();

    /**
     * Rows per table component id; each list becomes one array under data.table.
     */
    private Map<String,List<DataModel>> tables = new HashMap<>();

    private String uid;
    
    private String userName;

    private String source = "CLIENT";

    public DDMPProcess(){}

    public DDMPProcess(String processCode){
        this.processCode = processCode;
    }

    /**
     * Every addModel resets processType to "true", so setProcessType must run after the last
     * addModel for another value to stick.
     */
    public DDMPProcess addModel(DataModel model){
        models.add(model);
        this.processType = "true";
        return this;
    }

    /**
     * The first list given for an id is stored itself, not copied, so later calls for that id
     * append into the caller's list.
     */
    public DDMPProcess addTable(String tableComponentId,List<DataModel> models){
        List<DataModel> ms = tables.get(tableComponentId);
        if(ms != null){
            ms.addAll(models);
        }else{
            ms = models;
        }
        tables.put(tableComponentId,ms);
        return this;
    }

    public DDMPProcess setUid(String user){
        this.uid = user;
        return this;
    }
    
    public DDMPProcess setUserName(String userName){
        this.userName = userName;
        return this;
    }

    public DDMPProcess setProcessType(String processType){
        this.processType = processType;
        return this;
    }


    @Override
    public String toString(){
        // Fields of all models are merged into one flat map keyed "model.field"; a later model
        // with the same code and field overwrites the earlier value. Model order with amount 5 and
        // no user fields gives data {"order.amount":5,"table":{}}.
        Map<String,Object> data = new HashMap<>();
        for(DataModel item : models){
            data.putAll(item.toMap());
        }
        Map<String,List<Map>> table = new HashMap<>();
        for (String t : tables.keySet()) {
            List<DataModel> ms = tables.get(t);
            List<Map> ts = new ArrayList<>();
            for (DataModel m : ms) {
                ts.add(m.toMap());
            }
            table.put("table." + t,ts);
        }
        data.put("table",table);
        if(uid != null){
            data.put("SYSTEM_USER_CODE",uid);
        }
        if(userName != null){
            data.put("SYSTEM_RECEIPT_INFO",userName);
        }

        Map<String,Object> result = new HashMap<>();
        result.put("processCode",processCode);
        result.put("processType",processType);
        result.put("data",data);

        return JSON.toJSONString(result);
    }

    public String getSource() {
        return source;
    }

    public List<DataModel> getModels() {
        return models;
    }

    public void setModels(List<DataModel> models) {
        this.models = models;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Each key must be a String in "model.field" form; a null map is ignored.
     */
    public void setValue(Map data) {
        if(data == null)return;
        for (Object key : data.keySet()) {
            setValue((String) key,data.get(key));
        }
    }

    public void setValue(String field,Object value){
        // "order.amount" splits into order and amount; in "a.b.c" the part c is dropped, and a
        // name with no dot throws SdkRuntimeException.
        String[] s = field.split("\\.");
        if(s.length < 2){
            throw new SdkRuntimeException("\u701b\u6941\ue18c:" + field + "\u7f02\u54c4\u76af\u59af\u2033\u7037\u7f02\u682b\u721c");
        }
        this.setValue(s[0], s[1], value);
    }

    public void setValue(String model, String field, Object value) {
        // Model codes match case-insensitively and only the first match gets the value; otherwise
        // a new model is appended. Unlike addModel, this leaves processType unchanged.
        boolean found = false;
        for (DataModel m : this.models) {
            if (model.equalsIgnoreCase(m.getModelCode())) {
                m.addValue(field,value);
                found = true;
                break;
            }
        }
        if(!found){
            DataModel m = new DataModel(model);
            m.addValue(field,value);
            this.models.add(m);
        }
    }
}
