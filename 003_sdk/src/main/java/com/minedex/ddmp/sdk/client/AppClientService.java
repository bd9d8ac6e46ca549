/*
 * Callback that DDMPClient forwards business-data updates to, keyed by model code and document id.
 */
package com.minedex.ddmp.sdk.client;

import java.util.Map;

public interface AppClientService {
     void updateBusinessData(String modelCode,String docId,Map<String,Object> businessData);
}
