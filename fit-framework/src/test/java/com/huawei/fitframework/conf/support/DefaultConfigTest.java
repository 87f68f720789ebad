/*
 * Checks the lookup order of a DefaultConfig. A unit passed to the constructor wins over a unit
 * installed for the asking class loader. That unit wins over one installed for DefaultConfig's own
 * loader, and a key found in none of them gives null.
 */
package com.huawei.fitframework.conf.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link DefaultConfig} 的查找顺序提供测试。
 */
class DefaultConfigTest {
    @Test
    void shouldLookUpHighPriorityThenLoaderThenFrameworkUnit() throws IOException {
        DefaultConfig config = new DefaultConfig(new MapConfigUnit(Map.of("a", "args")));
        // The empty URL list gives a loader that serves only as the key for installUnit and get.
        // try-with-resources closes it when the test ends.
        try (URLClassLoader plugin = new URLClassLoader(new URL[0])) {
            config.installUnit(plugin, new MapConfigUnit(Map.of("a", "plugin", "b", "plugin")));
            config.installUnit(DefaultConfig.class.getClassLoader(),
                    new MapConfigUnit(Map.of("a", "framework", "b", "framework", "c", "framework")));
            // Key a is in all three units, b in two and c only in the framework unit, so each
            // assertion isolates one level of the order.
            assertEquals("args", config.get(plugin, "a"));
            assertEquals("plugin", config.get(plugin, "b"));
            assertEquals("framework", config.get(plugin, "c"));
            assertNull(config.get(plugin, "d"));
        }
    }
}
