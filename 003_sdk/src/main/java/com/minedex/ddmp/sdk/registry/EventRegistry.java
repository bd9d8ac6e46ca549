/*
 * Keeps a process-wide table of event plugins keyed by name and mirrors it into a JSON file. When
 * the class first loads, ServiceLoader finds each EventPlugin implementation and calls its
 * registry method. That method builds an instance of this class and hands it to doRegistry, which
 * stores it and rewrites the file. Lookups then go through findRegistry and getAllPluginNames.
 */
package com.minedex.ddmp.sdk.registry;

import com.minedex.ddmp.sdk.event.EventParam;
import com.minedex.ddmp.sdk.event.EventPlugin;
import com.minedex.ddmp.sdk.exception.SdkRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventRegistry {

    private static Logger logger = LoggerFactory.getLogger(EventRegistry.class);
    /**
     * Shared, unsynchronised HashMap; a later registration with the same name replaces the earlier
     * one.
     */
    private static Map<String, EventRegistry> plugins = new HashMap<>();

    private String name;  //event name
    private String remark;
    private String clazz; //class full name
    private EventParam params;

    private EventPlugin instance;

    static {
        // Runs once per class load; reload can be called again, for example with another class
        // loader, and re-registers each plugin it finds.
        reload(Thread.currentThread().getContextClassLoader());
    }

    public static void reload(ClassLoader cl) {
        // ServiceLoader reads META-INF/services entries for EventPlugin and creates each listed
        // class with its no-argument constructor.
        ServiceLoader<EventPlugin> eventPlugins = ServiceLoader.load(EventPlugin.class,cl);
        for (EventPlugin plugin : eventPlugins) {
            plugin.registry();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public EventParam getParams() {
        return params;
    }

    public void setParams(EventParam params) {
        this.params = params;
    }

    public void addParam(String name){
        if(this.params == null){
            this.params = new EventParam();
        }
        this.params.addParam(name);
    }

    public EventPlugin getInstance() {
        return instance;
    }

    public void setInstance(EventPlugin instance) {
        this.instance = instance;
    }


    public static void doRegistry(EventRegistry registry) throws IOException {
        // The file is rewritten on every registration, so n plugins cause n writes, each listing
        // all plugins registered so far.
        plugins.put(registry.getName(), registry);
        createRegistryFile();
    }

    private static void createRegistryFile() throws IOException {
        URL root = Thread.currentThread().getContextClassLoader().getResource("");
        //从打包的 jar 运行时没有源码目录可写
        if (root == null || !"file".equals(root.getProtocol())) {
            return;
        }
        String path = root.getPath();
        // Three trims of the last slash walk up from the class-path root: "/proj/target/classes/"
        // becomes "/proj/target/classes", "/proj/target", then "/proj", giving
        // "/proj/src/main/resources/ddmp-events.json".
        path = path.substring(0, path.lastIndexOf("/"));
        path = path.substring(0, path.lastIndexOf("/"));
        path = path.substring(0, path.lastIndexOf("/"));
        String filePath = path + "/src/main/resources/ddmp-events.json";

        File file = new File(filePath);
        try {
            // createNewFile returns false when the file already exists; that case is only logged,
            // and the content is still overwritten below.
            if (!file.createNewFile()) {
                logger.error(file.getName() + "\u93c8\ue044\u57b1\u5be4\ufffd");
            }
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
            throw new SdkRuntimeException("===>\u9422\u71b8\u579a\u93c2\u56e6\u6b22 ddmp-events.json \u9351\u6d2a\u654a" + e.getMessage());
        }

        //写入文件
        if (plugins == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();

        // Produces for example
        // [{"name":"EmailEvent","remark":"...","clazz":"...","params":[{"name":"to"}]}]; entry
        // order follows HashMap iteration, not registration order.
        buffer.append("[");
        for (Map.Entry<String, EventRegistry> entry : plugins.entrySet()) {
            EventRegistry value = entry.getValue();
            buffer.append("{");
            buffer.append(jsonValue("name", value.getName(), true));
            buffer.append(jsonValue("remark",value.getRemark(),true));
            buffer.append(jsonValue("clazz",value.getClazz(),true));
            //参数
            buffer.append("\"params\":[");
            StringBuffer paramsBuffer = new StringBuffer();
            EventParam eventParam = value.getParams();
            List<String> params = null;
            if (eventParam != null) {
                params = eventParam.getAllParam();
            }
            if (params != null && params.size() > 0) {
                for (String param : params) {
                    paramsBuffer.append("{");
                    paramsBuffer.append(jsonValue("name", param, false));
                    paramsBuffer.append("},");
                }
                // Drops the comma after the last parameter; with no parameters the array stays
                // empty.
                if (paramsBuffer.toString().endsWith(",")) {
                    paramsBuffer.delete(paramsBuffer.length() - 1, paramsBuffer.length());
                }
            }

            buffer.append(paramsBuffer);
            buffer.append("]");

            buffer.append("},");
        }
        // Drops the comma after the last plugin; with none registered the file holds [].
        if (buffer.toString().endsWith(",")) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        buffer.append("]");
        writeFileContent(filePath, buffer.toString());
    }



    /**
     * Values are inserted verbatim between quotes, so a null becomes the text null in quotes;
     * comma adds a trailing comma before the next key.
     */
    private static String jsonValue(String key,String value,Boolean comma){
        return comma ? String.format("\"%s\":\"%s\",", key, value) : String.format("\"%s\":\"%s\"", key, value);
    }

    private static void writeFileContent(String path, String content) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Write failures are logged and swallowed, but a failure to close still propagates as
            // IOException.
            byte[] contentInBytes = content.getBytes("UTF-8");
            fos.write(contentInBytes);
        } catch (Exception e) {
            logger.error(String.valueOf(e.getMessage()));
        }finally {
            if(fos != null){
                fos.close();
            }
        }
    }



    /**
     * Returns a new list, so callers may change it without touching the table.
     */
    public static List<String> getAllPluginNames() {
        List<String> names = new ArrayList<>();
        for (String name : plugins.keySet()) {
            names.add(name);
        }
        return names;
    }

    /**
     * Exact, case-sensitive lookup; returns null for an unknown name.
     */
    public static EventRegistry findRegistry(String name) {
        return plugins.get(name);
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
}
