/*
 * Creates and consumes this client's response topic and routes each ResponseMessage it receives.
 * The expected order is check() to make sure the topic exists, then startListen() to start a
 * container with this object as the listener. Each record goes first to every error handler and
 * then to the callback removed under its transaction id, and it is acknowledged in every case. A
 * callback registered after its response has been processed is never called.
 */
package com.ixdeto.datahub.client.kafka;

import com.ixdeto.datahub.client.DatahubErrorHandler;
import com.ixdeto.datahub.client.exception.DatahubKafkaException;
import com.ixdeto.datahub.client.utils.DatahubCallback;
import com.ixdeto.datahub.client.utils.MessageUtil;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.TopicExistsException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.util.CollectionUtils;

/**
 * Receives response messages on this client's own topic and passes each to every registered error
 * handler, and to the callback cached under its transaction id.
 */
public class ResponseMessageListener implements AcknowledgingMessageListener<String, ResponseMessage> {

    private final static Logger logger = LoggerFactory.getLogger(ResponseMessageListener.class);

    private final int RESPONSE_TOPIC_CREATE_MAX_RETRY_COUNT = 10;
    /**
     * One partition, which also serves as the consumer concurrency, so responses are handled on
     * one thread in order.
     */
    private final int RESPONSE_TOPIC_PARTITIONS = 1;
    
    private final DatahubKafkaDriver datahubKafkaDriver;
    
    private ConcurrentMessageListenerContainer kafkaContainer;
    
    /**
     * Set once per instance; it also serves as the consumer group id.
     */
    private final String responseTopicName = MessageUtil.getResponseTopic();
    
    public String getResponseTopicName() {
		return responseTopicName;
	}

	private final List<DatahubErrorHandler> errorHandlerList = new ArrayList<>();

	/**
	 * Callbacks waiting for the response to a message, by message id; each is called once.
	 */
	private final Map<String, DatahubCallback> callbackCache = new ConcurrentHashMap<>();

  	public ResponseMessageListener(DatahubKafkaDriver datahubKafkaDriver) {
        this.datahubKafkaDriver = datahubKafkaDriver;
    }
    
  	// 检查Response Topic，不存在时创建
    public void check() {
		checkAndCreateTopic(this.responseTopicName, RESPONSE_TOPIC_PARTITIONS);
    }

	public void startListen() {
		// 以Topic名作为消费组ID
		this.kafkaContainer = datahubKafkaDriver.startConsumer(this.responseTopicName, this.responseTopicName, this, RESPONSE_TOPIC_PARTITIONS);
	}

	public void addErrorHandler(DatahubErrorHandler errorHandler) {
        errorHandlerList.add(errorHandler);
    }

	public void addCachedCallback(String transId, DatahubCallback callback) {
		// A second put with the same id replaces the earlier callback.
		callbackCache.put(transId, callback);
	}

	/**
	 * Removing an id that is not present does nothing; otherwise an entry stays until its response
	 * arrives.
	 */
	public void removeCachedCallback(String transId) {
		callbackCache.remove(transId);
	}

    /**
     * 创建Topic，已存在时忽略
     */
    public void checkAndCreateTopic(String topicName, int partitions) {
        try {
            // createTopic waits for the broker, so this blocks until creation succeeds or fails.
            datahubKafkaDriver.createTopic(topicName, partitions);
            logger.info("[Datahub] 创建Topic '"+topicName+"' 成功");
        } catch (TopicExistsException e1) {
		    logger.info("[Datahub] 创建Topic '"+topicName+"' （已存在）");
	    } catch (Throwable t) {
		    // Admin futures wrap broker errors in ExecutionException, so an existing topic
		    // normally shows up here as the cause rather than in the first catch.
		    Throwable cause = t.getCause(); // 实际的异常
		    if (cause instanceof TopicExistsException) {
			    logger.info("[Datahub] 创建Topic '"+topicName+"' （已存在）");
		    }
		    else {
			    logger.error("[Datahub]: 创建Topic '"+topicName+"' 失败, "+t.getMessage());
			    // Any other failure is rethrown wrapped, with the original kept as the cause.
			    throw new DatahubKafkaException("创建Topic '"+topicName+"' 失败", t);
		    }
	    }
    }
    
    @Override
    public void onMessage(ConsumerRecord<String, ResponseMessage> consumerRecord, Acknowledgment acknowledgment) {

        ResponseMessage responseMessage = consumerRecord.value();
        logger.info("[DATAHUB] 接收到 Response 消息, message id: {}", responseMessage.getMessageId());
        try {
            if (!CollectionUtils.isEmpty(errorHandlerList)) {
                errorHandlerList.forEach(handler -> {
            	    // Each handler is guarded, so if one throws, the error is logged and the
            	    // remaining handlers still run.
            	    try {
                        handler.processError(responseMessage);
                    } catch (Throwable t) {
                        logger.error("[DATAHUB] Response错误:", t);
                    }
                    
                });
            }
            // After the handlers, so a caller woken by its callback finds them done.
            DatahubCallback callback = callbackCache.remove(String.valueOf(responseMessage.getTransactionId()));
            // remove rather than get makes each callback fire at most once, even if a response is
            // delivered again. The key is String.valueOf of the transaction id, so a null id looks
            // up the text "null".
            if (callback != null) {
                callback.onResponse(responseMessage);
            }
        } finally {
            // Acknowledging in finally commits the offset even when the callback throws, so a
            // failing response is not redelivered; the exception still reaches the container.
            acknowledgment.acknowledge();
        }
    }
    
}
