/*
 * Callback contract receiving a failed business message, the thrown error and the affected
 * records.
 */
package com.ixdeto.datahub.dao;

import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.BusinessRecord;

import java.util.List;

public interface BusinessErrorHandler {

    void processError(BusinessMessage message, Throwable throwable, List<BusinessRecord> records);

}
