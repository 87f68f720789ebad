/*
 * Starts the FIT runtime once the root Spring context has refreshed, and bridges the two. Launcher
 * arguments are built from the Spring environment, and shared and plugin directories are derived
 * from them. A SpringSharedClassLoader is built over those directories and FIT is launched with
 * it. The Spring beans annotated @FitableSuite or @Fitable are then registered as the plugin
 * "spring", together with the shared loader's external loader and scanned genericable classes.
 * Finally FitInjectProcessor fills the fields it recorded during bean initialization.
 */
package com.huawei.fitframework.spring.listener;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.launch.FitLauncher;
import com.huawei.fitframework.runtime.FitContext;
import com.huawei.fitframework.spring.config.FitConfiguration;
import com.huawei.fitframework.spring.inject.FitInjectProcessor;
import com.huawei.fitframework.spring.loader.SpringSharedClassLoader;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * FIT在SPRING环境下启动入口
 */
@Component
@Slf4j
public class FitStarter implements ApplicationListener<ContextRefreshedEvent> {
    private static final String SPRING_PLUGIN_NAME = "spring";

    private static final String SHARED_DIRECTORY = "shared";

    private static final String PLUGINS_DIRECTORY = "plugins";

    private static final String KEY_APP_NAME = "app.name";

    private static final String VALUE_APP_NAME = "fit-spring";

    /**
     * Holds the tasks gathered while Spring initialized beans; they are consumed only after FIT
     * has started.
     */
    private final FitInjectProcessor fitInjectProcessor;

    /**
     * Becomes true only after every startup and injection step has finished without throwing.
     */
    @Getter
    private boolean isStarted = false;

    public FitStarter(FitInjectProcessor fitInjectProcessor) {
        this.fitInjectProcessor = fitInjectProcessor;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Child contexts also publish refresh events; only the root context, which has no parent,
        // starts FIT.
        if (event.getApplicationContext().getParent() != null) {
            return;
        }
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // 启动fit环境
            FitContext fitContext = this.startFit(event);
            // 加载spring数据为fit插件
            this.loadSpringAsPlugin(event, fitContext);
            // 将Fit方式的服务注入Spring对象中
            this.fitInjectProcessor.autowireFitField(fitContext.getProxyContext());
            // 替换Value引用
            this.fitInjectProcessor.autowireValueField(fitContext.getProxyContext());
            this.isStarted = true;
        } finally {
            // Restores the caller's context class loader whatever happened during startup,
            // including when a step throws.
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    private void loadSpringAsPlugin(ContextRefreshedEvent event, FitContext fitContext) {
        List<Object> fitableObjects = this.getFitableObjectList(event);
        fitContext.getPluginContext().addPlugin(SPRING_PLUGIN_NAME, fitableObjects);

        // The cast holds only if the context hands back the SpringSharedClassLoader that startFit
        // gave to FitLauncher.start.
        SpringSharedClassLoader sharedClassLoader =
                ObjectUtils.cast(fitContext.getSharedClassLoader());
        fitContext.getPluginContext().addConfiguration(sharedClassLoader.getExternalClassLoader());
        fitContext.getPluginContext().registerGenericables(sharedClassLoader.getGenericableClasses());
    }

    private List<Object> getFitableObjectList(ContextRefreshedEvent event) {
        List<Object> fitableSuiteList = this.getBeanListByAnnotation(event, FitableSuite.class);
        List<Object> fitableList = this.getBeanListByAnnotation(event, Fitable.class);
        // Suite beans come first in the result, followed by the plain fitable beans.
        return CollectionUtils.connect(fitableSuiteList, fitableList);
    }

    private List<Object> getBeanListByAnnotation(ContextRefreshedEvent event,
            Class<? extends Annotation> annotationClz) {
        // getBeansWithAnnotation maps bean names to beans; only the beans are kept, copied into a
        // new list.
        return new ArrayList<>(event.getApplicationContext().getBeansWithAnnotation(annotationClz).values());
    }

    private FitContext startFit(ContextRefreshedEvent event) {
        // The application name is settled before the arguments are built and the launcher starts.
        this.setAppName();
        Environment environment = event.getApplicationContext().getEnvironment();
        String[] args = FitConfiguration.instance().buildArgs(environment);
        SpringSharedClassLoader sharedClassLoader = this.create(args);
        return ObjectUtils.cast(FitLauncher.start(args, sharedClassLoader));
    }

    private void setAppName() {
        String appName = System.getProperty(KEY_APP_NAME);
        // An existing non-blank app.name is kept; only a missing or blank one becomes
        // "fit-spring".
        if (StringUtils.isBlank(appName)) {
            System.setProperty(KEY_APP_NAME, VALUE_APP_NAME);
        }
    }

    private SpringSharedClassLoader create(String[] args) {
        // The thread's current context class loader becomes the external loader that shared
        // classes may defer to.
        SpringSharedClassLoader sharedClassLoader = SpringSharedClassLoader.create(this.getSharedDirectories(args),
                Thread.currentThread().getContextClassLoader());
        // Matching jars are not added as URLs. Their class names are only marked as priority, so
        // those classes are looked up in the external loader first.
        List<File> specialFiles = this.getSpecialPriorityJar(args);
        List<URL> urls = new ArrayList<>();
        for (File specialFile : specialFiles) {
            try {
                urls.add(specialFile.toURI().toURL());
            } catch (MalformedURLException e) {
                // A file whose path cannot form a URL is logged and skipped instead of failing
                // startup.
                log.warn("Fail to add url to SpringSharedClassLoader. [url={}]", specialFile.getName());
            }
        }
        sharedClassLoader.addPriorityClasses(urls);
        return sharedClassLoader;
    }

    private List<File> getSharedDirectories(String[] args) {
        List<File> sharedDirectories = new ArrayList<>();
        // The framework's own shared directory comes first, then a shared subdirectory for every
        // plugin entry; existence is not checked here.
        sharedDirectories.add(new File(this.getFrameworkDirectory(args), SHARED_DIRECTORY));
        this.getAllPluginDirectories(args)
                .stream()
                .filter(Objects::nonNull)
                .map(plugin -> new File(plugin, SHARED_DIRECTORY))
                .forEach(sharedDirectories::add);
        return sharedDirectories;
    }

    private List<File> getSpecialPriorityJar(String[] args) {
        List<File> pluginDirectories = this.getAllPluginDirectories(args);
        // Each plugin directory is traversed and files are matched by name prefix only.
        return pluginDirectories.stream()
                .flatMap(FileUtils::traverse)
                .filter(file -> file.getName().startsWith("tomcat-embed-core"))
                .collect(Collectors.toList());
    }

    private File getFrameworkDirectory(String[] args) {
        // Only the first framework.directory argument counts, and its value is the text after the
        // first '='. For example "framework.directory= /opt/fit " gives /opt/fit, while a missing
        // argument or blank value falls back to ".".
        return FileUtils.canonicalize(new File(Stream.of(args).filter(Objects::nonNull)
                .filter(arg -> arg.startsWith("framework.directory="))
                .findFirst()
                .map(arg -> arg.substring(arg.indexOf("=") + 1))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .orElse(".")));
    }

    private List<File> getAllPluginDirectories(String[] args) {
        List<File> pluginDirectories = new ArrayList<>();
        pluginDirectories.addAll(this.getFrameworkPluginDirectories(args));
        pluginDirectories.addAll(this.getPluginDirectories(args));
        return pluginDirectories;
    }

    private List<File> getFrameworkPluginDirectories(String[] args) {
        File frameworkPluginParent = new File(this.getFrameworkDirectory(args), PLUGINS_DIRECTORY);
        // listFiles returns null when the plugins directory is missing or unreadable, which yields
        // an empty list; every entry is kept, files included.
        return Stream.of(ObjectUtils.nullIf(frameworkPluginParent.listFiles(), new File[0]))
                .collect(Collectors.toList());
    }

    private List<File> getPluginDirectories(String[] args) {
        // Only the first plugin.directories argument is read, and its trimmed value is split on
        // commas, so "plugin.directories=/p1,/p2" gives /p1 and /p2. Entries are not trimmed one
        // by one, and blank ones are dropped.
        final String[] plugins = Stream.of(args).filter(Objects::nonNull)
                .filter(arg -> arg.startsWith("plugin.directories="))
                .findFirst()
                .map(arg -> arg.substring(arg.indexOf("=") + 1))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> value.split(","))
                .orElseGet(() -> new String[0]);
        return Stream.of(plugins)
                .filter(StringUtils::isNotBlank)
                .map(File::new)
                .map(FileUtils::canonicalize)
                .collect(Collectors.toList());
    }
}
