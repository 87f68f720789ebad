/*
 * Tests four start-up checks: reading server.port from the application YAML and probing whether a
 * port is free, choosing a route from a scene JSON string, applying default properties and task
 * lists when no scene variable is set, and a run lock that only one holder can take. The route
 * choice is made by a nested enum that the test reaches through reflection. The lock test releases
 * the lock in a finally block, so a failed assertion still leaves the lock free for later tests.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.huawei.yinglong.bpm.util.PortCheckUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 为启动顺序中的检查提供测试：端口检查、按场景选流程、运行锁。
 */
class StartChecksTest {
    /**
     * The test binds this fixed port itself, so the port must be free on the machine before the
     * test runs.
     */
    private static final int BUSY_PORT = 18690;

    @Test
    void shouldReadPortFromApplicationYamlAndRefuseBusyPort() throws IOException {
        assertTrue(Integer.parseInt(PortCheckUtil.getYamlPropertyValue("server.port")) > 0);
        assertNull(PortCheckUtil.getYamlPropertyValue("no.such.key"));
        try (ServerSocket ignored = new ServerSocket(BUSY_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            assertFalse(PortCheckUtil.isPortAvailable(BUSY_PORT));
        }
        assertTrue(PortCheckUtil.isPortAvailable(BUSY_PORT));
    }

    @Test
    void shouldChooseSceneByContainedSceneName() throws ReflectiveOperationException {
        // The scene enum is nested in RouteSelector, so it is loaded by its binary name with a $
        // separator. setAccessible lets invoke work even if the nested type is not public.
        Method byScene = Class.forName(RouteSelector.class.getName() + "$DistributedScene")
                .getMethod("getRouteByScene", String.class);
        byScene.setAccessible(true);
        // Matching looks at the text of the scene field, so "OceanProtect Deploy" gives DEPLOY. An
        // unrelated scene and a null argument both fall back to EXPANSION. The (Object) cast
        // passes null as the single argument rather than as a null varargs array.
        assertEquals("DEPLOY", byScene.invoke(null, "{\"scene\":\"OceanProtect Deploy\",\"subScene\":\"a\"}").toString());
        assertEquals("EXPANSION", byScene.invoke(null, "{\"scene\":\"Fusionstorage Expansion Evaluation\"}").toString());
        assertEquals("EXPANSION", byScene.invoke(null, "{\"scene\":\"other\"}").toString());
        assertEquals("EXPANSION", byScene.invoke(null, (Object) null).toString());
    }

    @Test
    void shouldDefaultToExpansionWithoutSceneEnv() {
        // When jsonScene is set in the environment, the test is skipped rather than failed,
        // because the expected defaults only hold without it.
        assumeTrue(System.getenv("jsonScene") == null);
        RouteSelector.initEnvByScene();
        assertEquals("yinglong", System.getProperty("framework.scene"));
        assertEquals("true", System.getProperty("tool.standalone.start"));
        assertEquals("route=expansion", RouteSelector.getRouteParam4Electron());
        assertEquals(Arrays.asList("distribute-expansion", "distribute-lld-collect", "distribute-node-initial"),
                RouteSelector.getCamundaTasks());
        // The expansion route runs three camunda tasks, while the full task list holds ten.
        assertEquals(10, RouteSelector.getAllCamundaTasks().size());
    }

    @Test
    void shouldRefuseSecondLockUntilReleased() {
        assertTrue(Context.lock());
        try {
            assertFalse(Context.lock());
        } finally {
            Context.releaseLock();
        }
        assertTrue(Context.lock());
        Context.releaseLock();
    }
}
