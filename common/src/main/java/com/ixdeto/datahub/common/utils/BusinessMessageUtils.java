/*
 * Frames messages for transport. A frame starts with a short head length and an int length of
 * everything after those 6 bytes, followed by a 3-byte head (version, operation code, protocol
 * code) and then the handler's body bytes. encode picks the handler from the message's protocol,
 * and decode reads the protocol byte back to pick the same handler. decode first tries the
 * whole-message form; for BusinessMessage targets it falls back to reading the body as a bare
 * record list wrapped in a new BusinessMessage.
 */
package com.ixdeto.datahub.common.utils;

import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.spi.MessageHandlerProvider;
import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.Message;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BusinessMessageUtils {

    private static Logger log = LoggerFactory.getLogger(BusinessMessageUtils.class);

    private static final byte VERSION = (byte) 0x01;

    public static <T extends Message>byte[] encode(T message){

        try{
            // The head is the three single-byte fields, and fullLength counts head plus body but
            // not the 6-byte prefix.
            short headLength = 3;
            int fullLength = headLength;
            // A missing handler, or a null body from a failed write, throws here or on the next
            // line and is rethrown as IllegalStateException.
            byte[] dataBytes = MessageHandlerProvider.getHandler(message.getProtocol()).serializeMessage(message);
            fullLength += dataBytes.length;

            // Example: a 100-byte body gives fullLength 103 and a 109-byte frame (2 + 4 prefix, 3
            // head, 100 body).
            ByteBuffer buffer = ByteBuffer.allocate(6 + fullLength);
            buffer.putShort(headLength);
            buffer.putInt(fullLength);
            // 版本
            buffer.put(VERSION);
            // 操作标志
            buffer.put(message.getOperation().code);
            // 协议标志
            buffer.put(message.getProtocol().code);
            // data
            buffer.put(dataBytes);

            // The buffer was sized exactly, so its backing array is the whole frame with nothing
            // left over.
            return buffer.array();
        } catch (Exception ex){
            log.error("[DATAHUB] encode error ", ex);
            throw new IllegalStateException("[DATAHUB] encode error", ex);
        }
    }

    public static <T extends Message>T decode(byte[] bytes, Class<T> clazz){
        T message = null;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // The body length comes from the stored lengths, for example 103 - 3 = 100 bytes,
            // while the head itself is always read as three bytes.
            short headLength = buffer.getShort();
            int fullLength = buffer.getInt();
            // 跳过版本
            buffer.get();
            byte operation = buffer.get();
            // An unknown protocol byte gives null here and getHandler then returns null, so the
            // handler call below throws.
            MessageProtocolEnum protocol = MessageProtocolEnum.getEnumByCode(buffer.get());
            byte[] dataBytes = new byte[(fullLength - headLength)];
            // A frame shorter than its stated length throws here, and the outer catch returns
            // null.
            buffer.get(dataBytes);
            try{
                // Catching every Throwable lets a failed whole-message read still reach the
                // fallback.
                message = MessageHandlerProvider.getHandler(protocol).deserializeMessage(dataBytes,clazz);
            }catch (Throwable e){
                // 失败时按旧格式(记录列表)解析
            }
            if(message!=null){
                return message;
            }
            // Targets that are not BusinessMessage types have no fallback and get null.
            if(!BusinessMessage.class.isAssignableFrom(clazz)){
                return message;
            }

            // The fallback rebuilds the message from the header bytes; an unknown operation byte
            // leaves its operation null.
            BusinessMessage msg = new BusinessMessage();
            msg.setOperation(MessageOperationEnum.getEnumByCode(operation));
            msg.setProtocol(protocol);
            msg.setDatas(MessageHandlerProvider.getHandler(protocol).deserialize(dataBytes));
            return (T) msg;
        } catch (Exception ex) {
            log.error("[DATAHUB] decode error ", ex);
            // message is still null on every path that reaches here, so any decode failure returns
            // null.
            return message;
        }
    }
}
