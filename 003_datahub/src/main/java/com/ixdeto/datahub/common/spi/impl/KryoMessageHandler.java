package com.ixdeto.datahub.common.spi.impl;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferInput;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.spi.MessageHandler;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.Message;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KRYO 消息处理器
 *
 */
public class KryoMessageHandler implements MessageHandler {

    Logger log = LoggerFactory.getLogger(getClass());


    @Override
    public MessageProtocolEnum getProtocol() {
        return MessageProtocolEnum.KRYO;
    }

    @Override
    public byte[] serialize(List<BusinessRecord> datas) {
        byte[] bytes = null;
        try(ByteBufferOutput output = new ByteBufferOutput(1024,-1)){
            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            kryo.writeObject(output,datas);
            output.flush();
            bytes = output.toBytes();
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 序列化异常", ex);
        }
        return bytes;
    }

    @Override
    public List<BusinessRecord> deserialize(byte[] data) {
        try(ByteBufferInput input = new ByteBufferInput(data)){
            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            List<BusinessRecord> record = kryo.readObject(input, ArrayList.class);
            return record;
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 反序列化异常", ex);
        }
        return null;
    }

    @Override
    public <T extends Message> byte[] serialize2(T message) {
        byte[] bytes = null;
        try(ByteBufferOutput output = new ByteBufferOutput(1024,-1)){
            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            kryo.writeObject(output,message);
            output.flush();
            bytes = output.toBytes();
        } catch (Exception ex){
            log.error("[DATAHUB] [KRYO操作器] 序列化异常", ex);
        }
        return bytes;
    }

    @Override
    public <T extends Message> T deserialize2(byte[] data, Class<T> clazz) {
        try(ByteBufferInput input = new ByteBufferInput(data)){
            Kryo kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            T message = kryo.readObject(input, clazz);
            return message;
        } catch (Exception e) {
            // 不兼容的数据直接返回 null, 由调用方回退处理
        }
        return null;
    }
}
