/*
 * Names the body serialization protocol by the byte stored in the message header, and that byte
 * picks the handler on both encode and decode.
 */
package com.ixdeto.datahub.common.enums;

public enum MessageProtocolEnum {

    KRYO((byte)0x01),

    ;

    public byte code;
    MessageProtocolEnum(byte code){
        this.code = code;
    }

    /**
     * Returns null for an unmatched byte, such as 0x02, because KRYO (0x01) is the only constant.
     */
    public static MessageProtocolEnum getEnumByCode(byte code){
        for(MessageProtocolEnum item : values()){
            if(item.code == code) return item;
        }
        return null;
    }
}
