/*
 * One named group of field values; toMap prefixes each field with the model code, so model order
 * with field amount becomes key "order.amount".
 */
package com.minedex.ddmp.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModel {

    private String modelCode;
    /**
     * Kept in insertion order with duplicates allowed, since addValue always appends.
     */
    private List<DataField> values = new ArrayList<>();

    public DataModel(String modelCode){
        this.modelCode = modelCode;
    }

    public Map<String,Object> toMap(){
        Map<String,Object> data = new HashMap<>();
        List<DataField> fs = this.getValues();
        for(DataField f : fs){
            data.put(this.getModelCode() + "." + f.getField(),f.getValue());
        }
        return data;
    }

    public void addValue(String fieldName, Object value){
        values.add(new DataField(fieldName,value));
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public List<DataField> getValues() {
        return values;
    }

    public void setValues(List<DataField> values) {
        this.values = values;
    }

    /**
     * Returns the first value with this name, while toMap keeps the last one for a repeated name;
     * name must be non-null once any values exist.
     */
    public Object getValue(String name) {
        if(values == null || values.size() == 0)return null;
        for (DataField field : values) {
            if(name.equals(field.getField())){
                return field.getValue();
            }
        }
        return null;
    }
}
