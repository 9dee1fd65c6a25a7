/*
 * Service layer over BusinessRecordDao that hands every call straight through and adds no logic of
 * its own. The Kafka listener uses create and batchUpdate, and reads are scoped by app id and
 * business name.
 */
package com.ixdeto.datahub.core.service;

import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.dao.BusinessRecordDao;
import com.ixdeto.datahub.dao.support.AggregationSupport;
import com.ixdeto.datahub.dao.support.QuerySupport;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The business records of the data hub, kept by the BusinessRecordDao.
 */
@Service
public class BusinessRecordService {

    private final BusinessRecordDao businessRecordDao;

    public BusinessRecordService(BusinessRecordDao businessRecordDao) {
        this.businessRecordDao = businessRecordDao;
    }

    /**
     * The business names that hold records under the given app id.
     */
    public List<String> getBusinessNameList(String appId) {
        return businessRecordDao.getBusinessNameList(appId);
    }

    /**
     * One record looked up by app id, business name and record id.
     */
    public BusinessRecord getById(String appId, String bizName, String id) {
        return businessRecordDao.getById(appId, bizName, id);
    }

    public QueryResult<BusinessRecord> find(String appId, String bizName, QuerySupport querySupport) {
        return businessRecordDao.find(appId, bizName, querySupport);
    }

    public List<AggregationResult> aggregate(String appId, String bizName, AggregationSupport aggregationSupport) {
        return businessRecordDao.aggregate(appId, bizName, aggregationSupport);
    }

    /**
     * Returns nothing, so the Kafka listener counts each call that does not throw as one
     * influenced record.
     */
    public void create(BusinessRecord record) {
        businessRecordDao.create(record);
    }

    /**
     * The DAO's count is sent back to the writer as the influencedCount of the response.
     */
    public long batchUpdate(List<BusinessRecord> records) {
        return businessRecordDao.batchUpdate(records);
    }
}
