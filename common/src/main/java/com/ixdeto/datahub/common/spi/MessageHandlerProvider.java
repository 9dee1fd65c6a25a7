/*
 * Finds MessageHandler implementations with ServiceLoader once, when the class initializes, and
 * hands them out by protocol.
 */
package com.ixdeto.datahub.common.spi;

import com.ixdeto.datahub.common.enums.MessageProtocolEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 消息处理器提供者
 *
 */
public class MessageHandlerProvider {

    /**
     * Written only in the static block; later calls only read it.
     */
    private static final Map<MessageProtocolEnum,MessageHandler> handlerMap = new HashMap<>();
    static {
        ServiceLoader<MessageHandler> loader = ServiceLoader.load(MessageHandler.class);
        Iterator<MessageHandler> iterator = loader.iterator();
        while(iterator.hasNext()){
            MessageHandler handler = iterator.next();
            // Two handlers reporting the same protocol overwrite each other, so the last one the
            // loader yields wins.
            handlerMap.put(handler.getProtocol(),handler);
        }
    }

    public static MessageHandler getHandler(MessageProtocolEnum protocol){
        // Returns null for a protocol with no registered handler, and for a null protocol.
        return handlerMap.get(protocol);
    }
}
