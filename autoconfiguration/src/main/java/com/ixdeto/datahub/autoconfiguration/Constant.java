/*
 * Holds one shared string constant, a dotted prefix, for other code.
 */
package com.ixdeto.datahub.autoconfiguration;

public class Constant {

    public static final String DATAHUB_PREFIX = "beast.datahub";

}
