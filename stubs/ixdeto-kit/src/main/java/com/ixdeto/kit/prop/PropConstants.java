/*
 * Stand-in for the maker's kit library, which no registry serves: only the members that the data
 * hub calls.
 */
package com.ixdeto.kit.prop;

import java.util.Properties;

public class PropConstants {

    /**
     * The system property app.id, or null.
     */
    public static String getAppId() {
        return PropConfig.getProperties("app.id");
    }

    /**
     * The env entry of the given properties; dev when absent.
     */
    public static String getEnv(Properties properties) {
        return properties.getProperty("env", "dev");
    }
}
