/*
 * Stand-in for the maker's kit library, which no registry serves: only the members that the data
 * hub calls.
 */
package com.ixdeto.kit.id;

import java.lang.management.ManagementFactory;

/**
 * Ids made of the time in milliseconds, 10 bits of the process id and a 12-bit counter within the
 * millisecond.
 */
public class UniqueIdGenerator {

    private static final long PROCESS = processId() & 0x3FF;

    private static long lastMillis = -1;

    private static long counter;

    public static synchronized Long generateId() {
        long millis = System.currentTimeMillis();
        if (millis < lastMillis) {
            millis = lastMillis;
        }
        if (millis == lastMillis) {
            counter = (counter + 1) & 0xFFF;
            if (counter == 0) {
                while (millis <= lastMillis) {
                    millis = System.currentTimeMillis();
                }
            }
        } else {
            counter = 0;
        }
        lastMillis = millis;
        return (millis << 22) | (PROCESS << 12) | counter;
    }

    private static long processId() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        try {
            return Long.parseLong(name.substring(0, name.indexOf('@')));
        } catch (RuntimeException e) {
            return name.hashCode();
        }
    }
}
