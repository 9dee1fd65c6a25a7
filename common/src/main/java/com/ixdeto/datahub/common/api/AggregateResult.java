package com.ixdeto.datahub.common.api;

import com.ixdeto.datahub.common.vo.AggregationResult;

/**
 * One group of an aggregation as the client returns it: the group key and the value of each alias.
 */
public class AggregateResult extends AggregationResult {
}
