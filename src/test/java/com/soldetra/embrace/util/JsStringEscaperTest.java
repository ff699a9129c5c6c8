package com.soldetra.embrace.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsStringEscaperTest {
    @Test
    public void escapesForADoubleQuotedLiteral() {
        assertEquals("a\\\"b\\\\c\\nd\\u0001e\\'f\\u2028", JsStringEscaper.escape("a\"b\\c\nd\u0001e'f\u2028"));
    }
}
