/*
 * Service contract for one wire protocol: an implementation reports its protocol so
 * MessageHandlerProvider can index it, and converts whole messages or bare record lists to and
 * from bytes.
 */
package com.ixdeto.datahub.common.spi;

import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.Message;

import java.util.List;

/**
 * 消息处理器
 *
 */
public interface MessageHandler {

    MessageProtocolEnum getProtocol();

    byte[] serialize(List<BusinessRecord> datas);

    /**
     * BusinessMessageUtils.decode falls back to this record-list form when reading the whole
     * message yields null.
     */
    List<BusinessRecord> deserialize(byte[] data);

    public <T extends Message> byte[] serializeMessage(T message);

    public <T extends Message> T deserializeMessage(byte[] data,Class<T> clazz);
}
