/*
 * Common read view of ids, protocol and operation, implemented by BusinessMessage and
 * ResponseMessage.
 */
package com.ixdeto.datahub.common.vo;

import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;

public interface Message {

    String getMessageId();

    String getTransactionId();

    MessageProtocolEnum getProtocol();

    MessageOperationEnum getOperation();

}
