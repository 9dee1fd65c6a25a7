/*
 * Unchecked error whose text is prefixed with the failing business message's id.
 */
package com.ixdeto.datahub.dao.exception;

import com.ixdeto.datahub.common.vo.BusinessMessage;

public class DatahubExecuteException extends RuntimeException {

    public DatahubExecuteException(BusinessMessage message, String msg) {
        // Dereferences message here, so a null message throws NullPointerException.
        super("[DATAHUB] MessageId: " + message.getMessageId() + "  " + msg);
    }

}
