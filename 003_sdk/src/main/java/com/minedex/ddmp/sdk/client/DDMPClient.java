/*
 * Lazily created shared client that turns SDK operations into calls on a DDMPHttpInvoke and
 * returns the payload of each parsed Response. init stores the service URL and credentials and
 * builds that HTTP helper, so it must run before any remote method, because http stays null until
 * then. Each operation names a REST path plus an action or id segment and either posts a JSON body
 * or issues a GET. updateBusinessData makes no HTTP call and only forwards to an AppClientService
 * injected through the setter.
 */
package com.minedex.ddmp.sdk.client;

import com.alibaba.fastjson.JSON;
import com.minedex.ddmp.sdk.model.DDMPEmail;
import com.minedex.ddmp.sdk.model.DDMPNote;
import com.minedex.ddmp.sdk.model.DDMPProcess;
import com.minedex.ddmp.sdk.model.DDMPTask;
import com.minedex.ddmp.sdk.model.Document;
import com.minedex.ddmp.sdk.model.UserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>功能名：DDMPClient</b><br>
 */
public class DDMPClient {
    private String serviceURL;
    private String appId;
    private String appSecret;

    private DDMPHttpInvoke http;

    private AppClientService appClientService;
    private static DDMPClient instance;

    /**
     * 获取实例
     *
     * @return
     */
    public static DDMPClient getInstance() {
        // Creates the instance on the first call; later calls return that same object, so init
        // settings are shared by every caller.
        if (instance == null) {
            instance = new DDMPClient();

        }
        return instance;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 初始化
     */
    public void init(String serviceURL, String appId, String appSecret) {
        this.serviceURL = serviceURL;
        this.appId = appId;
        this.appSecret = appSecret;
        // A second init replaces the helper, so all later calls use the new URL and credentials.
        http = new DDMPHttpInvoke(serviceURL, appId, appSecret);

    }

    /**
     * 启动一个流程
     *
     * @param p
     */
    public String startProcess(DDMPProcess p) {
        // The body is p.toString() rather than a fastjson serialization as in sendMail; restUrl
        // joins the segments, e.g. "/process/action","start" becomes "process/action/start".
        Response<String> result = http.restPost(String.class, p.toString(), "/process/action", "start");
        return result.getData();
    }

    public String startTask(DDMPTask t) {
        Response<String> result = http.restPost(String.class, t.toString(), "/task/action", "start");
        return result.getData();
    }

    /**
     * 发送邮件
     *
     * @param m
     * @return
     */
    public String sendMail(DDMPEmail m) {
        // The email object is serialized with fastjson and posted to "email/sendMail".
        Response<String> result = http.restPost(String.class, JSON.toJSONString(m), "/email", "sendMail");

        return result.getData();
    }

    /**
     * 发送短信
     *
     * @param m
     * @return
     */
    public String sendNote(DDMPNote m) {
        Response<String> result = http.restPost(String.class, JSON.toJSONString(m), "/note", "sendSms");
        return result.getData();
    }


    /**
     * 获取人员信息
     *
     * @param empId
     * @return
     */
    public UserProfile getUserProfile(String empId) {
        // The id becomes the last path segment, e.g. "E1" gives "user/query/E1"; a null or blank
        // id is dropped by restUrl, leaving "user/query".
        Response<UserProfile> r = http.restGet(UserProfile.class, "/user/query", empId);
        return r.getData();
    }

    public DDMPProcess getProcess(String processCode) {
        Response<DDMPProcess> r = http.restGet(DDMPProcess.class, "/process/query", processCode);
        return r.getData();
    }


    public Document getDocument(String document) {
        Response<Document> rs = http.restGet(Document.class, "/document/query", document);
        return rs.getData();
    }

    /**
     * 单表查询
     *
     * @param fields   需要查询字段， 字段或表达式之间用，分隔，如 edu_code,edu_name  如果查询全部字段，可用*
     * @param params   可用于过滤的表参数， 参数及值成对出现，如：id,1,name,zhangsan  表示查询一条id为1&&name为zhansan的数据
     * @param document 表代码
     * @return
     */
    public List<Map> getDocumentRows(String document, String fields, String... params) {
        // Body has the shape {"fields":..., "params":[...], "document":...}, with the varargs kept
        // as a JSON array of alternating names and values.
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("fields", fields);
        ps.put("params", params);
        ps.put("document", document);



        Response<Map> r = http.restPost(Map.class, JSON.toJSONString(ps), "/data/query");
        // Rows come from the response's table, not its data.
        return r.getTable();
    }

    public void updateBusinessData(String modelCode, String docId,Map<String,Object> businessData){
        // Throws NullPointerException unless setAppClientService was called first.
        this.appClientService.updateBusinessData(modelCode,docId,businessData);
    }

    public AppClientService getAppClientService() {
        return appClientService;
    }

    public void setAppClientService(AppClientService appClientService) {
        this.appClientService = appClientService;
    }
}
