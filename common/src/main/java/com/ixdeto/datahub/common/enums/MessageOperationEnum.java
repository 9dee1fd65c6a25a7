/*
 * Maps each message operation to the single byte written into the encoded message header, and maps
 * that byte back when decoding.
 */
package com.ixdeto.datahub.common.enums;

public enum MessageOperationEnum {

    CREATE((byte)0x01),
    UPDATE((byte)0x02),
    ;

    public byte code;
    MessageOperationEnum(byte code){
        this.code = code;
    }

    /**
     * Scans the constants in order; an unknown byte yields null, not an exception.
     */
    public static MessageOperationEnum getEnumByCode(byte code){
        for(MessageOperationEnum item : values()){
            if(item.code == code) return item;
        }
        return null;
    }
}
