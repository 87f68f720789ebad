/*
 * Checks that a DefaultWebConfigProvider built with a host and a two-port list, with every other
 * argument null except 1024, reports exactly those two ports as a set.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

/**
 * 为 {@link DefaultWebConfigProvider} 提供测试。
 */
class DefaultWebConfigProviderTest {
    @Test
    void shouldServeThePortListWhenNoSinglePortIsSet() {
        DefaultWebConfigProvider provider = new DefaultWebConfigProvider("localhost", null, List.of(8080, 8443),
                null, null, null, 1024, null, null, null);
        assertEquals(Set.of(8080, 8443), provider.getServerPorts());
    }
}
