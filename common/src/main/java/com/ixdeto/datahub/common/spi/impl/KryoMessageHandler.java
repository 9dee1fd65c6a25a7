/*
 * Kryo-based MessageHandler, registered under the KRYO protocol. Each method builds its own Kryo
 * instance, so no Kryo object is shared between calls or threads. Writing uses a default Kryo with
 * registration turned off, so class names travel inside the bytes. Reading keeps that setting but
 * routes every class name through AllowListClassResolver, which admits only the listed classes and
 * those under the vo and enums packages. All four conversions log a failure and return null
 * instead of throwing, and BusinessMessageUtils decides how to continue.
 */
package com.ixdeto.datahub.common.spi.impl;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.ByteBufferInput;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.esotericsoftware.kryo.util.DefaultClassResolver;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.spi.MessageHandler;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KRYO 消息处理器
 *
 */
public class KryoMessageHandler implements MessageHandler {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The classes that a message may name besides those of the message packages below: the
     * collections, numbers and dates that records and their property values hold.
     */
    private static final Set<String> ALLOWED_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.ArrayList", "java.util.LinkedList", "java.util.Arrays$ArrayList",
            "java.util.Collections$SingletonList", "java.util.HashMap", "java.util.LinkedHashMap",
            "java.util.Date", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp",
            "java.math.BigDecimal", "java.math.BigInteger",
            "com.alibaba.fastjson.JSONArray", "com.alibaba.fastjson.JSONObject"));

    /**
     * Refuses, before loading it, any class named in the data that is not allowed.
     */
    private static class AllowListClassResolver extends DefaultClassResolver {
        @Override
        protected Class getTypeByName(String className) {
            // The package prefixes also accept nested classes, because a name such as a vo class
            // followed by "$Inner" still starts with the prefix.
            if (!ALLOWED_CLASSES.contains(className) && !className.startsWith("com.ixdeto.datahub.common.vo.")
                    && !className.startsWith("com.ixdeto.datahub.common.enums.")) {
                // Throwing here aborts readObject; the catch in the calling read method logs the
                // error and returns null.
                throw new KryoException("[DATAHUB] class not allowed in a message: " + className);
            }
            // Only names that passed the check reach the default lookup, which loads the class.
            return super.getTypeByName(className);
        }
    }


    @Override
    public MessageProtocolEnum getProtocol() {
        return MessageProtocolEnum.KRYO;
    }

    @Override
    public byte[] serialize(List<BusinessRecord> datas) {
        byte[] bytes = null;
        // Starts with a 1024-byte buffer, and -1 removes the upper limit, so a large record list
        // grows the buffer instead of overflowing it.
        try(ByteBufferOutput output = new ByteBufferOutput(1024,-1)){
            Kryo kryo = new Kryo();
            // With registration off, any class can be written without registering it first, and
            // its name is written alongside its data.
            kryo.setRegistrationRequired(false);
            // writeObject does not record the list's own class, so the reader must name the type
            // itself; deserialize uses ArrayList.
            kryo.writeObject(output,datas);
            output.flush();
            bytes = output.toBytes();
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 序列化异常", ex);
        }
        // Stays null when writing fails, so callers have to check for null.
        return bytes;
    }

    @Override
    public List<BusinessRecord> deserialize(byte[] data) {
        try(ByteBufferInput input = new ByteBufferInput(data)){
            // Reading goes through the allow-list resolver, so every class name found in the data
            // is checked before its class loads.
            Kryo kryo = new Kryo(new AllowListClassResolver(), null);
            kryo.setRegistrationRequired(false);
            // Only the root type is fixed here; element classes are named in the data and each one
            // passes the resolver.
            return kryo.readObject(input, ArrayList.class);
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 反序列化异常", ex);
        }
        // Reached only after a failure has been logged.
        return null;
    }

    @Override
    public <T extends Message> byte[] serializeMessage(T message) {
        byte[] bytes = null;
        try(ByteBufferOutput output = new ByteBufferOutput(1024,-1)){
            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            // As with the list, the message's own class is not written, so deserializeMessage must
            // be given a matching class.
            kryo.writeObject(output,message);
            output.flush();
            bytes = output.toBytes();
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 序列化异常", ex);
        }
        // A null here makes BusinessMessageUtils.encode fail on dataBytes.length, which it
        // rethrows as IllegalStateException.
        return bytes;
    }

    @Override
    public <T extends Message> T deserializeMessage(byte[] data, Class<T> clazz) {
        try(ByteBufferInput input = new ByteBufferInput(data)){
            Kryo kryo = new Kryo(new AllowListClassResolver(), null);
            kryo.setRegistrationRequired(false);
            // Any exception while reading falls into the catch below and returns null, which
            // decode takes as the signal to try the record-list form.
            return kryo.readObject(input, clazz);
        } catch (Exception e) {
            // 不兼容的数据直接返回 null, 由调用方回退处理
            log.warn("[DATAHUB] [KRYO操作器] 反序列化异常", e);
        }
        return null;
    }
}
