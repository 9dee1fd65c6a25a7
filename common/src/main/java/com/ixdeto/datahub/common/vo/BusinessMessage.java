/*
 * Carries a batch of BusinessRecord rows together with ids, a reply topic, an operation and a
 * protocol, and exposes the ids, operation and protocol through Message. No constructor sets the
 * transaction id, so it stays null until setTransactionId is called.
 */
package com.ixdeto.datahub.common.vo;

import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;

import java.util.List;

public class BusinessMessage implements Message {

    private String messageId;

    private String transactionId;

    private String responseTopic;

    private MessageOperationEnum operation;

    /**
     * The three-argument and no-arg constructors keep KRYO, but the full constructor and
     * setProtocol store whatever is passed, even null.
     */
    private MessageProtocolEnum protocol = MessageProtocolEnum.KRYO;

    private List<BusinessRecord> datas;

    public BusinessMessage() {
    }

    public BusinessMessage(String messageId, String responseTopic, List<BusinessRecord> datas) {
        // The operation is passed as null, so getOperation returns null until setOperation is
        // called.
        this(messageId, responseTopic, null, MessageProtocolEnum.KRYO, datas);
    }

    public BusinessMessage(String messageId, String responseTopic, MessageOperationEnum type, MessageProtocolEnum protocol, List<BusinessRecord> datas) {
        this.messageId = messageId;
        this.responseTopic = responseTopic;
        this.operation = type;
        this.protocol = protocol;
        // The list is kept by reference, so later changes by the caller show through getDatas.
        this.datas = datas;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getResponseTopic() {
        return responseTopic;
    }

    public void setResponseTopic(String responseTopic) {
        this.responseTopic = responseTopic;
    }

    @Override
    public MessageOperationEnum getOperation() {
        return operation;
    }

    public void setOperation(MessageOperationEnum operation) {
        this.operation = operation;
    }

    @Override
    public MessageProtocolEnum getProtocol() {
        return protocol;
    }

    public void setProtocol(MessageProtocolEnum protocol) {
        this.protocol = protocol;
    }

    public List<BusinessRecord> getDatas() {
        return datas;
    }

    public void setDatas(List<BusinessRecord> datas) {
        this.datas = datas;
    }
}
