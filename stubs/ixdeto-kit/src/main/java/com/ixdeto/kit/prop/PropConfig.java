/*
 * Stand-in for the maker's kit library, which no registry serves: only the members that the data
 * hub calls.
 */
package com.ixdeto.kit.prop;

public class PropConfig {

    /**
     * The JVM system property of that name, or null.
     */
    public static String getProperties(String key) {
        return System.getProperty(key);
    }
}
