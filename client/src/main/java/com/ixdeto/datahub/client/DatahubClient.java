package com.ixdeto.datahub.client;

import com.ixdeto.datahub.client.criteria.Group;
import com.ixdeto.datahub.client.criteria.Query;
import com.ixdeto.datahub.common.api.AggregateResult;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.List;

import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFutureCallback;

/**
 * The data hub client: writes entities over Kafka and reads them over HTTP.
 */
public interface DatahubClient {

    void addErrorHandler(DatahubErrorHandler errorHandler);

    List<String> getBusinessNameList();

    <T> String create(T record);

    <T> String create(T record, ListenableFutureCallback<SendResult> listenableFutureCallback);

    <T> ResponseMessage createAndWait(T record);

    <T> ResponseMessage createAndWait(T record, long timeout);

    <T> String batchCreate(List<T> records);

    <T> String batchCreate(List<T> records, ListenableFutureCallback<SendResult> listenableFutureCallback);

    <T> ResponseMessage batchCreateAndWait(List<T> records);

    <T> ResponseMessage batchCreateAndWait(List<T> records, long timeout);

    <T> void update(T record);

    <T> String batchUpdate(List<T> records);

    <T> ResponseMessage batchUpdateAndWait(List<T> records);

    <T> ResponseMessage batchUpdateAndWait(List<T> records, long timeout);

    <T> T getByDbId(Class<T> tClass, String dbId);

    <T> T getByDbId(Class<T> tClass, String dbId, int retryCount);

    List<AggregateResult> aggregate(Query query, Group... group);

    List<AggregateResult> aggregate(Query query, Group[] groups, int retryCount);

    <T> QueryResult<T> find(Query query);

    <T> QueryResult<T> find(Query query, int retryCount);

    QueryResult<BusinessRecord> findAsRecords(Query query, String businessName);

    QueryResult<BusinessRecord> findAsRecord(Query query, String businessName, int retryCount);
}
