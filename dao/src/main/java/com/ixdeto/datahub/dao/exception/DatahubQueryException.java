/*
 * Unchecked query error whose multi-line text shows the app id, the query's detail message and the
 * cause.
 */
package com.ixdeto.datahub.dao.exception;

import com.ixdeto.datahub.dao.support.QuerySupport;

public class DatahubQueryException extends RuntimeException {

    public DatahubQueryException(QuerySupport querySupport, String cause) {
        super("[Datahub] 数据查询时发生错误：\n\n" +
                "    App Id:   " + querySupport.getAppId() + " \n" +
                "    查询条件: " + querySupport.getDetailMessage() + "\n" +
                "    错误原因:   " + cause + "\n"
        );
    }

    public DatahubQueryException(QuerySupport querySupport, Throwable throwable) {
        // Keeps only the throwable's message, not the throwable itself as the cause.
        this(querySupport, throwable.getMessage());
    }

}
