/*
 * Kafka consumer for write messages: each BusinessMessage is applied as a create or an update
 * through BusinessRecordService. A ResponseMessage then goes to the topic the sender named,
 * carrying the request's message id as its transaction id, so the outcome is always answered,
 * whether success or failure.
 */
package com.ixdeto.datahub.gateway.kafka;

import com.ixdeto.datahub.common.constants.DatahubConstant;
import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.ResponseMessage;
import com.ixdeto.datahub.core.service.BusinessRecordService;
import com.ixdeto.kit.id.UniqueIdGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * Applies the records that clients write to the data hub topic, and answers each message on its
 * response topic.
 */
@Component
public class BusinessMessageListener {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BusinessRecordService businessRecordService;

    private final KafkaTemplate<String, ResponseMessage> kafkaTemplate;

    public BusinessMessageListener(BusinessRecordService businessRecordService,
                                   KafkaTemplate<String, ResponseMessage> kafkaTemplate) {
        this.businessRecordService = businessRecordService;
        this.kafkaTemplate = kafkaTemplate;
    }

    @KafkaListener(topics = DatahubConstant.KAFKA_TOPIC)
    public void onMessage(BusinessMessage message) {
        long influencedCount = 0;
        boolean success = true;
        String error = null;
        try {
            // Records are created one at a time and counted as they go; if the third of five
            // throws, the count is 2 and the first two stay written. A null record list throws
            // here and is answered as a failure.
            if (message.getOperation() == MessageOperationEnum.CREATE) {
                for (BusinessRecord record : message.getDatas()) {
                    businessRecordService.create(record);
                    influencedCount++;
                }
            } else if (message.getOperation() == MessageOperationEnum.UPDATE) {
                // The whole list goes to batchUpdate in one call, and the count it returns is
                // reported as is.
                influencedCount = businessRecordService.batchUpdate(message.getDatas());
            } else {
                // Any other operation throws inside the try, so it is answered as a failure with
                // count 0.
                throw new IllegalArgumentException("unsupported operation " + message.getOperation());
            }
        } catch (RuntimeException e) {
            log.error("[DATAHUB] MessageId: {} failed", message.getMessageId(), e);
            success = false;
            error = e.toString();
        }
        // The response gets a fresh id of its own, and the last argument is left null.
        ResponseMessage response = new ResponseMessage(String.valueOf(UniqueIdGenerator.generateId()), success,
                message.getOperation(), message.getProtocol(), influencedCount, error, null);
        response.setTransactionId(message.getMessageId());
        // The sender chooses the answer topic; the send is not awaited.
        kafkaTemplate.send(message.getResponseTopic(), response);
    }
}
