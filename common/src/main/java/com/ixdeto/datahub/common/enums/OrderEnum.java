/*
 * Two constants naming a sort direction: ascending or descending.
 */
package com.ixdeto.datahub.common.enums;

public enum OrderEnum {

  /** Ascending */
  ASC,
  /** Descending */
  DESC;

}
