/*
 * Base for event plugins: execute handles one call, and registry describes the plugin, normally
 * through doRegistry, which records it in EventRegistry's shared table.
 */
package com.minedex.ddmp.sdk.event;

import com.minedex.ddmp.sdk.client.DDMPClient;
import com.minedex.ddmp.sdk.context.DDMPContext;
import com.minedex.ddmp.sdk.registry.EventRegistry;

import java.io.IOException;

public abstract class EventPlugin {

    public abstract EventResponse execute(DDMPContext context,EventParam param);

    public abstract void registry();

    protected void doRegistry(EventRegistry registry) throws IOException {
        registry.setInstance(this);
        // A name the subclass set wins; otherwise the full class name is used, while clazz is
        // always overwritten with that class name.
        if(registry.getName() == null)
        registry.setName(this.getClass().getName());
        registry.setClazz(this.getClass().getName());
        EventRegistry.doRegistry(registry);
    }
    protected DDMPClient getClient(){
        return DDMPClient.getInstance();
    }
}
