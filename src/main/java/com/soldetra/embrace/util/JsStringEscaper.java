package com.soldetra.embrace.util;

public class JsStringEscaper {

    /**
     * Escapes a value for use inside a double-quoted JavaScript string literal: backslash, both
     * quotes, line breaks and the other control characters. For example, a"b becomes a\"b.
     */
    public static String escape(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': result.append("\\\\"); break;
                case '"': result.append("\\\""); break;
                case '\'': result.append("\\'"); break;
                case '\n': result.append("\\n"); break;
                case '\r': result.append("\\r"); break;
                case '\t': result.append("\\t"); break;
                case '\u2028': result.append("\\u2028"); break;
                case '\u2029': result.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        result.append(String.format("\\u%04x", (int) c));
                    } else {
                        result.append(c);
                    }
            }
        }
        return result.toString();
    }
}
