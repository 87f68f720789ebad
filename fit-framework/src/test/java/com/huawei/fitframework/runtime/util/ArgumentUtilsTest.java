/*
 * Checks how ArgumentUtils.resolve turns command-line strings into Arguments. Only key=value pairs
 * with a non-empty value survive, values are trimmed, and a repeated key throws
 * IllegalStateException.
 */
package com.huawei.fitframework.runtime.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fitframework.runtime.Arguments;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 为运行时的 {@link ArgumentUtils} 的参数规则提供测试。
 */
class ArgumentUtilsTest {
    @Test
    void shouldKeepOnlyPairsWithExactlyOneEquals() {
        // a=b=c has two equals signs and flag has none, so both are dropped; empty= and the blank
        // entry are dropped too. The port keeps 8080 trimmed, and the plugin directory list drops
        // its blank element while the raw value stays in getKeyValues.
        Arguments arguments = ArgumentUtils.resolve(new String[] {
                "framework.directory=/fit", "a=b=c", "flag", "empty=", " ", "server.http.port= 8080 ",
                "plugin.directories= /a, ,/b"
        });
        assertEquals("/fit", arguments.getFrameworkDirectory());
        assertEquals(List.of("/a", "/b"), arguments.getPluginDirectories());
        assertEquals(Map.of("framework.directory", "/fit", "server.http.port", "8080", "plugin.directories",
                "/a, ,/b"), arguments.getKeyValues());
    }

    @Test
    void shouldRejectDuplicateKey() {
        assertThrows(IllegalStateException.class, () -> ArgumentUtils.resolve(new String[] {"k=1", "k=2"}));
    }
}
