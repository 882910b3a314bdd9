package com.zenletro.protocol.parser;

import java.nio.charset.StandardCharsets;

/**
 * 写入心电 XML 的文字统一按 UTF-8 编码
 */
public class DataParser {
    /**
     * @return 按 UTF-8 重新编码的文字；null 仍为 null
     */
    public static String toUtf8(String str) {
        if (str == null) {
            return null;
        }
        // Valid text comes back unchanged; a lone surrogate comes back as '?'.
        return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
