/*
 * Minimal JSON-over-HTTP transport for the SDK. The constructor stores a base URL that always ends
 * with "/" and a header map sent with every request. post and get build the full address with
 * finalURL, copy all stored headers onto an HttpURLConnection, read the whole body and parse it
 * with Response.parseJSON. I/O failures surface as SdkRuntimeException, and a parsed response that
 * is not ok surfaces as SdkBizException. restGet and restPost build the path from segments with
 * restUrl, while the varargs get turns alternating key/value strings into query parameters.
 */
package com.minedex.ddmp.sdk.client;

import com.minedex.ddmp.sdk.exception.SdkBizException;
import com.minedex.ddmp.sdk.exception.SdkRuntimeException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能名：DDMPHttpInvoke</b><br>
 */
public class DDMPHttpInvoke {
    private static Logger logger = LoggerFactory.getLogger(DDMPHttpInvoke.class);
    private String encoding;
    /**
     * Shared across calls; the Content-Length that post stores here stays in the map and goes out
     * with later requests too.
     */
    private Map<String, String> requestHeaders;
    private String serviceURL;

    /**
     * @param url
     * @param appId
     * @param appSecret
     */
    public DDMPHttpInvoke(String url, String appId, String appSecret) {
        this.encoding = "UTF-8";
        this.requestHeaders = new HashMap<String, String>();
        this.serviceURL = url;

        this.addHeader("appId", appId);
        this.addHeader("appSecret", appSecret);
        this.addHeader("Content-Type", "application/json");

        if (!this.serviceURL.endsWith("/")) {
            this.serviceURL = this.serviceURL + "/";
        }
    }

    /**
     * Same setup without credential headers; only Content-Type is sent.
     */
    public DDMPHttpInvoke(String url) {
        this.encoding = "UTF-8";
        this.requestHeaders = new HashMap<String, String>();
        this.serviceURL = url;

        this.addHeader("Content-Type", "application/json");

        if (!this.serviceURL.endsWith("/")) {
            this.serviceURL = this.serviceURL + "/";
        }
    }

    /**
     * @param uri
     * @param json
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> Response<T> post(String uri, String json, Class<T> clazz) {
        // Null params means no query string is appended.
        uri = finalURL(uri, null);

        StringBuffer response = new StringBuffer();
        try {
            // Content-Length counts encoded bytes, so a multi-byte character counts as more than
            // one.
            byte[] data = json.getBytes(this.encoding);
            this.setHeader("Content-Length", String.valueOf(data.length));
            URLStreamHandler handler = null;
            // The handler is chosen from the scheme and passed to new URL explicitly instead of
            // being looked up by the URL class.
            if (uri.toLowerCase().startsWith("https")) {
                handler = new sun.net.www.protocol.https.Handler();
            } else {
                handler = new sun.net.www.protocol.http.Handler();
            }
            URL url = new URL(null, uri, handler);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Iterator<String> it = this.requestHeaders.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String val = requestHeaders.get(key);
                conn.setRequestProperty(key, val);
            }
            conn.setDoInput(true);
            // Enabling output makes HttpURLConnection send the request as POST when the output
            // stream is opened.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            // readLine drops line breaks, so a multi-line body is joined into one string before
            // parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), this.encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            conn.disconnect();
        } catch (Exception e) {
            logger.error(String.valueOf(e.getMessage()));
            throw new SdkRuntimeException("http post " + uri + "  faied:" + e.getMessage());
        }

        // Parsing runs outside the try, after the connection is closed, so exceptions from it are
        // not wrapped.
        Response<T> rs = Response.parseJSON(response.toString(), clazz);
        if (!rs.isOk()) {
            // The server's msg is appended to a fixed prefix.
            throw new SdkBizException("\u93bf\u5d84\u7d94\u6fb6\u8fab\u89e6:" + rs.getMsg());
        }

        return rs;
    }

    /**
     * @param uri
     * @param params
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> Response<T> get(String uri, Map<String, String> params, Class<T> clazz) {
        // Non-blank params become the query string.
        uri = finalURL(uri, params);

        StringBuffer response = new StringBuffer();
        try {
            URLStreamHandler handler = null;
            if (uri.toLowerCase().startsWith("https")) {
                handler = new sun.net.www.protocol.https.Handler();
            } else {

                handler = new sun.net.www.protocol.http.Handler();
            }
            URL url = new URL(null, uri, handler);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Iterator<String> it = this.requestHeaders.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String val = requestHeaders.get(key);
                conn.setRequestProperty(key, val);
            }

            // Output is not enabled, so the connection keeps its default GET method.
            conn.setDoInput(true);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), this.encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            conn.disconnect();
        } catch (Exception e) {
            logger.error(String.valueOf(e.getMessage()));
            throw new SdkRuntimeException("http get " + uri + " failed:" + e.getMessage());
        }


        Response<T> rs = Response.parseJSON(response.toString(), clazz);
        if (!rs.isOk()) {
            throw new SdkBizException("\u93bf\u5d84\u7d94\u6fb6\u8fab\u89e6:" + rs.getMsg());
        }

        return rs;
    }

    /**
     * @param uri
     * @param clazz
     * @param ps    查询参数，键值成对出现
     * @return
     */
    public <T> Response<T> get(String uri, Class<T> clazz, String... ps) {
        // The loop advances i twice per pair: {"a","1","b"} reads a=1, then takes "b" as a key
        // with no value and drops it. A repeated key keeps its last value.
        Map<String, String> params = new HashMap<String, String>();
        if (ps != null) {
            for (int i = 0; i < ps.length; i++) {
                String key = ps[i++];
                if (i < ps.length) {
                    String value = ps[i];
                    params.put(key, value);
                }
            }
        }
        return get(uri, params, clazz);
    }

    /**
     * RESTFul风格接口调用
     *
     * @param clazz 返回类型
     * @param ps    路径参数
     * @return
     */
    public <T> Response<T> restGet(Class<T> clazz, String... ps) {
        // This resolves to the varargs get with no pairs, so the map is empty and no query string
        // is added.
        return get(restUrl(ps), clazz);
    }

    public <T> Response<T> restPost(Class<T> clazz, String json, String... ps) {
        return post(restUrl(ps), json, clazz);
    }

    /**
     * Skips null or blank segments, strips one leading slash from the first kept segment only and
     * joins the rest with "/". So "/user/query","E1" gives "user/query/E1", "a","/b" gives "a//b",
     * and no usable segment gives "".
     */
    private String restUrl(String... ps) {
        StringBuffer buf = new StringBuffer();
        if (ps != null) {
            boolean flag = false;
            for (String s : ps) {
                if (s == null || s.trim().length() == 0) {
                    continue;
                } else {
                    if (flag) {
                        buf.append("/");
                    } else {
                        s = s.startsWith("/") ? s.substring(1) : s;
                    }
                    flag = true;
                    buf.append(s);
                }
            }
        }
        return buf.toString();
    }

    public void setTimeout(long time) {

    }

    /**
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * One leading slash is removed before appending to the base URL, e.g. {id:"a b"} yields
     * "...?id=a+b". Keys are not encoded, blank values are skipped, and order follows HashMap
     * iteration, not insertion.
     */
    private String finalURL(String uri, Map<String, String> params) {
        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        String rs = this.serviceURL + uri;
        if (params != null) {
            boolean flag = false;
            StringBuffer buf = new StringBuffer();
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                String v = params.get(k);
                if (v == null || v.trim().length() == 0) {
                    continue;
                }
                if (!flag) {
                    buf.append("?");
                } else {
                    buf.append("&");
                }
                buf.append(k);
                buf.append("=");
                // The one-argument URLEncoder.encode uses the platform default charset, not
                // this.encoding.
                buf.append(URLEncoder.encode(v));
                flag = true;
            }
            rs = rs + buf.toString();

        }
        return rs;
    }

    /**
     * Puts into the map, replacing any earlier value under the same name, exactly as setHeader
     * does.
     */
    public void addHeader(String name, String value) {
        this.requestHeaders.put(name, value);
    }

    public void setHeader(String name, String value) {
        this.requestHeaders.put(name, value);
    }
}
