/*
 * Reports the outcome of handling a message: a success flag, an affected count, a text message and
 * any returned BusinessRecord rows, plus ids, operation and protocol through Message. The full
 * constructor fills every field except transactionId, which only setTransactionId assigns, and the
 * no-arg constructor leaves all but protocol null.
 */
package com.ixdeto.datahub.common.vo;

import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;

import java.util.List;

public class ResponseMessage implements Message {

    private String messageId;
    //transactionId消息所属消息id
    private String transactionId;

    /**
     * Boxed Boolean, so it is null when never set, and unboxing the result of getSuccess then
     * throws.
     */
    private Boolean isSuccess;

    private MessageOperationEnum operation;

    /**
     * The KRYO default lasts only with the no-arg constructor; the full constructor overwrites it
     * with its argument, even null.
     */
    private MessageProtocolEnum protocol = MessageProtocolEnum.KRYO;

    /**
     * Boxed Long, null unless given to the constructor or setter.
     */
    private Long influencedCount;

    private String message;

    private List<BusinessRecord> datas;

    public ResponseMessage() {
    }

    public ResponseMessage(String messageId, Boolean isSuccess, MessageOperationEnum type
            , MessageProtocolEnum protocol,Long influencedCount, String message, List<BusinessRecord> datas) {
        this.messageId = messageId;
        this.isSuccess = isSuccess;
        this.operation = type;
        this.protocol = protocol;
        this.influencedCount = influencedCount;
        this.message = message;
        this.datas = datas;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Because the getter is named getSuccess, bean-style tools see the property as success, not
     * isSuccess.
     */
    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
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

    public Long getInfluencedCount() {
        return influencedCount;
    }

    public void setInfluencedCount(Long influencedCount) {
        this.influencedCount = influencedCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<BusinessRecord> getDatas() {
        return datas;
    }

    public void setDatas(List<BusinessRecord> datas) {
        this.datas = datas;
    }
}
