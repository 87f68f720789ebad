/*
 * Checks how PropertiesUtils.mapFrom nests flat keys. Dotted segments become nested maps, [n]
 * suffixes build lists, values stay strings, and a key that holds both a value and children is
 * rejected.
 */
package com.huawei.fitframework.core.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link PropertiesUtils} 的嵌套规则提供测试。
 */
class PropertiesUtilsTest {
    @Test
    void shouldNestKeysIntoMapsAndLists() {
        Properties properties = new Properties();
        properties.setProperty("fit.server.id", "w1");
        properties.setProperty("parts[0]", "a");
        properties.setProperty("parts[1]", "b");
        properties.setProperty("plugins.system-plugins[0].name", "p");
        // "-1" is asserted below as the string "-1", so values are not converted to numbers.
        properties.setProperty("plugins.system-plugins[0].level", "-1");
        Map<String, Object> map = PropertiesUtils.mapFrom(properties);
        assertEquals("w1", ((Map<?, ?>) ((Map<?, ?>) map.get("fit")).get("server")).get("id"));
        // The indexed keys parts[0] and parts[1] produce a list in index order.
        assertEquals(Arrays.asList("a", "b"), map.get("parts"));
        List<?> plugins = (List<?>) ((Map<?, ?>) map.get("plugins")).get("system-plugins");
        assertEquals("-1", ((Map<?, ?>) plugins.get(0)).get("level"));
    }

    @Test
    void shouldRejectKeyWithValueAndChildren() {
        Properties properties = new Properties();
        properties.setProperty("a", "1");
        // "a" is a leaf holding "1", so "a.b" cannot make it a map. Properties has no fixed
        // iteration order, so the conflict must be detected whichever key comes first.
        properties.setProperty("a.b", "2");
        assertThrows(IllegalStateException.class, () -> PropertiesUtils.mapFrom(properties));
    }
}
