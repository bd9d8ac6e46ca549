/*
 * Test harness for running an EventPlugin outside the platform. init configures the shared
 * DDMPClient singleton. setUser, setProcess and setDocument fetch objects remotely into the held
 * DDMPContext, and run executes the plugin with that context. The two-argument run also stores its
 * param, so later one-argument runs reuse it.
 */
package com.minedex.ddmp.sdk.client;

import com.minedex.ddmp.sdk.context.DDMPContext;
import com.minedex.ddmp.sdk.event.EventParam;
import com.minedex.ddmp.sdk.event.EventPlugin;
import com.minedex.ddmp.sdk.event.EventResponse;

public class Debugger {
    private DDMPContext context = new DDMPContext();
    private EventParam eventParam = new EventParam();
    /**
     * Static, so all Debugger instances share the one client; the setters below need init to have
     * run.
     */
    private static DDMPClient client = DDMPClient.getInstance();

    public void init(String serviceUrl, String appId, String appSecret) {
        client.init(serviceUrl, appId, appSecret);
    }

    public EventResponse run(EventPlugin event, EventParam eventParam) {
        this.eventParam = eventParam;
        return event.execute(this.context, eventParam);
    }

    public EventResponse run(EventPlugin event) {
        return event.execute(this.context, this.eventParam);
    }

    public void setUser(String uid) {
        context.setUser(client.getUserProfile(uid));
    }

    public void setProcess(String processCode) {
        context.setProcess(client.getProcess(processCode));
    }

    public void setContext(DDMPContext context) {
        this.context = context;
    }

    public void setDocument(String document) {
        context.setDocument(client.getDocument(document));
    }
}
