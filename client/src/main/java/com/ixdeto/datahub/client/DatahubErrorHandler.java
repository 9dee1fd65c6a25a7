package com.ixdeto.datahub.client;

import com.ixdeto.datahub.common.vo.ResponseMessage;

/**
 * Receives every response message that arrives on the client's response topic.
 */
public interface DatahubErrorHandler {

    void processError(ResponseMessage response);
}
