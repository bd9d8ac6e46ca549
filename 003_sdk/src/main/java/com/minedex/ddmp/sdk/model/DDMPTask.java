/*
 * Builds the payload for a form task. Values are grouped into DataModel entries and per-component
 * row tables, with optional user fields. toString serialises them as one JSON object with
 * formCode, formType, processId and data. formType starts as "true" and changes only through
 * setFormType.
 */
package com.minedex.ddmp.sdk.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDMPTask {

    private String processId;
    private String formCode;
    private String formType;
    /**
     * Default "CLIENT"; toString leaves it out, so it is read only through getSource.
     */
    private String source = "CLIENT";
    private List<DataModel> models = new ArrayList<>();
    private Map<String,List<DataModel>> tables = new HashMap<>();
    private String uid;
    private String userName;

    public DDMPTask(String formCode){
        this.formCode = formCode;
        this.formType = "true";
    }

    public DDMPTask addModel(DataModel model){
        models.add(model);
        return this;
    }

    /**
     * The first list given for an id is stored itself, not copied, so later calls for that id
     * append into the caller's list.
     */
    public DDMPTask addTable(String tableComponentId,List<DataModel> models){
        List<DataModel> ms = tables.get(tableComponentId);
        if(ms != null){
            ms.addAll(models);
        }else{
            ms = models;
        }
        tables.put(tableComponentId,ms);
        return this;
    }

    public DDMPTask setUid(String user){
        this.uid = user;
        return this;
    }
    
    public DDMPTask setUserName(String userName){
        this.userName = userName;
        return this;
    }

    public DDMPTask setFormType(String formType){
        this.formType = formType;
        return this;
    }


    @Override
    public String toString() {
        // Models are merged into one flat map keyed "model.field", with later duplicates
        // overwriting earlier ones. Tables go under data.table with keys "table." plus the
        // component id, so "items" becomes "table.items". User fields are added only when set.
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
        result.put("formCode",formCode);
        result.put("formType",formType);
        // No constructor sets processId, so it stays null unless setProcessId ran first.
        result.put("processId",processId);
        result.put("data",data);
        return JSON.toJSONString(result);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getFormType() {
        return formType;
    }

    public List<DataModel> getModels() {
        return models;
    }

    public void setModels(List<DataModel> models) {
        this.models = models;
    }

    /**
     * Returns the live map, so changes made through it alter what toString emits.
     */
    public Map<String, List<DataModel>> getTables() {
        return tables;
    }

    public void setTables(Map<String, List<DataModel>> tables) {
        this.tables = tables;
    }

    public String getUid() {
        return uid;
    }
    
    public String getUserName() {
        return userName;
    }
}
