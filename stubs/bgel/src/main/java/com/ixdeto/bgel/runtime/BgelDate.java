/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.runtime;

import java.util.Date;

/**
 * The value of a date literal.
 */
public class BgelDate {

    private final Date date;

    public BgelDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
