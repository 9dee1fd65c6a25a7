/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel;

import com.ixdeto.bgel.compile.BgelCompiledResult;
import com.ixdeto.bgel.compile.BgelParser;

public class Bgel {

    /**
     * Parses the expression; a syntax error throws a RuntimeException naming the place.
     */
    public static BgelCompiledResult compile(String expression) {
        return new BgelCompiledResult(new BgelParser(expression).parse());
    }
}
