/*
 * Collects FIT launcher settings from a Spring Environment and turns them into key=value startup
 * arguments. accept runs first: it resolves the home directory, reads the plugin and shared
 * directory lists, and lets the four nested sections read their own settings. toArgs then derives
 * the bin subfolders and scans the extensions and plugins folders for built-in plugins. It emits
 * the framework, container, extension, shared and plugin arguments, followed by each non-null
 * section's own arguments. Both methods change the same fields, so toArgs works from whatever
 * accept left behind.
 */
package com.huawei.fitframework.spring.config;

import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.PropertiesUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.runtime.FitFrameworkVersion;
import com.huawei.fitframework.runtime.support.DefaultFitFrameworkVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * 表示 FIT 框架的总配置类。
 *
 */
@Data
public class Fit implements CommandBuilder {
    private static final Logger logger = LoggerFactory.getLogger(Fit.class);

    private static final String FIT_HOME = "FIT_HOME";
    private static final String DIRECTORY_SEPARATOR = ",";
    private static final String FITFRAMEWORK = "fitframework";
    private static final String EXTENSIONS = "extensions";
    private static final String PLUGINS = "plugins";
    private static final String CONF = "conf";
    private static final String BIN = "bin";

    private static final String FRAMEWORK_DIRECTORY = "framework.directory";
    private static final String PLUGIN_DIRECTORIES = "plugin.directories";
    private static final String SHARED_DIRECTORIES = "shared.directories";
    private static final String EXTENSION_DIRECTORIES = "extension.directories";
    private static final String FIT_CONTAINER_TYPE = "fit.container.type";
    private static final String FIT_HOME_DIRECTORY = "fit.homeDirectory";
    private static final String FIT_PLUGIN_DIRECTORIES = "fit.pluginDirectories";
    private static final String FIT_SHARED_DIRECTORIES = "fit.sharedDirectories";

    private static final String SPRING = "spring";

    private static final String EXTENSIONS_PROPERTIES_FILE_NAME = "extensions.properties";
    private static final String PLUGIN_PROPERTIES_FILE_NAME = "plugin.properties";
    private static final String PLUGIN_BUILT_IN = "plugin.built-in";
    private static final String ARTIFACT_ID = "fit-launcher";
    private static final String GROUP_ID = "com.huawei.fitframework";
    private static final String CONFIG_PROPERTIES = "config.properties";
    private static final String DEFAULT_HOME_DIRECTORY_PARTS_KEY = "defaultHomeDirectoryParts";
    private static final String USER_HOME = "user.home";

    /**
     * Set to spring by the constructor and final, so no setter is generated, and it is always sent
     * as fit.container.type.
     */
    @Getter
    private final String containerType;
    /**
     * Reads go through the private getHomeDirectory below, which falls back to a built default
     * while this is null.
     */
    @Setter
    private String homeDirectory;
    /**
     * This and the next two paths are recomputed under homeDirectory/bin by initFitDirectory on
     * each toArgs call, so values set through their setters are overwritten.
     */
    @Getter
    @Setter
    private String fitframeworkDirectory;
    @Getter
    @Setter
    private String extensionsDirectory;
    @Getter
    @Setter
    private String pluginsDirectory;
    /**
     * Must stay growable, because addSystemPluginsDirs appends the built-in plugin folders to it;
     * accept therefore copies the parsed property into an ArrayList.
     */
    @Getter
    @Setter
    private List<String> pluginDirectories;
    @Getter
    @Setter
    private List<String> sharedDirectories;

    /**
     * These four sections are created by accept when null, and each adds its own arguments after
     * the directory arguments in toArgs.
     */
    @Getter
    @Setter
    private Matata matata;
    @Getter
    @Setter
    private Server server;
    @Getter
    @Setter
    private Worker worker;
    @Getter
    @Setter
    private Log log;

    public Fit() {
        this.containerType = SPRING;
    }

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        // Must run first, since the extension scan, the plugin scan and the framework.directory
        // argument all read the paths it sets.
        this.initFitDirectory();
        this.buildExtensionsDirectories().ifPresent(args::add);
        // Runs before buildPluginDirectories so the discovered built-in plugins end up inside the
        // plugin.directories argument; the list grows again on each call.
        this.addSystemPluginsDirs();
        args.add(this.buildRequiredArg(FRAMEWORK_DIRECTORY, this.fitframeworkDirectory));
        args.add(this.buildRequiredArg(FIT_CONTAINER_TYPE, this.containerType));
        // A null or empty list yields null here, which buildOptionalArg turns into no argument at
        // all.
        this.buildOptionalArg(SHARED_DIRECTORIES, this.buildSharedDirectories()).ifPresent(args::add);
        this.buildOptionalArg(PLUGIN_DIRECTORIES, this.buildPluginDirectories()).ifPresent(args::add);

        Optional.ofNullable(this.matata).map(Matata::toArgs).ifPresent(args::addAll);
        Optional.ofNullable(this.server).map(Server::toArgs).ifPresent(args::addAll);
        Optional.ofNullable(this.worker).map(Worker::toArgs).ifPresent(args::addAll);
        Optional.ofNullable(this.log).map(Log::toArgs).ifPresent(args::addAll);
        return args;
    }

    private void addSystemPluginsDirs() {
        // listFiles returns null when the folder is missing or unreadable, and then
        // pluginDirectories is left as it was; only subfolders passing isBuiltInPlugin are kept.
        File[] pluginsDirectoryFiles = FileUtils.canonicalize(this.pluginsDirectory).listFiles(this::isBuiltInPlugin);
        if (pluginsDirectoryFiles != null) {
            if (this.pluginDirectories == null) {
                this.pluginDirectories = new ArrayList<>();
            }
            this.pluginDirectories.addAll(Arrays.stream(pluginsDirectoryFiles)
                    .map(FileUtils::path)
                    .collect(Collectors.toList()));
        }
    }

    private Optional<String> buildExtensionsDirectories() {
        File[] extensionsDirectoryFiles =
                FileUtils.canonicalize(this.extensionsDirectory).listFiles(this::isBuiltInPlugin);
        // With no built-in extension there is no extension.directories argument; otherwise two
        // folders give extension.directories=<pathA>,<pathB>.
        if (extensionsDirectoryFiles == null || extensionsDirectoryFiles.length == 0) {
            return Optional.empty();
        }

        return Optional.of(this.buildRequiredArg(EXTENSION_DIRECTORIES,
                Arrays.stream(extensionsDirectoryFiles)
                        .map(FileUtils::path)
                        .collect(Collectors.joining(DIRECTORY_SEPARATOR))));
    }

    /**
     * Accepts a child folder only when <child>/conf/plugin.properties is a file and its
     * plugin.built-in entry parses as true, ignoring case; a missing entry becomes the string null
     * and so counts as false.
     */
    private boolean isBuiltInPlugin(File dir, String name) {
        File file = FileUtils.canonicalize(FileUtils.child(dir, name, CONF, PLUGIN_PROPERTIES_FILE_NAME));
        if (!file.isFile()) {
            return false;
        }

        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new FitException(StringUtils.format("Fail to read '{0}'. [plugin={1}]",
                    PLUGIN_PROPERTIES_FILE_NAME,
                    name));
        }
        return Boolean.parseBoolean(String.valueOf(properties.get(PLUGIN_BUILT_IN)));
    }

    private void initFitDirectory() {
        // FIT_HOME is consulted only while homeDirectory is blank, for example when toArgs runs
        // without a prior accept; with neither, startup stops here.
        if (StringUtils.isBlank(this.homeDirectory)) {
            String fitHomeEnvVar = System.getenv(FIT_HOME);
            if (!StringUtils.isBlank(fitHomeEnvVar)) {
                this.homeDirectory = fitHomeEnvVar;
            } else {
                throw new FitException("Neither the FIT framework directory was manually specified "
                        + "nor the FIT framework was installed in the default location.");
            }
        }
        // With home /opt/fit and a / separator this yields /opt/fit/bin/fitframework,
        // /opt/fit/bin/extensions and /opt/fit/bin/plugins.
        String fitHomeBin = this.homeDirectory + File.separator + BIN;
        this.fitframeworkDirectory = fitHomeBin + File.separator + FITFRAMEWORK;
        this.extensionsDirectory = fitHomeBin + File.separator + EXTENSIONS;
        this.pluginsDirectory = fitHomeBin + File.separator + PLUGINS;
    }

    @Override
    public void accept(Environment environment) {
        // getProperty checks JVM system properties before the Environment; only when both lack
        // fit.homeDirectory are the current field or the built default used.
        this.homeDirectory = this.getProperty(FIT_HOME_DIRECTORY, environment)
                .orElseGet(this::getHomeDirectory);
        // Rejects anything that is not an existing directory, an empty string included, before any
        // other setting is read.
        validateHomeDirectory(this.homeDirectory);
        logger.info("The fit home directory is {}.", this.homeDirectory);

        // A value such as a,b replaces the list with a mutable [a, b]; without the property the
        // current list is kept.
        this.pluginDirectories =
                this.getProperty(FIT_PLUGIN_DIRECTORIES, environment)
                        .map(directories -> directories.split(DIRECTORY_SEPARATOR))
                        .map(Arrays::asList)
                        .<List<String>>map(ArrayList::new)
                        .orElse(this.pluginDirectories);
        logger.info("The fit plugin directories are {}.", this.pluginDirectories);
        this.sharedDirectories =
                this.getProperty(FIT_SHARED_DIRECTORIES, environment)
                        .map(directories -> directories.split(DIRECTORY_SEPARATOR))
                        .map(Arrays::asList)
                        .orElse(this.sharedDirectories);
        logger.info("The fit shared directories are {}.", this.sharedDirectories);
        this.matata = ObjectUtils.getIfNull(this.matata, Matata::new);
        this.server = ObjectUtils.getIfNull(this.server, Server::new);
        this.worker = ObjectUtils.getIfNull(this.worker, Worker::new);
        this.log = ObjectUtils.getIfNull(this.log, Log::new);
        this.matata.accept(environment);
        this.server.accept(environment);
        this.worker.accept(environment);
        this.log.accept(environment);
    }

    private void validateHomeDirectory(String homeDirectory) {
        File directory = new File(homeDirectory);
        if (!directory.isDirectory()) {
            throw new IllegalStateException(StringUtils.format("Fail to startup fitframework: "
                    + "config of 'fit.homeDirectory' is not a directory. [fit.homeDirectory={0}]", homeDirectory));
        }
    }

    private String getHomeDirectory() {
        return Optional.ofNullable(this.homeDirectory).orElseGet(this::buildDefaultHomeDirectory);
    }

    /**
     * Joins user.home, the configured parts and the launcher version with the platform separator;
     * home /home/u, parts [a, b] and version v give /home/u/a/b/v.
     */
    private String buildDefaultHomeDirectory() {
        FitFrameworkVersion fitFrameworkVersion = new DefaultFitFrameworkVersion(GROUP_ID, ARTIFACT_ID);
        List<String> parts = new ArrayList<>();
        parts.add(System.getProperty(USER_HOME));
        parts.addAll(this.getDefaultHomeDirectoryParts());
        parts.add(fitFrameworkVersion.getVersionString());

        String defaultHomeDirectory = StringUtils.join(File.separator, parts);
        logger.info("Use default fit home directory. [homeDirectory={}]", defaultHomeDirectory);
        return defaultHomeDirectory;
    }

    private List<String> getDefaultHomeDirectoryParts() {
        // The config.properties entry must exist and hold a list of strings, since the result
        // passes through an unchecked cast straight into addAll.
        InputStream in = FitConfiguration.class.getClassLoader().getResourceAsStream(CONFIG_PROPERTIES);
        return (List<String>) PropertiesUtils.mapFrom(in).get(DEFAULT_HOME_DIRECTORY_PARTS_KEY);
    }

    /**
     * Returns null rather than an empty string for a null or empty list, so no shared.directories
     * argument is emitted; [s1, s2] becomes s1,s2.
     */
    private String buildSharedDirectories() {
        return CollectionUtils.isEmpty(this.sharedDirectories)
                ? null
                : String.join(DIRECTORY_SEPARATOR, this.sharedDirectories);
    }

    private String buildPluginDirectories() {
        if (CollectionUtils.isEmpty(this.pluginDirectories)) {
            return null;
        }
        return String.join(DIRECTORY_SEPARATOR, this.pluginDirectories);
    }
}
