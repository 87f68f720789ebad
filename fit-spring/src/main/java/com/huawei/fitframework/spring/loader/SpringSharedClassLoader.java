/*
 * Loads classes from the jars in the shared directories, while handing selected classes to an
 * external class loader given to create. Its parent is found by the simple class names
 * ExtClassLoader or PlatformClassLoader, so parent delegation skips the application class path and
 * findClass decides the rest. Classes from excluded API jars are loaded externally. Classes from
 * priority jars and from the Spring, AOP Alliance and commons-logging packages are tried
 * externally first. Everything else comes from this loader's own URLs. The constructor fills these
 * name sets by scanning, and its scan of the external loader also collects genericable classes.
 */
package com.huawei.fitframework.spring.loader;

import com.huawei.fitframework.core.common.util.ClassScanner;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.UrlUtils;
import com.huawei.fitframework.core.common.util.support.UrlClassLoaderScanner;
import com.huawei.fitframework.launch.util.ClassLoaderUtils;
import com.huawei.fitframework.launch.util.FileUtils;
import com.huawei.fitframework.spring.scan.GenericableScanner;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

/**
 * 表示 Spring 环境下用于加载共享包的加载器。
 */
public class SpringSharedClassLoader extends URLClassLoader {
    private static final List<String> DEFAULT_PARENT_CLASS_LOADER_NAMES =
            Arrays.asList("ExtClassLoader", "PlatformClassLoader");
    /**
     * Jars with these name prefixes are kept off this loader's URLs, and their class names are
     * recorded so findClass sends them to the external loader, leaving one copy of these types.
     */
    private static final Set<String> EXCLUDED_JAR_FILE_NAME_PREFIXES = new HashSet<>(
            Arrays.asList("fit-api", "fit-runtime-api", "fit-http-message-api", "fit-util", "javax.servlet-api"));
    private static final String FILE_PROTOCOL = "file";
    private static final String JAR_PROTOCOL = "jar";
    private final ClassLoader externalClassLoader;
    @Getter
    private final Set<Class<?>> genericableClasses = new HashSet<>();

    /**
     * Class names from excluded jars among the shared URLs; findClass loads these only through the
     * external loader.
     */
    private final Set<String> excludedClasses = new HashSet<>();

    /**
     * Class names from priority jars; for these the external loader is tried first, then this
     * loader's URLs.
     */
    private final Set<String> priorityClasses = new HashSet<>();

    /**
     * Package prefixes matched with a plain startsWith, without a dot boundary.
     */
    private final Set<String> priorityPackages = new HashSet<>();

    private SpringSharedClassLoader(URL[] urls, ClassLoader parent, ClassLoader externalClassLoader) {
        // The superclass gets the filtered URLs, but the scans below use the unfiltered array so
        // the names in excluded jars are still recorded. All sets are filled before construction
        // ends, which findClass depends on.
        super(filterExcludedUrls(urls), parent);
        this.externalClassLoader = externalClassLoader;
        this.scanExcludedClasses(urls);
        this.scanPriorityClasses(urls);
        this.scanPriorityClasses(externalClassLoader);
        this.initPriorityPackages();
    }

    /**
     * 过滤出不相关的 {@link URL Jar 包}。
     *
     * @param urls 表示待过滤的 {@link URL Jar 包}的 {@link URL}。
     * @return 表示过滤后的 {@link URL Jar 包}的 {@link URL}。
     */
    private static URL[] filterExcludedUrls(URL[] urls) {
        // Null URLs are dropped along with excluded ones.
        return Stream.of(urls).filter(Objects::nonNull).filter(url -> !isExcludedUrl(url)).toArray(URL[]::new);
    }

    private static boolean isExcludedUrl(URL url) {
        for (String excludedJarFileNamePrefix : EXCLUDED_JAR_FILE_NAME_PREFIXES) {
            try {
                // A URL ending in /shared/fit-util.jar gives fit-util.jar, which matches the
                // "fit-util" prefix. A URL that cannot convert to a URI raises
                // IllegalStateException.
                String fileName = Paths.get(url.toURI()).toFile().getName();
                if (!fileName.startsWith(excludedJarFileNamePrefix)) {
                    continue;
                }
                return true;
            } catch (URISyntaxException e) {
                throw new IllegalStateException(StringUtils.format("URL is illegal. [url={0}]", url), e);
            }
        }
        return false;
    }

    private static boolean isPriorityUrl(URL url) {
        String fileName = getFileName(url);
        // Names starting with "genericable-", "component-" or "tomcat-embed-core" are priority.
        // URLs with protocols other than file or jar give an empty name, which never matches.
        return isGenericable(fileName) || isComponent(fileName) || isSpecialPriorityUrl(fileName);
    }

    private static String getFileName(URL url) {
        try {
            if (Objects.equals(url.getProtocol(), FILE_PROTOCOL)) {
                return Paths.get(url.toURI()).toFile().getName();
            } else if (Objects.equals(url.getProtocol(), JAR_PROTOCOL)) {
                return getFileNameFromProtocolJar(url);
            }
            return "";
        } catch (URISyntaxException e) {
            throw new IllegalStateException(StringUtils.format("Fail to get file name. [url={0}]",
                    url.toExternalForm()), e);
        }
    }

    private static String getFileNameFromProtocolJar(URL url) {
        String path = url.getPath();
        if (StringUtils.isBlank(path)) {
            return "";
        }
        int end = path.lastIndexOf("!/");
        if (end == -1) {
            return "";
        }
        // Dropping the final character ignores a trailing slash. For the path
        // file:/a/app.jar!/lib/c.jar!/ the slash before c.jar sets start and the last "!/" sets
        // end, so the result is c.jar. Entries after the last "!/" push start past end and the
        // result is empty.
        int start = path.substring(0, path.length() - 1).lastIndexOf("/") + 1;
        if (start >= end) {
            return "";
        }
        return path.substring(start, end);
    }

    private static boolean isGenericable(String fileName) {
        return StringUtils.isNotBlank(fileName) && fileName.startsWith("genericable-");
    }

    private static boolean isComponent(String fileName) {
        return StringUtils.isNotBlank(fileName) && fileName.startsWith("component-");
    }

    private static boolean isSpecialPriorityUrl(String fileName) {
        return StringUtils.isNotBlank(fileName) && fileName.startsWith("tomcat-embed-core");
    }

    private void scanExcludedClasses(URL[] urls) {
        // A separate URLClassLoader over the raw URLs is scanned with isExcludedUrl as the jar
        // filter, so only classes from excluded jars are recorded.
        ClassScanner scanner = new UrlClassLoaderScanner(new URLClassLoader(urls), SpringSharedClassLoader::isExcludedUrl);
        scanner.addClassDetectedObserver(this.excludedClasses::add);
        scanner.scan();
    }

    private void scanPriorityClasses(URL[] urls) {
        ClassScanner scanner = new UrlClassLoaderScanner(new URLClassLoader(urls), SpringSharedClassLoader::isPriorityUrl);
        scanner.addClassDetectedObserver(this.priorityClasses::add);
        scanner.scan();
    }

    private void scanPriorityClasses(ClassLoader externalClassLoader) {
        Set<URL> dependencyUrls = this.getDependencyUrls(externalClassLoader);
        // Only the external loader's jar or jar-in-jar URLs are scanned. The observer records
        // class names, while GenericableScanner drives the same scanner to collect genericable
        // classes.
        ClassScanner scanner = new UrlClassLoaderScanner(new URLClassLoader(dependencyUrls.toArray(new URL[0])),
                url -> this.dependencyUrlFilter(url, dependencyUrls));
        scanner.addClassDetectedObserver(this.priorityClasses::add);
        GenericableScanner genericableScanner = new GenericableScanner(scanner);
        genericableScanner.scan();
        this.genericableClasses.addAll(genericableScanner.getGenericableClasses());
    }

    private boolean dependencyUrlFilter(URL url, Set<URL> dependencyUrls) {
        // A lone dependency URL is scanned in full even when its name is not a priority name.
        return isPriorityUrl(url) || (dependencyUrls.size() == 1 && dependencyUrls.contains(url));
    }

    private Set<URL> getDependencyUrls(ClassLoader externalClassLoader) {
        if (!(externalClassLoader instanceof URLClassLoader)) {
            // An external loader that is not a URLClassLoader exposes no URLs, so nothing is
            // scanned from it.
            return Collections.emptySet();
        }
        return Arrays.stream(((URLClassLoader) externalClassLoader).getURLs())
                .filter(url -> UrlUtils.isJar(url) || UrlUtils.isJarInJar(url))
                .collect(Collectors.toSet());
    }

    private void initPriorityPackages() {
        this.priorityPackages.add("org.aopalliance");
        this.priorityPackages.add("org.apache.commons.logging");
        this.priorityPackages.add("org.springframework");
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // This is reached only after the parent fails. Excluded names are checked first so they
        // are not taken from this loader's own URLs.
        if (this.excludedClasses.contains(name)) {
            return this.externalClassLoader.loadClass(name);
        }
        if (this.priorityClasses.contains(name)) {
            return this.priorityLoadClass(name);
        }
        // Any matching package prefix gives the same result, so set order does not matter.
        for (String priorityLoadedPackage : this.priorityPackages) {
            if (name.startsWith(priorityLoadedPackage)) {
                return this.priorityLoadClass(name);
            }
        }
        return super.findClass(name);
    }

    private Class<?> priorityLoadClass(String name) throws ClassNotFoundException {
        try {
            return this.externalClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            // Falls back to this loader's own URLs when the external loader lacks the class.
            return super.findClass(name);
        }
    }

    /**
     * 为当前 {@link SpringSharedClassLoader 类加载器}添加 jar 包。
     *
     * @param jarFiles 表示需要添加的jar 包的集合的 {@link Collection}{@code <}{@link URL}{@code >}。
     */
    public void addPriorityClasses(Collection<URL> jarFiles) {
        // Only the class names in these jars are recorded as priority; the jars are not added to
        // this loader's URLs.
        this.scanPriorityClasses(jarFiles.toArray(new URL[0]));
    }

    @Override
    public void addURL(URL url) {
        // Keeps excluded jars out even when URLs are added after construction.
        if (isExcludedUrl(url)) {
            return;
        }
        super.addURL(url);
    }

    /**
     * 创建类加载器。
     *
     * @param sharedDirectories 表示共享目录的 {@link File}。
     * @param externalClassLoader 表示外部插件，用于插件隔离加载的 {@link ClassLoader}。
     * @return 表示创建的类加载器的 {@link SpringSharedClassLoader}。
     */
    public static SpringSharedClassLoader create(List<File> sharedDirectories, ClassLoader externalClassLoader) {
        ClassLoader parentLoader = ClassLoaderUtils.lookupClassLoader(classLoader -> DEFAULT_PARENT_CLASS_LOADER_NAMES
                .contains(classLoader.getClass().getSimpleName()));
        return new SpringSharedClassLoader(FileUtils.resolveJarUrls(sharedDirectories), parentLoader, externalClassLoader);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        // Resources come through the parent and own URLs first, and the external loader is asked
        // only when that yields null.
        return ObjectUtils.getIfNull(super.getResourceAsStream(name),
                () -> this.externalClassLoader.getResourceAsStream(name));
    }

    /**
     * 获取外部插件，用于插件隔离加载的 {@link ClassLoader}。
     *
     * @return 表示外部插件，用于插件隔离加载的 {@link ClassLoader}。
     */
    public ClassLoader getExternalClassLoader() {
        return this.externalClassLoader;
    }
}
