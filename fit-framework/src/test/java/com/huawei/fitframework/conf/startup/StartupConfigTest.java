/*
 * Writes a startup.properties with one system plugin and two user plugins, one of them at level 1.
 * It resolves and builds the config, then checks the resulting levels and per-level plugin groups.
 * A second test builds plugins directly and expects a level outside a kind's range to be rejected
 * at build.
 */
package com.huawei.fitframework.conf.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fitframework.runtime.support.conf.support.StartupConfigFileResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 为插件级别的规则提供测试：启动配置文件中的缺省级别、按级别分组和各类插件的级别范围。
 */
class StartupConfigTest {
    /**
     * JUnit supplies a fresh temporary directory for each test.
     */
    @TempDir
    Path dir;

    @Test
    void shouldGroupPluginsByLevelWithDefaultPerKind() throws IOException {
        // The plugin locations s, u and v point at these directories under `worker.directory`.
        for (String name : List.of("s", "u", "v")) {
            Files.createDirectory(this.dir.resolve(name));
        }
        Path file = Files.writeString(this.dir.resolve("startup.properties"), String.join("\n",
                "worker.directory=" + this.dir,
                "plugins.system-plugins[0].name=s", "plugins.system-plugins[0].location=s",
                "plugins.user-plugins[0].name=u", "plugins.user-plugins[0].location=u",
                "plugins.user-plugins[1].name=v", "plugins.user-plugins[1].location=v",
                "plugins.user-plugins[1].level=1"));
        StartupConfig config = StartupConfig.build(new StartupConfigFileResolver(file.toString()).resolve()).build();
        // 运行时就地排序级别，并从低到高逐级安装。
        List<Integer> levels = config.getLevels();
        // Sorting makes the comparison independent of the order `getLevels` returns.
        Collections.sort(levels);
        // The expected levels are 0 for system plugin s by default, 1 for v explicitly, and 3 for
        // user plugin u by default.
        assertEquals(List.of(0, 1, 3), levels);
        assertEquals(List.of("s"), names(config.getPlugins(0)));
        assertEquals(List.of("v"), names(config.getPlugins(1)));
        assertEquals(List.of("u"), names(config.getPlugins(3)));
    }

    @Test
    void shouldRejectLevelOutsideRangeOfKind() {
        // Level 1 is accepted for a user plugin. The copy below gets level 0 for the system kind.
        StartupConfig.Plugin user = StartupConfig.Plugin.build().name("p").absoluteLocation(this.dir.toString())
                .level(1).build();
        StartupConfig.Plugin system = StartupConfig.Plugin.build(user).level(0).build();
        // A valid pair builds without exception.
        StartupConfig.build().addSystemPlugin(system).addUserPlugin(user).build();
        // Level 1 is rejected for a system plugin, and level 0 for a user plugin.
        assertThrows(IllegalArgumentException.class, () -> StartupConfig.build().addSystemPlugin(user).build());
        assertThrows(IllegalArgumentException.class, () -> StartupConfig.build().addUserPlugin(system).build());
    }

    private static List<String> names(List<StartupConfig.Plugin> plugins) {
        // Names keep the order of each level's group.
        return plugins.stream().map(StartupConfig.Plugin::name).collect(Collectors.toList());
    }
}
