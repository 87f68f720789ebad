/*
 * Builds a once-only, static model of the framework's directory layout. initialize resolves the
 * home folder, extension folders and plugin folders, and wraps each in a directory object whose
 * constructor resolves fixed subfolder names beneath its root. Plugin objects are cached by
 * canonical path in one shared map. So the same folder reached from the home's plugins folder, the
 * plugin folder list or a startup config maps to one instance. The accessors framework,
 * extensions, plugins and allPlugins all require a completed initialize first. The directory
 * objects mostly compute paths; only the plugins and extensions folders are checked and listed.
 */
package com.huawei.fitframework.runtime;

import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 为系统的文件系统结构的定义提供便利方法。
 *
 */
public class SystemDirectories {
    /**
     * Fixed subfolder names resolved against each directory object's root; changing one changes
     * the layout expected for every level that uses it.
     */
    private static final String CONF = "conf";
    private static final String CONVERTER = "converter";
    private static final String EXTENSIONS = "extensions";
    private static final String LIB = "lib";
    private static final String PLATFORM = "platform";
    private static final String PLUGINS = "plugins";
    private static final String SHARED = "shared";
    private static final String THIRD_PARTY = "third-party";

    /**
     * 表示当前进程的工作目录。
     */
    private static final File CURRENT_DIRECTORY = FileUtils.canonicalize(new File("."));

    /**
     * Assigned by initialize before the initialized flag is set, so accessors that pass the flag
     * check see a non-null value.
     */
    private static Framework framework;
    private static final List<Extension> EXTENSION_LIST = new ArrayList<>();
    private static final List<Plugin> PLUGIN_LIST = new ArrayList<>();
    /**
     * Keyed by the path of the canonicalized plugin root and never cleared, so entries survive a
     * repeated initialize. Both getPlugin overloads and the Framework constructor read and fill
     * it.
     */
    private static final Map<String, Plugin> PLUGIN_CREATED_MAP = new HashMap<>();

    /**
     * Set only after all three steps return. If any step throws, it stays false, the accessors
     * keep rejecting calls, and a later initialize runs every step again.
     */
    private static volatile boolean initialized = false;

    /**
     * 为系统初始化各个环境。
     *
     * @param fitHome 表示框架的安装目录的 {@link String}。
     * @param extensionFolders 表示额外安装的第三方库的安装目录的 {@link String 字符串} 列表。
     * @param pluginFolders 表示应用对应的插件的安装目录的 {@link String 字符串} 列表。
     */
    public static void initialize(String fitHome, List<String> extensionFolders, List<String> pluginFolders) {
        // Only the first completed call has effect; a later call with other folders is ignored
        // rather than rebuilding the layout.
        if (initialized) {
            return;
        }
        // The framework is built first, so plugins under its plugins folder enter the cache before
        // the plugin folder list is resolved. A listed folder with the same canonical path then
        // reuses that instance.
        initializeFramework(fitHome);
        initialExtensions(extensionFolders);
        initialPlugins(pluginFolders);

        initialized = true;
    }

    /**
     * 根据指定的插件的路径信息获取一个插件实例。
     *
     * @param root 表示指定插件路径的 {@link File}。
     * @return 表示构造好的插件实例的 {@link Plugin}。
     */
    public static Plugin getPlugin(File root) {
        // Different spellings of one folder, such as a relative and an absolute form, are
        // canonicalized before lookup. They therefore share one cached instance.
        String absolutePath = FileUtils.canonicalize(root).getPath();
        if (PLUGIN_CREATED_MAP.containsKey(absolutePath)) {
            return PLUGIN_CREATED_MAP.get(absolutePath);
        }

        // 否则创建一个新的
        Plugin plugin = new Plugin(root);
        PLUGIN_CREATED_MAP.put(absolutePath, plugin);
        return plugin;
    }

    /**
     * 根据指定的插件的路径信息获取一个插件实例。
     *
     * @param pluginAttribute 表示指定的插件路径的 {@link StartupConfig.Plugin}。
     * @return 表示构造好的插件实例的 {@link Plugin}。
     */
    public static Plugin getPlugin(StartupConfig.Plugin pluginAttribute) {
        // Shares the cache with the File overload. If the folder was already cached from a File,
        // that instance is returned, and this config's name, lib and thirdParty paths are not
        // applied.
        String absolutePath = FileUtils.canonicalize(pluginAttribute.file()).getPath();
        if (PLUGIN_CREATED_MAP.containsKey(absolutePath)) {
            return PLUGIN_CREATED_MAP.get(absolutePath);
        }

        // 否则创建一个新的
        Plugin plugin = new Plugin(pluginAttribute);
        PLUGIN_CREATED_MAP.put(absolutePath, plugin);
        return plugin;
    }

    /**
     * A null or blank home falls back to the working directory, which is canonicalized once when
     * the class is loaded.
     */
    private static void initializeFramework(String fitHome) {
        if (StringUtils.isBlank(fitHome)) {
            framework = new Framework(CURRENT_DIRECTORY);
        } else {
            framework = new Framework(FileUtils.canonicalize(new File(fitHome)));
        }
    }

    private static void initialExtensions(List<String> extensionFolders) {
        // A null or empty list leaves any previous extensions in place instead of clearing them;
        // blank entries are dropped before conversion.
        if (CollectionUtils.isNotEmpty(extensionFolders)) {
            EXTENSION_LIST.clear();

            // Extensions are not cached, so each call creates fresh objects, even for a folder
            // also found under some platform/extensions folder.
            List<Extension> list = extensionFolders.stream()
                    .filter(StringUtils::isNotBlank)
                    .map(File::new)
                    .map(FileUtils::canonicalize)
                    .map(Extension::new)
                    .collect(Collectors.toList());

            EXTENSION_LIST.addAll(list);
        }
    }

    private static void initialPlugins(List<String> pluginFolders) {
        // Same rules as for extensions, but each folder goes through getPlugin. A folder listed
        // twice yields the same instance twice in the list.
        if (CollectionUtils.isNotEmpty(pluginFolders)) {
            PLUGIN_LIST.clear();

            List<Plugin> list = pluginFolders.stream()
                    .filter(StringUtils::isNotBlank)
                    .map(File::new)
                    .map(FileUtils::canonicalize)
                    .map(SystemDirectories::getPlugin)
                    .collect(Collectors.toList());

            PLUGIN_LIST.addAll(list);
        }
    }

    /**
     * 获取 {@link Framework} 实例的引用。
     *
     * @return 表示框架实例引用的 {@link Framework}。
     * @throws IllegalStateException 如果未初始化过则抛此异常。
     */
    public static Framework framework() {
        Validation.isTrue(initialized, "SystemDirectory has not been initialized.");
        return framework;
    }

    /**
     * 获取多个扩展路径信息。
     *
     * @return 表示扩展路径信息列表的 {@link List}{@code <}{@link Extension}{@code >}。
     * @throws IllegalStateException 如果未初始化过则抛此异常。
     */
    public static List<Extension> extensions() {
        Validation.isTrue(initialized, "SystemDirectory has not been initialized.");
        // Returns a read-only view of the live list, not a copy, so a re-run of the initialize
        // steps shows through to earlier callers.
        return Collections.unmodifiableList(EXTENSION_LIST);
    }

    /**
     * 获取多个插件路径信息。
     *
     * @return 表示插件路径信息列表的 {@link List}{@code <}{@link Plugin}{@code >}。
     * @throws IllegalStateException 如果未初始化过则抛此异常。
     */
    public static List<Plugin> plugins() {
        Validation.isTrue(initialized, "SystemDirectory has not been initialized.");
        return Collections.unmodifiableList(PLUGIN_LIST);
    }

    /**
     * 获取所有插件路径。
     *
     * @return 表示所有插件路径的 {@link List}{@code <}{@link Plugin}{@code >}。
     * @throws IllegalStateException 如果未初始化过则抛此异常。
     */
    public static List<Plugin> allPlugins() {
        Validation.isTrue(initialized, "SystemDirectory has not been initialized.");
        // Combines the configured plugin folders with the plugins found under the framework's own
        // plugins folder, read straight from the framework field.
        return CollectionUtils.connect(PLUGIN_LIST, framework.plugins);
    }

    /**
     * Install root: conf and shared are plain subfolder paths, platform is scanned for extensions,
     * and every entry of the plugins subfolder becomes a cached plugin.
     */
    public static class Framework implements SystemDirectory {
        private final String name;
        private final File root;
        private final File conf;
        private final Platform platform;
        private final List<Plugin> plugins = new ArrayList<>();
        private final Shared shared;

        public Framework(File root) {
            this.root = FileUtils.canonicalize(root);
            // The name is the last element of the canonical root, so a home given as "." takes the
            // working directory's own folder name.
            this.name = this.root.getName();
            Path path = this.root.toPath();
            this.conf = path.resolve(CONF).toFile();
            this.platform = new Platform(path.resolve(PLATFORM).toFile());
            File pluginsDirectory = path.resolve(PLUGINS).toFile();
            // Scanning is skipped when the folder is missing or not a directory. listFiles returns
            // null on I/O error, which is guarded here. Every entry, file or folder, becomes a
            // plugin.
            if (pluginsDirectory.isDirectory()) {
                File[] listFiles = pluginsDirectory.listFiles();
                if (listFiles != null) {
                    List<Plugin> list = Stream.of(listFiles)
                            .filter(Objects::nonNull)
                            .map(SystemDirectories::getPlugin)
                            .collect(Collectors.toList());
                    this.plugins.addAll(list);
                }
            }
            this.shared = new Shared(path.resolve(SHARED).toFile());
        }

        @Override
        public final String name() {
            return this.name;
        }

        @Override
        public final File root() {
            return this.root;
        }

        public final File conf() {
            return this.conf;
        }

        public final Platform platform() {
            return this.platform;
        }

        public final List<Plugin> plugins() {
            return Collections.unmodifiableList(this.plugins);
        }

        public final Shared shared() {
            return this.shared;
        }
    }

    /**
     * Layout of one extension root: like a plugin without a conf folder. Used both for configured
     * extension folders and for entries under a platform's extensions folder.
     */
    public static class Extension implements SystemDirectory {
        private final String name;
        private final File root;
        private final Platform platform;
        private final File lib;
        private final Shared shared;
        private final File thirdParty;

        public Extension(File root) {
            this.root = FileUtils.canonicalize(root);
            this.name = this.root.getName();
            Path path = FileUtils.canonicalize(root).toPath();
            // Building this Platform scans its own extensions folder, which builds more
            // Extensions, so nested extension trees are walked recursively down to the deepest
            // folder.
            this.platform = new Platform(path.resolve(PLATFORM).toFile());
            this.lib = path.resolve(LIB).toFile();
            this.shared = new Shared(path.resolve(SHARED).toFile());
            this.thirdParty = path.resolve(THIRD_PARTY).toFile();
        }

        @Override
        public final String name() {
            return this.name;
        }

        @Override
        public final File root() {
            return this.root;
        }

        public final Platform platform() {
            return this.platform;
        }

        public final File lib() {
            return this.lib;
        }

        public final Shared shared() {
            return this.shared;
        }

        public final File thirdParty() {
            return this.thirdParty;
        }
    }

    /**
     * 定义插件的配置信息。
     */
    public static class Plugin implements SystemDirectory {
        /**
         * Root-relative paths for the File constructor; the config constructor overrides name, lib
         * and thirdParty.
         */
        private final String name;
        private final File root;
        private final File conf;
        private final Platform platform;
        private final File lib;
        private final Shared shared;
        private final File thirdParty;

        public Plugin(File root) {
            this.root = FileUtils.canonicalize(root);
            // Name comes from the folder, so two plugins in same-named folders under different
            // parents get the same name.
            this.name = this.root.getName();
            Path path = FileUtils.canonicalize(root).toPath();
            this.conf = path.resolve(CONF).toFile();
            this.platform = new Platform(path.resolve(PLATFORM).toFile());
            this.lib = path.resolve(LIB).toFile();
            this.shared = new Shared(path.resolve(SHARED).toFile());
            this.thirdParty = path.resolve(THIRD_PARTY).toFile();
        }

        /**
         * The name, lib and thirdParty come from the startup config rather than the folder name
         * and fixed subfolders. Conf, platform and shared still resolve under the root.
         */
        public Plugin(StartupConfig.Plugin attribute) {
            this.root = FileUtils.canonicalize(attribute.file());
            this.name = attribute.name();
            Path path = this.root.toPath();
            this.conf = path.resolve(CONF).toFile();
            this.platform = new Platform(path.resolve(PLATFORM).toFile());
            this.lib = FileUtils.canonicalize(attribute.lib());
            this.shared = new Shared(path.resolve(SHARED).toFile());
            this.thirdParty = FileUtils.canonicalize(attribute.thirdParty());
        }

        @Override
        public final String name() {
            return this.name;
        }

        @Override
        public final File root() {
            return this.root;
        }

        public final File conf() {
            return this.conf;
        }

        public final Platform platform() {
            return this.platform;
        }

        public final File lib() {
            return this.lib;
        }

        public final Shared shared() {
            return this.shared;
        }

        public final File thirdParty() {
            return this.thirdParty;
        }
    }

    /**
     * Holds only a root and its folder name; nothing under it is resolved.
     */
    public static class Shared implements SystemDirectory {
        private final String name;
        private final File root;

        public Shared(File root) {
            this.root = FileUtils.canonicalize(root);
            this.name = this.root.getName();
        }

        @Override
        public String name() {
            return this.name;
        }

        @Override
        public File root() {
            return this.root;
        }
    }

    /**
     * One platform level: converter, lib and third-party are plain paths, and extensions lists
     * every entry of its extensions subfolder.
     */
    public static class Platform implements SystemDirectory {
        private final String name;
        private final File root;
        private final File converter;
        private final List<Extension> extensions = new ArrayList<>();
        private final File lib;
        private final File thirdParty;

        public Platform(File root) {
            this.root = FileUtils.canonicalize(root);
            this.name = this.root.getName();
            Path path = this.root.toPath();
            this.converter = path.resolve(CONVERTER).toFile();
            File extensionsDirectory = path.resolve(EXTENSIONS).toFile();
            // Entries become new, uncached Extension objects. A missing folder or a null listing
            // leaves the list empty instead of failing.
            if (extensionsDirectory.isDirectory()) {
                File[] listFiles = extensionsDirectory.listFiles();
                if (listFiles != null) {
                    List<Extension> list = Stream.of(listFiles)
                            .filter(Objects::nonNull)
                            .map(Extension::new)
                            .collect(Collectors.toList());
                    this.extensions.addAll(list);
                }
            }
            this.lib = path.resolve(LIB).toFile();
            this.thirdParty = path.resolve(THIRD_PARTY).toFile();
        }

        @Override
        public String name() {
            return this.name;
        }

        @Override
        public File root() {
            return this.root;
        }

        public final File converter() {
            return this.converter;
        }

        public final List<Extension> extensions() {
            return Collections.unmodifiableList(this.extensions);
        }

        public final File lib() {
            return this.lib;
        }

        public final File thirdParty() {
            return this.thirdParty;
        }
    }

    /**
     * 某一层级的目录结构信息。
     */
    public interface SystemDirectory {
        /**
         * 获取目录的名字。
         *
         * @return 表示目录名字的 {@link String}。
         */
        String name();

        /**
         * 获取目录定义的根路径。
         *
         * @return 表示根目录的 {@link File}。
         */
        File root();
    }
}
