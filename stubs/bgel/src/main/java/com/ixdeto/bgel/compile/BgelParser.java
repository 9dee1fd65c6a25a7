/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.compile;

import com.ixdeto.bgel.ast.ASTAccessExpression;
import com.ixdeto.bgel.ast.ASTBinaryExpression;
import com.ixdeto.bgel.ast.ASTConstant;
import com.ixdeto.bgel.ast.ASTDate;
import com.ixdeto.bgel.ast.ASTExpression;
import com.ixdeto.bgel.ast.ASTIdentifier;
import com.ixdeto.bgel.ast.ASTList;
import com.ixdeto.bgel.ast.ASTMap;
import com.ixdeto.bgel.ast.ASTNotExpression;
import com.ixdeto.bgel.ast.ASTRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;

/**
 * Recursive-descent parser. Precedence, low to high: or / ||; and / &&; prefix not; one
 * comparison; primary (parentheses, names and dotted paths, numbers, strings, true, false, null,
 * dates, regular expressions, lists, ranges and maps).
 */
public class BgelParser {

    public static final int GT = 12, LT = 13, NOT = 14, GE = 16, LE = 17, EQ = 18, NE = 19;
    public static final int AND = 22, OR = 23, AND_SYMBOL = 24, OR_SYMBOL = 25;
    public static final int IN = 32, NOT_IN = 33, MATCH = 37, NOT_MATCH = 38;

    private static final String[] OR_OPS = {"or", "||"};
    private static final int[] OR_TYPES = {OR, OR_SYMBOL};
    private static final String[] AND_OPS = {"and", "&&"};
    private static final int[] AND_TYPES = {AND, AND_SYMBOL};
    private static final String[] NOT_OPS = {"not"};
    private static final int[] NOT_TYPES = {NOT};
    /** Longest first, so that a prefix does not win. */
    private static final String[] COMPARISON_OPS = {"!=~", "=~", ">=", "<=", "==", "!=", ">", "<", "!in", "in"};
    private static final int[] COMPARISON_TYPES = {NOT_MATCH, MATCH, GE, LE, EQ, NE, GT, LT, NOT_IN, IN};
    private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not", "in");

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([Ll])?");
    private static final Pattern NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    private final String text;
    private int pos;

    public BgelParser(String text) {
        this.text = text;
    }

    public ASTExpression parse() {
        ASTExpression expression = parseOr();
        skipSpaces();
        if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
        }
        return expression;
    }

    private ASTExpression parseOr() {
        int start = skipSpaces();
        ASTExpression left = parseAnd();
        for (Token op; (op = operator(OR_OPS, OR_TYPES)) != null; ) {
            left = withText(new ASTBinaryExpression(op, left, parseAnd()), start);
        }
        return left;
    }

    private ASTExpression parseAnd() {
        int start = skipSpaces();
        ASTExpression left = parseNot();
        for (Token op; (op = operator(AND_OPS, AND_TYPES)) != null; ) {
            left = withText(new ASTBinaryExpression(op, left, parseNot()), start);
        }
        return left;
    }

    private ASTExpression parseNot() {
        int start = skipSpaces();
        if (operator(NOT_OPS, NOT_TYPES) != null) {
            return withText(new ASTNotExpression(parseNot()), start);
        }
        ASTExpression left = parsePrimary();
        Token op = operator(COMPARISON_OPS, COMPARISON_TYPES);
        return op == null ? left : withText(new ASTBinaryExpression(op, left, parsePrimary()), start);
    }

    private ASTExpression parsePrimary() {
        int start = skipSpaces();
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        if (c == '(' || c == '[') {
            pos++;
            if (startsRange()) {
                return parseRange(null, c == '[', start);
            }
            if (c == '[' && accept(']')) {
                return withText(new ASTList(new ArrayList<>()), start);
            }
            ASTExpression first = parseOr();
            if (startsRange()) {
                return parseRange(first, c == '[', start);
            }
            if (c == '(') {
                expect(')');
                return first;
            }
            List<ASTExpression> items = new ArrayList<>();
            items.add(first);
            while (accept(',')) {
                items.add(parseOr());
            }
            expect(']');
            return withText(new ASTList(items), start);
        }
        if (c == '{') {
            pos++;
            Map<ASTExpression, ASTExpression> entries = new LinkedHashMap<>();
            if (!accept('}')) {
                do {
                    ASTExpression key = parsePrimary();
                    expect(':');
                    entries.put(key, parseOr());
                } while (accept(','));
                expect('}');
            }
            return withText(new ASTMap(entries), start);
        }
        if (c == '"') {
            return withText(new ASTConstant(parseString()), start);
        }
        if (c == '/') {
            return withText(new ASTConstant(parseRegex()), start);
        }
        Matcher date = match(DATE);
        if (date != null) {
            return withText(new ASTDate(parseDate(date.group(), start)), start);
        }
        Matcher number = match(NUMBER);
        if (number != null) {
            return withText(new ASTConstant(toNumber(number)), start);
        }
        Matcher name = match(NAME);
        if (name == null || KEYWORDS.contains(name.group())) {
            pos = start;
            throw error("unexpected '" + c + "'");
        }
        ASTExpression node;
        switch (name.group()) {
            case "true":
                return withText(new ASTConstant(Boolean.TRUE), start);
            case "false":
                return withText(new ASTConstant(Boolean.FALSE), start);
            case "null":
                return withText(new ASTConstant(null), start);
            default:
                node = withText(new ASTIdentifier(name.group()), start);
        }
        while (pos + 1 < text.length() && text.charAt(pos) == '.' && text.charAt(pos + 1) != '.') {
            pos++;
            int nameStart = pos;
            Matcher accessName = match(NAME);
            if (accessName == null) {
                throw error("a name must follow '.'");
            }
            ASTConstant constant = withText(new ASTConstant(accessName.group()), nameStart);
            node = withText(new ASTAccessExpression(node, constant), start);
        }
        return node;
    }

    /** Called after the opening bracket and the lower bound; pos stands at "..". */
    private ASTExpression parseRange(ASTExpression from, boolean includeFrom, int start) {
        pos += 2;
        skipSpaces();
        ASTExpression to = null;
        if (pos < text.length() && text.charAt(pos) != ']' && text.charAt(pos) != ')') {
            to = parsePrimary();
        }
        boolean includeTo = accept(']');
        if (!includeTo) {
            expect(')');
        }
        return withText(new ASTRange(from, to, includeFrom, includeTo), start);
    }

    private String parseString() {
        StringBuilder builder = new StringBuilder();
        pos++;
        while (pos < text.length() && text.charAt(pos) != '"') {
            char c = text.charAt(pos++);
            if (c != '\\') {
                builder.append(c);
                continue;
            }
            if (pos >= text.length()) {
                break;
            }
            char escaped = text.charAt(pos++);
            switch (escaped) {
                case 'b': builder.append('\b'); break;
                case 'f': builder.append('\f'); break;
                case 'n': builder.append('\n'); break;
                case 'r': builder.append('\r'); break;
                case 't': builder.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("bad unicode escape");
                    }
                    builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: builder.append(escaped);
            }
        }
        expect('"');
        return builder.toString();
    }

    private Pattern parseRegex() {
        int begin = ++pos;
        while (pos < text.length() && text.charAt(pos) != '/') {
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= text.length()) {
            throw error("unterminated regular expression");
        }
        String regex = text.substring(begin, pos++);
        int flags = 0;
        for (; pos < text.length() && "imxs".indexOf(text.charAt(pos)) >= 0; pos++) {
            char flag = text.charAt(pos);
            flags |= flag == 'i' ? Pattern.CASE_INSENSITIVE : flag == 'm' ? Pattern.MULTILINE
                    : flag == 'x' ? Pattern.COMMENTS : Pattern.DOTALL;
        }
        return Pattern.compile(regex, flags);
    }

    private Date parseDate(String value, int start) {
        try {
            return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
        } catch (ParseException e) {
            pos = start;
            throw error("bad date '" + value + "'");
        }
    }

    private Number toNumber(Matcher number) {
        String digits = number.group(2) == null ? number.group() : number.group().substring(0, number.group().length() - 1);
        if (number.group(1) != null) {
            return Double.valueOf(digits);
        }
        if (number.group(2) != null) {
            return Long.valueOf(digits);
        }
        long value = Long.parseLong(digits);
        return value == (int) value ? (Number) (int) value : (Number) value;
    }

    private boolean startsRange() {
        skipSpaces();
        return text.startsWith("..", pos);
    }

    /** Matches an operator at pos; a word operator must not run on into a name. */
    private Token operator(String[] ops, int[] types) {
        skipSpaces();
        for (int i = 0; i < ops.length; i++) {
            String op = ops[i];
            int end = pos + op.length();
            if (text.startsWith(op, pos) && (!Character.isLetter(op.charAt(op.length() - 1))
                    || end >= text.length() || !isNamePart(text.charAt(end)))) {
                pos = end;
                return new CommonToken(types[i], op);
            }
        }
        return null;
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private Matcher match(Pattern pattern) {
        Matcher matcher = pattern.matcher(text).region(pos, text.length());
        if (!matcher.lookingAt()) {
            return null;
        }
        pos = matcher.end();
        return matcher;
    }

    private boolean accept(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw error("expected '" + c + "'");
        }
    }

    private int skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private <T extends ASTExpression> T withText(T node, int start) {
        node.setText(text.substring(start, pos));
        return node;
    }

    private RuntimeException error(String message) {
        return new RuntimeException("[BGEL] syntax error at position " + pos + " of '" + text + "': " + message);
    }
}
