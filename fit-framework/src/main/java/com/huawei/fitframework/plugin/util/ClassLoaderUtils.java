/*
 * Resolves JAR files under directories into URLs and adds them, through reflection, to the shared
 * and framework class loaders held by SystemClassLoaderContainer. addExtensions walks the
 * framework platform extensions first and then the user extensions, skipping repeated names. For
 * each extension it adds the shared jars to the shared loader, then its lib, third-party and
 * converter jars to the framework loader. addPlugin does the same for a plugin's shared and
 * converter jars. Before anything is added, findActualAddingUrls drops URLs whose file name, or
 * its snapshot or release counterpart, is already on the target loader.
 */
package com.huawei.fitframework.plugin.util;

import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.plugin.PluginLoadException;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * 为类加载器提供工具方法。
 */
@Slf4j
public class ClassLoaderUtils {
    private static final String JAR_FILE_EXTENSION = ".jar";
    private static final String METHOD_GET_URLS = "getURLs";
    private static final String METHOD_ADD_URL = "addURL";
    private static final String METHOD_ADD_URLS = "addUrls";
    private static final String SNAPSHOT_SUFFIX = "-SNAPSHOT";

    /**
     * Gets the URLs currently on the loader and expands each file name into both its release and
     * snapshot forms. Each new URL is then kept only if its plain file name is not in that set.
     * For example, an existing foo-1.0-SNAPSHOT.jar blocks a new foo-1.0.jar.
     */
    private static List<URL> findActualAddingUrls(URLClassLoader classLoader, URL... urls) {
        Method getUrls = ReflectionUtils.getDeclaredMethod(URLClassLoader.class, METHOD_GET_URLS);
        URL[] existUrls = ReflectionUtils.invokeWithReturnType(classLoader, getUrls, URL[].class);

        // A null result from getURLs is treated as an empty loader, so every non-null URL is kept.
        Set<String> existUrlNames = existUrls == null ? new HashSet<>()
                : Stream.of(existUrls)
                .filter(Objects::nonNull)
                .map(FileUtils::file)
                .map(File::getName)
                .flatMap(fileName -> equivalence(fileName).stream())
                .collect(Collectors.toSet());

        // Names accepted within this batch are added to the set in plain form only, so exact
        // duplicates inside urls are also skipped.
        List<URL> toAddUrls = new ArrayList<>();
        Stream.of(urls)
                .filter(Objects::nonNull)
                .forEach(url -> addNonExistUrl(existUrlNames, toAddUrls, url));
        return toAddUrls;
    }

    /**
     * Pairs a name with its counterpart: foo-1.0.jar gives [foo-1.0.jar, foo-1.0-SNAPSHOT.jar],
     * and foo-1.0-SNAPSHOT.jar gives [foo-1.0-SNAPSHOT.jar, foo-1.0.jar].
     */
    private static List<String> equivalence(String fileName) {
        String another;
        if (isSnapshot(fileName)) {
            another = getRelease(fileName);
        } else {
            another = getSnapshot(fileName);
        }
        return Arrays.asList(fileName, another);
    }

    private static String getSnapshot(String fileName) {
        // Inserts -SNAPSHOT before the last .jar, so bar.jar becomes bar-SNAPSHOT.jar.
        return fileName.substring(0, fileName.lastIndexOf(JAR_FILE_EXTENSION)) + SNAPSHOT_SUFFIX + JAR_FILE_EXTENSION;
    }

    private static String getRelease(String fileName) {
        // Cuts at the last -SNAPSHOT and appends .jar, so bar-2-SNAPSHOT.jar becomes bar-2.jar.
        return fileName.substring(0, fileName.lastIndexOf(SNAPSHOT_SUFFIX)) + JAR_FILE_EXTENSION;
    }

    private static boolean isSnapshot(String fileName) {
        return fileName.contains(SNAPSHOT_SUFFIX);
    }

    private static void addNonExistUrl(Set<String> existUrlNames, List<URL> toAddUrls, URL url) {
        String fileName = FileUtils.file(url).getName();
        if (existUrlNames.contains(fileName)) {
            return;
        }
        existUrlNames.add(fileName);
        toAddUrls.add(url);
    }

    private static void addUrl2Shared(URL url) {
        // Looks up addURL(URL) on the runtime class of the shared loader and invokes it once for
        // each URL.
        Method addURL = ReflectionUtils.getDeclaredMethod(SystemClassLoaderContainer.getSharedClassLoader().getClass(),
                METHOD_ADD_URL,
                URL.class);
        ReflectionUtils.invoke(SystemClassLoaderContainer.getSharedClassLoader(), addURL, url);
    }

    private static void addUrls2Framework(List<URL> urls) {
        // Looks up addUrls(List) on the framework loader's runtime class, so the whole filtered
        // list is handed over in a single call.
        Method addUrls = ReflectionUtils.getDeclaredMethod(SystemClassLoaderContainer.getFrameworkClassLoader()
                        .getClass(),
                METHOD_ADD_URLS,
                List.class);
        ReflectionUtils.invoke(SystemClassLoaderContainer.getFrameworkClassLoader(), addUrls, urls);
    }

    /**
     * 解析指定目录的所有JAR包的URL。
     *
     * @param directories 表示指定目录的 {@code File} 。
     * @return 表示指定目录的所有JAR包URL的 {@code URL[]} 。
     */
    public static URL[] resolveJarUrls(File... directories) {
        // A null array is rejected, but null elements are skipped, and every JAR found is appended
        // in directory order.
        Validation.notNull(directories, "Directories to resolve jars cannot be null.");
        List<URL> urls = new ArrayList<>();
        Stream.of(directories)
                .filter(Objects::nonNull)
                .forEach(directory -> resolveJarUrls(urls, directory));
        return urls.toArray(new URL[0]);
    }

    private static void resolveJarUrls(List<URL> urls, File directory) {
        // listFiles returns null for a path that is not a readable directory, so a missing
        // directory adds nothing instead of failing.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // 递归解析子目录下的JAR包URL
                resolveJarUrls(urls, file);
            } else {
                resolveJarUrl(urls, file);
            }
        }
    }

    private static void resolveJarUrl(List<URL> urls, File file) {
        // The suffix check is case-sensitive, so a file named LIB.JAR is ignored.
        if (!file.getName().endsWith(JAR_FILE_EXTENSION)) {
            return;
        }
        try {
            urls.add(file.toURI().toURL());
        } catch (MalformedURLException e) {
            // A file whose URI cannot become a URL aborts the whole resolution with
            // PluginLoadException.
            throw new PluginLoadException("Fail to transfer Jar file to URL.", e);
        }
    }

    /**
     * 添加扩展包内所有jar包到相应的类加载器中。
     */
    public static void addExtensions() {
        log.info("Start to add extensions.");
        Set<String> extensionNames = new HashSet<>();
        // Framework platform extensions come first, so a user extension with the same name is the
        // one skipped. The peek logs every extension, including duplicates that the filter then
        // drops.
        CollectionUtils.connect(SystemDirectories.framework().platform().extensions(), SystemDirectories.extensions())
                .stream()
                .peek(extension -> log(StringUtils.format("Start to add extension[{0}].", extension.name())))
                .filter(extension -> isExtensionNotAdded(extension, extensionNames))
                .forEach(ClassLoaderUtils::addExtensionIncludeShared);
        // The set size counts distinct extension names, which equals the number of extensions that
        // were processed.
        log.info("Total {} extensions added.", extensionNames.size());
    }

    private static void log(String message) {
        log.info("{}", message);
    }

    private static boolean isExtensionNotAdded(SystemDirectories.Extension extension, Set<String> extensionNames) {
        if (extensionNames.contains(extension.name())) {
            log.info("Duplicated extension[{}], skipped.", extension.name());
            return false;
        }
        extensionNames.add(extension.name());
        return true;
    }

    private static void addExtensionIncludeShared(SystemDirectories.Extension extension) {
        // Shared jars are added before the extension's own jars.
        addShared(extension.shared());
        addExtension(extension);
    }

    /**
     * 添加插件对应的共享包至共享类加载器，并添加转换器至框架类加载器
     *
     * @param plugin 表示插件对应路径的 {@link SystemDirectories.Plugin}
     */
    public static void addPlugin(SystemDirectories.Plugin plugin) {
        addShared(plugin.shared());
        addPluginConverter(plugin);
    }

    private static void addShared(SystemDirectories.Shared shared) {
        URL[] urls = resolveJarUrls(shared.root());
        addUrls2Shared(urls);
    }

    private static void addExtension(SystemDirectories.Extension extension) {
        // Collects jars from three directories into one array, so they are deduplicated together
        // against the framework loader.
        URL[] urls = resolveJarUrls(extension.lib(), extension.thirdParty(), extension.platform().converter());
        addUrls2Framework(urls);
    }

    private static void addPluginConverter(SystemDirectories.Plugin plugin) {
        URL[] urls = resolveJarUrls(plugin.platform().converter());
        addUrls2Framework(urls);
    }

    private static void addUrls2Shared(URL[] urls) {
        Stream.of(urls)
                .forEach(url -> log(StringUtils.format("Url[{0}] prepare to add to Shared.", url.getFile())));
        log.info("Total {} urls prepare to add to Shared.", urls.length);
        List<URL> addedUrls;
        // An empty array returns early, skipping the reflective getURLs call and logging zero
        // added.
        if (ArrayUtils.isEmpty(urls)) {
            addedUrls = Collections.emptyList();
        } else {
            List<URL> toAddUrls = findActualAddingUrls(SystemClassLoaderContainer.getSharedClassLoader(), urls);
            toAddUrls.forEach(ClassLoaderUtils::addUrl2Shared);
            addedUrls = toAddUrls;
        }
        // Only the URLs that passed deduplication are logged as added, so this count can be lower
        // than the prepared count.
        addedUrls.forEach(url -> log(StringUtils.format("Url[{0}] added to Shared.", url.getFile())));
        log.info("Total {} extra urls added to Shared.", addedUrls.size());
    }

    private static void addUrls2Framework(URL[] urls) {
        Stream.of(urls)
                .forEach(url -> log(StringUtils.format("Url[{0}] prepare to add to Framework.", url.getFile())));
        log.info("Total {} urls prepare to add to Framework.", urls.length);
        List<URL> addedUrls;
        if (ArrayUtils.isEmpty(urls)) {
            addedUrls = Collections.emptyList();
        } else {
            List<URL> toAddUrls = findActualAddingUrls(SystemClassLoaderContainer.getFrameworkClassLoader(), urls);
            // The List argument selects the reflective single-call overload, not this array
            // method.
            addUrls2Framework(toAddUrls);
            addedUrls = toAddUrls;
        }
        addedUrls.forEach(url -> log(StringUtils.format("Url[{0}] added to Framework.", url.getFile())));
        log.info("Total {} extra urls added to Framework.", addedUrls.size());
    }
}
