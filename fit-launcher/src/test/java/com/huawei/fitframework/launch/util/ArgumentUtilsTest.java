/*
 * Checks how ArgumentUtils reads launch arguments: it passes over null entries and longer keys,
 * takes the first exact key, and trims that key's value.
 */
package com.huawei.fitframework.launch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * 为启动器的 {@link ArgumentUtils} 的取参规则提供测试。
 */
class ArgumentUtilsTest {
    @Test
    void shouldTakeTrimmedValueOfFirstArgumentWithExactKey() {
        String[] args = {
                null, "framework.directory.x=/no", "framework.directory= /fit=home ", "framework.directory=/later",
                "shared.directories=  "
        };
        // Only the first '=' splits the argument, so '/fit=home' keeps its inner '=' and the later
        // duplicate is ignored.
        assertEquals(Optional.of("/fit=home"), ArgumentUtils.getFrameworkDirectory(args));
        // A value that is blank after trimming counts as absent.
        assertEquals(Optional.empty(), ArgumentUtils.getSharedDirectories(args));
        assertEquals(Optional.empty(), ArgumentUtils.getProcessIdFile(args));
    }
}
