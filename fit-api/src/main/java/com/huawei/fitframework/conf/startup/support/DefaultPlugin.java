/*
 * Describes one plugin: its name, its directory, its priority level, and its lib and third-party
 * directories. The Builder fills these fields from an existing plugin, from one startup-config map
 * entry, or from setter calls. build() fills in any missing lib and third-party paths and then
 * calls the private constructor. The constructor rejects a blank name, a missing file, a file that
 * is not a directory, and a missing level. Instances are immutable, and Lombok generates equality
 * over all five fields.
 */
package com.huawei.fitframework.conf.startup.support;

import com.huawei.fitframework.conf.startup.PluginConfigBuilder;
import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * 表示 {@link StartupConfig.Plugin} 的默认实现。
 *
 */
@EqualsAndHashCode
public class DefaultPlugin implements StartupConfig.Plugin {
    /**
     * These are the default levels that system() and user() apply, and that
     * DefaultStartupConfig.Builder uses as map defaults. Both lie inside the ranges
     * DefaultStartupConfig enforces: -6 to 0 for system plugins and 1 to 6 for user plugins.
     */
    public static final int DEFAULT_SYSTEM_PLUGIN_LEVEL = 0;
    public static final int DEFAULT_USER_PLUGIN_LEVEL = 3;

    private final String name;
    private final File file;
    private final int level;
    private final File lib;
    private final File thirdParty;

    private DefaultPlugin(String name, File file, Integer level, File lib, File thirdParty) {
        this.name = Validation.notBlank(name, "No plugin name.");
        this.file = FileUtils.canonicalize(Validation.notNull(file, "No plugin file. [name={0}]", this.name));
        // File.isDirectory checks the disk when the plugin is built, so the plugin directory must
        // already exist at that point.
        Validation.isTrue(this.file.isDirectory(), "Plugin file is not a directory. [name={0}]", this.name);

        this.level = Validation.notNull(level, "No plugin level. [name={0}]", this.name);
        // The lib and third-party paths are stored without any check and need not exist.
        this.lib = lib;
        this.thirdParty = thirdParty;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public File file() {
        return this.file;
    }

    @Override
    public int level() {
        return this.level;
    }

    @Override
    public File lib() {
        return lib;
    }

    @Override
    public File thirdParty() {
        return thirdParty;
    }

    public static class Builder implements PluginConfigBuilder {
        private static final String KEY_NAME = "name";
        private static final String KEY_LOCATION = "location";
        private static final String KEY_ABSOLUTELY = "absolutely";
        private static final String KEY_LIB = "lib";
        private static final String KEY_THIRD_PARTY = "third-party";
        private static final String KEY_LEVEL = "level";

        private static final String LIB = "lib";
        private static final String THIRD_PARTY = "third-party";

        private String name;
        private File file;
        /**
         * The level is an Integer rather than an int so that an unset level stays null, which the
         * constructor then rejects.
         */
        private Integer level;
        private File lib;
        private File thirdParty;

        /**
         * 使用插件配置信息来初始化 {@link Builder} 类的新实例。
         *
         * @param plugin 表示已有的插件配置信息的 {@link StartupConfig.Plugin}。
         */
        public Builder(StartupConfig.Plugin plugin) {
            if (plugin != null) {
                this.name = plugin.name();
                this.file = plugin.file();
                this.level = plugin.level();
                this.lib = plugin.lib();
                this.thirdParty = plugin.thirdParty();
            }
        }

        /**
         * Example: take workerDirectory "/w", location "p", and no "absolutely", "lib" or "level"
         * keys. Then file is /w/p, lib and thirdParty are "lib" and "third-party" under the
         * canonicalized /w/p, and level is defaultLevel.
         */
        public Builder(Map<String, Object> map, String workerDirectory, int defaultLevel) {
            if (MapUtils.isEmpty(map)) {
                return;
            }

            this.name = ObjectUtils.cast(map.get(KEY_NAME));

            String location = ObjectUtils.cast(map.get(KEY_LOCATION));
            // Boolean.parseBoolean returns true only for the text "true" in any letter case. A
            // missing key therefore means the location is taken relative to the worker directory.
            boolean isAbsolute = Boolean.parseBoolean(ObjectUtils.cast(map.get(KEY_ABSOLUTELY)));
            if (isAbsolute) {
                this.file = new File(location);
            } else {
                // When workerDirectory is null, java.io.File uses location on its own.
                this.file = new File(workerDirectory, location);
            }
            Path rootPath = FileUtils.canonicalize(this.file).toPath();

            String libDirectory = ObjectUtils.cast(map.get(KEY_LIB));
            String thirdPartyDirectory = ObjectUtils.cast(map.get(KEY_THIRD_PARTY));
            // A configured lib or third-party value is resolved against the canonical plugin root;
            // Path.resolve returns an absolute value unchanged.
            this.lib = (libDirectory == null) ? rootPath.resolve(LIB).toFile() : rootPath.resolve(libDirectory).toFile();
            this.thirdParty = (thirdPartyDirectory == null) ? rootPath.resolve(THIRD_PARTY).toFile() : rootPath.resolve(
                    thirdPartyDirectory).toFile();

            // The level is parsed from text. When the key is absent, the default is turned into
            // text first, so both cases go through Integer.parseInt, which throws on text that is
            // not a number.
            this.level = Integer.parseInt(ObjectUtils.nullIf(ObjectUtils.cast(map.get(KEY_LEVEL)),
                    String.valueOf(defaultLevel)));
        }

        @Override
        public PluginConfigBuilder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public PluginConfigBuilder absoluteLocation(String location) {
            this.file = new File(location);
            return this;
        }

        /**
         * Unlike values read from the map, a lib or third-party path set here is used as given and
         * is not resolved against the plugin directory.
         */
        @Override
        public PluginConfigBuilder lib(String lib) {
            this.lib = new File(lib);
            return this;
        }

        @Override
        public PluginConfigBuilder thirdParty(String thirdParty) {
            this.thirdParty = new File(thirdParty);
            return this;
        }

        @Override
        public PluginConfigBuilder relativeLocation(String workerDirectory, String location) {
            this.file = new File(workerDirectory, location);
            return this;
        }

        @Override
        public PluginConfigBuilder level(int level) {
            this.level = level;
            return this;
        }

        @Override
        public PluginConfigBuilder system() {
            this.level = DEFAULT_SYSTEM_PLUGIN_LEVEL;
            return this;
        }

        @Override
        public PluginConfigBuilder user() {
            this.level = DEFAULT_USER_PLUGIN_LEVEL;
            return this;
        }

        @Override
        public StartupConfig.Plugin build() {
            // Missing lib and third-party paths are stored back on the builder. A second build()
            // after the location changes therefore keeps the paths derived from the first
            // location.
            Path rootPath = FileUtils.canonicalize(this.file).toPath();
            if (this.lib == null) {
                this.lib = rootPath.resolve(LIB).toFile();
            }
            if (this.thirdParty == null) {
                this.thirdParty = rootPath.resolve(THIRD_PARTY).toFile();
            }
            return new DefaultPlugin(this.name, this.file, this.level, this.lib, this.thirdParty);
        }
    }
}
