/*
 * Storage contract for business records, each scoped by application id and business name, covering
 * creation, updates, id lookup, counting, queries, distinct queries and aggregation.
 */
package com.ixdeto.datahub.dao;

import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.dao.support.AggregationSupport;
import com.ixdeto.datahub.dao.support.QuerySupport;

import java.util.List;

public interface BusinessRecordDao {

    /**
     * 查询一个应用所有的业务名称
     */
    List<String> getBusinessNameList(String appId);

    /**
     * 创建业务记录
     */
    void create(BusinessRecord record);

    /**
     * 更新业务记录
     */
    long update(BusinessRecord record);

    /**
     * 批量更新
     * @return 更新成功的记录条数
     */
    long batchUpdate(List<BusinessRecord> records);

    /**
     * Looks up one record by its id within the given application and business name.
     */
    BusinessRecord getById(String appId, String businessName, String id);

    Long count(String appId, String businessName, QuerySupport query);

    QueryResult<BusinessRecord> find(String appId, String businessName, QuerySupport query);

    /**
     * Same inputs as find, plus the name of the field whose values should be distinct.
     */
    QueryResult<BusinessRecord> findDistinct(String appId, String businessName, String distinctFieldName, QuerySupport query);

    List<AggregationResult> aggregate(String appId, String businessName, AggregationSupport aggregation);

    /**
     * Takes no arguments and returns nothing, so callers get no transaction handle back.
     */
    void startTransaction();

}
