package com.huawei.fitframework.conf.startup;

import com.huawei.fitframework.conf.startup.support.DefaultApplication;
import com.huawei.fitframework.conf.startup.support.DefaultPlugin;
import com.huawei.fitframework.conf.startup.support.DefaultStartupConfig;
import com.huawei.fitframework.conf.startup.support.DefaultWorker;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 表示启动配置。
 *
 */
public interface StartupConfig {
    /**
     * 获取启动配置的 {@link StartupConfig} 的建造者。
     *
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    static StartupConfigBuilder build() {
        // The typed null picks the build(StartupConfig) overload, since a bare null would be
        // ambiguous with build(Map). The result is an empty builder.
        return build(ObjectUtils.<StartupConfig>cast(null));
    }

    /**
     * 获取启动配置的 {@link StartupConfig} 的建造者。
     *
     * @param config 表示源启动配置的 {@link StartupConfig}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    static StartupConfigBuilder build(StartupConfig config) {
        // A non-null config has its application, worker and both plugin lists copied into the
        // builder. The same plugin objects are added again, not rebuilt.
        return new DefaultStartupConfig.Builder(config);
    }

    /**
     * 获取启动配置的 {@link StartupConfig} 的建造者。
     *
     * @param configMap 表示源启动配置的 {@link StartupConfig} 的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link Object}{@code >}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    static StartupConfigBuilder build(Map<String, Object> configMap) {
        // A null or empty map gives an empty builder. Otherwise the "app", "worker" and "plugins"
        // sections are read, and every plugin entry is built and checked at once.
        return new DefaultStartupConfig.Builder(configMap);
    }

    /**
     * 表示当前应用的信息。
     * <p>通过当前应用的信息，框架可以标识当前应用的唯一身份。</p>
     *
     * @return 表示当前应用的信息的 {@link Application}。
     */
    Application application();

    /**
     * 当前应用的工位信息。
     * <p>一般情况下，一个节点上只会配置一个工位。</p>
     *
     * @return 表示当前应用的工位信息的 {@link Worker}。
     */
    Worker worker();

    /**
     * 获取系统级别的插件配置。
     * <p>所谓“系统级别”，是指框架需要的“基础插件”。这些插件需要第一个启动，这样，后续的“用户插件”启动时，就能“借用”系统的基础能力。
     *
     * @return 表示系统级别的插件集合的 {@link List}{@code <}{@link Plugin}{@code >}。
     */
    List<Plugin> systemPlugins();

    /**
     * 获取用户级别的插件配置。
     * <p>所谓“用户级别”，是为了区别“系统级别”插件，表明这些插件的启动需要等“系统级别”的插件启动之后。</p>
     *
     * @return 表示用户级别的插件集合的 {@link List}{@code <}{@link Plugin}{@code >}。
     */
    List<Plugin> userPlugins();

    /**
     * 获取所有在配置文件里明确声明需要启动的插件，也就是 {@link #systemPlugins()} 和 {@link #userPlugins()} 的并集。
     *
     * @return 表示插件集合的 {@link List}{@code <}{@link Plugin}{@code >}。
     * @see #systemPlugins()
     * @see #userPlugins()
     */
    List<Plugin> allPlugins();

    /**
     * 获取所有插件的级别。
     *
     * @return 表示插件级别集合的 {@link List}{@code <}{@link Integer}{@code >}。
     */
    List<Integer> getLevels();

    /**
     * 根据指定的优先级，获取满足优先级的所有插件。
     *
     * @param level 表示指定优先级的 {@code int}。
     * @return 表示插件优先级的 {@link List}{@code <}{@link StartupConfig.Plugin}{@code >}。
     */
    List<Plugin> getPlugins(int level);

    /**
     * 表示应用的信息。
     * <p>通过当前应用的信息，框架可以标识当前应用的唯一身份。</p>
     *
     * @see StartupConfig
     * @see StartupConfig#application()
     */
    interface Application {
        /**
         * 获取应用信息的 {@link Application} 的建造者。
         *
         * @return 表示应用信息的建造者的 {@link ApplicationConfigBuilder}。
         * @see Application
         */
        static ApplicationConfigBuilder build() {
            // The typed null avoids ambiguity with build(Map) and starts the builder with no name.
            return build(ObjectUtils.<Application>cast(null));
        }

        /**
         * 获取应用信息的 {@link Application} 的建造者。
         *
         * @param application 表示应用信息的 {@link Application}。
         * @return 表示应用信息的建造者的 {@link ApplicationConfigBuilder}。
         * @see Application
         */
        static ApplicationConfigBuilder build(Application application) {
            return new DefaultApplication.Builder(application);
        }

        /**
         * 获取应用信息的 {@link Application} 的建造者。
         *
         * @param applicationMap 表示应用信息的 {@link Map}{@code <}{@link
         * String}{@code , }{@link Object}{@code >}。
         * @return 表示应用信息的建造者的 {@link ApplicationConfigBuilder}。
         * @see Application
         */
        static ApplicationConfigBuilder build(Map<String, Object> applicationMap) {
            // Only the "name" key is read. A null or empty map leaves the name null.
            return new DefaultApplication.Builder(applicationMap);
        }

        /**
         * 获取应用的名称，可以全局唯一标识一个应用。
         *
         * @return 表示应用的名称的 {@link String}。
         */
        String name();
    }

    /**
     * 表示工位的信息。
     * <p>该信息描述了插件项目存放的位置。通过该信息，框架可以在相应的位置寻找对应的插件项目。</p>
     *
     * @see StartupConfig
     * @see StartupConfig#worker()
     */
    interface Worker {
        /**
         * 获取工位信息的 {@link Worker} 的建造者。
         *
         * @return 表示工位信息的 {@link WorkerConfigBuilder}。
         * @see Worker
         */
        static WorkerConfigBuilder build() {
            // The typed null avoids ambiguity with build(Map) and starts the builder with a null
            // id and directory.
            return build(ObjectUtils.<Worker>cast(null));
        }

        /**
         * 获取工位信息的 {@link Worker} 的建造者。
         *
         * @param worker 表示被复制的 {@link Worker}。
         * @return 表示工位信息的 {@link WorkerConfigBuilder}。
         * @see Worker
         */
        static WorkerConfigBuilder build(Worker worker) {
            return new DefaultWorker.Builder(worker);
        }

        /**
         * 获取工位信息的 {@link Worker} 的建造者。
         *
         * @param workerMap 表示被复制的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
         * @return 表示工位信息的 {@link WorkerConfigBuilder}。
         * @see Worker
         */
        static WorkerConfigBuilder build(Map<String, Object> workerMap) {
            // Reads only the "id" and "directory" keys. A null or empty map leaves both null.
            return new DefaultWorker.Builder(workerMap);
        }

        /**
         * 获取工位的标识。
         * <p>每个工位都应该有一个全局唯一的标识。</p>
         *
         * @return 表示工位标识的 {@link String}。
         */
        String id();

        /**
         * 获取插件对象所在的物理目录。
         *
         * @return 表示对象所在的物理目录的 {@link String}。
         */
        String directory();
    }

    /**
     * 表示运行在工位上的一个插件。
     * <p>我们定义一个对象为插件，需要通过插件来加载和卸载的。</p>
     *
     * @see StartupConfig
     * @see StartupConfig#systemPlugins()
     * @see StartupConfig#userPlugins()
     */
    interface Plugin {
        /**
         * 获取系统级别插件的默认优先级。
         *
         * @return 表示系统级别插件的默认优先级的 {@code int}。
         */
        static int defaultSystemLevel() {
            // This is 0, the top of the system range -6..0 that DefaultStartupConfig checks, so a
            // larger value from level(int) is rejected there.
            return DefaultPlugin.DEFAULT_SYSTEM_PLUGIN_LEVEL;
        }

        /**
         * 获取用户级别插件的默认优先级。
         *
         * @return 表示用户级别插件的默认优先级的 {@code int}。
         */
        static int defaultUserLevel() {
            // This is 3, inside the user range 1..6 that DefaultStartupConfig checks.
            return DefaultPlugin.DEFAULT_USER_PLUGIN_LEVEL;
        }

        /**
         * 获取插件配置的 {@link Plugin} 的建造者。
         *
         * @return 表示插件配置的 {@link PluginConfigBuilder}。
         */
        static PluginConfigBuilder build() {
            // The typed null avoids ambiguity with build(Plugin). Name, location and level must be
            // set before build(), or construction fails.
            return build(ObjectUtils.<Plugin>cast(null));
        }

        /**
         * 获取插件配置的 {@link Plugin} 的建造者。
         *
         * @param plugin 表示被复制的 {@link Plugin}。
         * @return 表示插件配置的 {@link PluginConfigBuilder}。
         */
        static PluginConfigBuilder build(Plugin plugin) {
            // Copies lib and thirdParty already resolved, so build() keeps them rather than
            // deriving them from the location.
            return new DefaultPlugin.Builder(plugin);
        }

        /**
         * 获取插件配置的 {@link Plugin} 的建造者。
         *
         * @param pluginMap 表示插件配置的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
         * @param workerDirectory 表示工位目录的 {@link String}。
         * @param defaultLevel 表示缺省优先级的 {@code int}。
         * @return 表示插件配置的 {@link PluginConfigBuilder}。
         */
        static PluginConfigBuilder build(Map<String, Object> pluginMap, String workerDirectory, int defaultLevel) {
            // defaultLevel is used only when the map has no "level" entry. The location is
            // resolved against workerDirectory unless "absolutely" parses as true.
            return new DefaultPlugin.Builder(pluginMap, workerDirectory, defaultLevel);
        }

        /**
         * 获取插件的名字，用于在配置里查找该插件的配置。
         *
         * @return 表示插件的名字的 {@link String}。
         */
        String name();

        /**
         * 获取包含插件的项目的物理地址。
         *
         * @return 表示插件的物理地址的 {@link File}。
         */
        File file();

        /**
         * 获取插件的优先级。
         * <p>这决定了在配置里所有的优先级中，该插件的启动时机。</p>
         *
         * @return 表示插件的优先级的 {@code int}。
         */
        int level();

        /**
         * 获取插件包所属的依赖包所在的物理路径。
         * <p>默认是 {@code ${file}/lib}。</p>
         *
         * @return 表示依赖包所在物理路径的 {@link File}。
         */
        File lib();

        /**
         * 获取插件包所属的第三方依赖包所在的物理路径。
         * <p>默认是 {@code ${file}/third-party}。</p>
         *
         * @return 表示第三方依赖包所在物理路径的 {@link File}。
         */
        File thirdParty();
    }
}
