/*
 * Fixes the format rules of StringUtils: {n} takes the nth argument and may repeat, and a slash
 * escapes the next character.
 */
package com.huawei.fitframework.core.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link StringUtils} 的格式化规则提供测试。
 */
class StringUtilsTest {
    @Test
    void shouldFillPlaceholdersByPosition() {
        // {2} has no matching argument and stays as literal text, while {1} is used twice.
        assertEquals("b-a-b {2}", StringUtils.format("{1}-{0}-{1} {2}", "a", "b"));
        assertEquals("it's 1", StringUtils.format("it's {0}", 1));
    }

    @Test
    void shouldTakeSlashAsEscape() {
        // Each "//" pair yields one slash and "/{" or "/}" yields a literal brace, which is how
        // JSON braces are written.
        assertEquals("http://h:8/fit", StringUtils.format("http:////{0}:{1}{2}", "h", 8, "/fit"));
        assertEquals("{\"$\":1,\"m\":{\"c\":2}}", StringUtils.format("/{\"$\":{0},\"m\":/{\"c\":{1}/}/}", 1, 2));
    }
}
