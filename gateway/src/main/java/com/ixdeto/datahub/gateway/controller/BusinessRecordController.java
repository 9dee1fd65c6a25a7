/*
 * Serves record lookup, search and aggregation over HTTP under /datahub, keyed by appId and
 * bizName, and hands the work to BusinessRecordService. Search and aggregation first log the
 * caller's address, port and the posted body as JSON. They then turn the posted QueryNode into a
 * QuerySupport by parsing its el expression with ELUtils and copying its paging and sort fields.
 * Aggregation wraps that same QuerySupport together with the posted group nodes. Responses are
 * wrapped in Result through ResultSupport, except the business-name list; exceptions go to the
 * global handler.
 */
package com.ixdeto.datahub.gateway.controller;

import com.alibaba.fastjson.JSONObject;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.api.Result;
import com.ixdeto.datahub.common.bgel.ELUtils;
import com.ixdeto.datahub.common.dto.AggregateNode;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.dto.GroupNode;
import com.ixdeto.datahub.common.dto.QueryNode;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.core.service.BusinessRecordService;
import com.ixdeto.datahub.dao.support.AggregationSupport;
import com.ixdeto.datahub.dao.support.QuerySupport;
import com.ixdeto.datahub.gateway.common.ResultSupport;
import com.ixdeto.datahub.gateway.util.AddressUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Datahub存储的内容记录接口
 */
@Api("Datahub API Controller")
@RestController
@RequestMapping(value = "/datahub", produces = "application/json")
public class BusinessRecordController {
    private Logger log = LoggerFactory.getLogger(BusinessRecordController.class);

    private BusinessRecordService businessRecordService;

    @Autowired
    public BusinessRecordController(BusinessRecordService businessRecordService) {
        this.businessRecordService = businessRecordService;
    }

    /**
     * Returns the plain list rather than a Result, so this endpoint's response shape differs from
     * the others.
     */
    @GetMapping(value = "/{appId}/biznames")
    public List<String> getBusinessNameList(@PathVariable("appId") String appId) {
        return businessRecordService.getBusinessNameList(appId);
    }

    @GetMapping(value = "/{appId}/{bizName}/{id}")
    public Result getById(@PathVariable("appId") String appId, @PathVariable("bizName") String bizName, @PathVariable("id") String id) {
        // Whatever the service returns, including null, is wrapped with the OK code.
        return ResultSupport.ok(businessRecordService.getById(appId, bizName, id));
    }

    @PostMapping(value = "/{appId}/{bizName}/search")
    public Result<QueryResult<BusinessRecord>> getByCond(HttpServletRequest request, @PathVariable("appId") String appId, @PathVariable("bizName") String bizName, @RequestBody QueryNode query) {
        // The caller's address and port are used only in the log line below.
        String ip = AddressUtil.getIPAddress(request);
        int port = request.getRemotePort();
        log.info("[DATAHUB] [{}:{}] 条件查询: appId: {}, bizName: {}, query: {}", ip, port, appId, bizName, JSONObject.toJSONString(query));

        QuerySupport querySupport = getQuerySupport(appId, query);
        QueryResult<BusinessRecord> pageResult = businessRecordService.find(appId, bizName, querySupport);
        // Logs the number of records on the returned page, not a total. It logs 0 when the result
        // or its data list is null or empty; a page holding 20 records logs 20.
        log.info("[DATAHUB] 查询结果共 " + (pageResult != null && CollectionUtils.isNotEmpty(pageResult.getData()) ? pageResult.getData().size() : 0) + " 条");
        return ResultSupport.ok(pageResult);
    }

    @PostMapping(value = "/{appId}/{bizName}/aggregate")
    public Result<List<AggregationResult>> aggregate(HttpServletRequest request, @PathVariable("appId") @ApiParam("appId") String appId, @PathVariable("bizName") @ApiParam("bizName") String bizName, @RequestBody @ApiParam("aggregate") AggregateNode aggregateNode) {
        String ip = AddressUtil.getIPAddress(request);
        int port = request.getRemotePort();
        log.info("[DATAHUB] [{}:{}] 聚合查询: appId: {}, bizName: {}, aggregate: {}", ip, port, appId, bizName, JSONObject.toJSONString(aggregateNode));
        // Reuses the search conversion, so the aggregation filter follows the same el parsing and
        // paging fields as a plain search.
        AggregationSupport aggregationSupport = getAggregationSupport(appId, aggregateNode);
        List<AggregationResult> results = businessRecordService.aggregate(appId, bizName, aggregationSupport);
        return ResultSupport.ok(results);
    }


    /**
     * Parses the el string into a criteria tree and stores the raw string and the tree, together
     * with appId, in the QuerySupport. A null query throws here and reaches the global handler as
     * a server error.
     */
    private QuerySupport getQuerySupport(String appId, QueryNode query) {
        String el = query.getEl();
        CriteriaNode criteriaNode = ELUtils.parseEL(el);

        QuerySupport querySupport = new QuerySupport(appId, el, criteriaNode);

        // The start row key, page, page size, direction, count flag and sort are copied as given,
        // and none of them is checked or defaulted in this method.
        querySupport.setStartRowKey(query.getStartRowKey());
        querySupport.setPage(query.getPage());
        querySupport.setPageSize(query.getPageSize());
        querySupport.setReversed(query.getReversed());
        querySupport.setHasCount(query.getHasCount());
        querySupport.setSort(query.getSort());

        return querySupport;
    }

    private AggregationSupport getAggregationSupport(String appId, AggregateNode aggregateNode) {
        // A request without an embedded QueryNode fails inside getQuerySupport with a
        // NullPointerException.
        QueryNode query = aggregateNode.getQueryNode();
        QuerySupport querySupport = getQuerySupport(appId, query);

        List<GroupNode> groupNode = aggregateNode.getGroupNodes();

        AggregationSupport aggregationSupport = new AggregationSupport();
        aggregationSupport.setQuerySupport(querySupport);

        // Group nodes are passed through unchanged, whether null, empty or populated.
        aggregationSupport.setGroupNodes(groupNode);

        return aggregationSupport;
    }

}
