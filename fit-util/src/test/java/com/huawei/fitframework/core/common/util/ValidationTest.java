/*
 * Checks that Validation returns the value when the check passes. When it fails, Validation throws
 * IllegalArgumentException with the message built from its pattern and arguments, or throws the
 * exception the caller supplies.
 */
package com.huawei.fitframework.core.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link Validation} 的校验规则提供测试。
 */
class ValidationTest {
    @Test
    void shouldReturnValueOrThrowFormattedMessage() {
        assertEquals("x", Validation.notBlank("x", "No {0}.", "name"));
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> Validation.notBlank(" ", "No {0}.", "name"));
        assertEquals("No name.", ex.getMessage());
        ex = assertThrows(IllegalArgumentException.class,
                () -> Validation.between(7, 1, 6, "Level out of range. [level={0}]", 7));
        assertEquals("Level out of range. [level=7]", ex.getMessage());
    }

    @Test
    void shouldThrowSuppliedException() {
        IllegalStateException expected = new IllegalStateException();
        // assertSame proves that the supplier's own instance is thrown unchanged, not wrapped.
        assertSame(expected, assertThrows(IllegalStateException.class, () -> Validation.notNull(null, () -> expected)));
    }
}
