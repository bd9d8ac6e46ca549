/*
 * Sample plugin that reads to, cc and content parameters, prints them to standard output and
 * answers with the context's user; registry publishes it under the name EmailEvent.
 */
package com.minedex.ddmp.sdk.impl;

import com.minedex.ddmp.sdk.context.DDMPContext;
import com.minedex.ddmp.sdk.event.EventParam;
import com.minedex.ddmp.sdk.event.EventPlugin;
import com.minedex.ddmp.sdk.event.EventResponse;
import com.minedex.ddmp.sdk.exception.SdkRuntimeException;
import com.minedex.ddmp.sdk.registry.EventRegistry;

import java.io.IOException;

public class EmailEvent extends EventPlugin {

    /**
     * Each parameter is cast to String, so a value of another type fails with ClassCastException.
     */
    @Override
    public EventResponse execute(DDMPContext context, EventParam param) {
        String to = (String) param.getValue("to");
        String cc = (String) param.getValue("cc");
        String content = (String) param.getValue("content");
        System.out.println(String.format("to=>%s cc=>%s content=>%s",to,cc,content));

        EventResponse response = new EventResponse();
        response.setData(context.getUser());
        return response;
    }

    @Override
    public void registry() {
        EventRegistry registry = new EventRegistry();
        registry.setName("EmailEvent");
        registry.setRemark("\u95ad\ue1bb\u6b22\u93c8\u5d85\u59df");
        registry.addParam("to");
        registry.addParam("cc");
        registry.addParam("content");
        // doRegistry declares IOException, but registry() cannot throw checked exceptions, so it
        // is rethrown unchecked with only its message.
        try {
            doRegistry(registry);
        } catch (IOException e) {
            throw new SdkRuntimeException(e.getMessage());
        }
    }

}
