/*
 * Two sort directions, ascending and descending, with no data attached.
 */
package com.ixdeto.datahub.common.enums;

public enum SortEnum {

    ASC,
    DESC,
    ;
}
