/*
 * Finds class names under the URLs of a URLClassLoader. scan() walks the loader's URLs, keeps
 * those the URL filter accepts and sends each one to directory or JAR handling. Both kinds of
 * handling reduce every file to a slash-separated relative entry name. onEntryDetected turns
 * .class entries into dotted names and hands the ones the name filter accepts to the observer.
 * Filters and observers must be added before scan() is called to have any effect.
 */
package com.huawei.fitframework.core.common.util.support;

import com.huawei.fitframework.core.common.util.ClassScanner;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.FunctionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 扫描 {@link URLClassLoader} 自身的 URL（不含父加载器的 URL）中的类。
 * <p>支持本地目录、本地 JAR 文件和 {@code jar:} 形式的 URL（由其协议处理器打开，包括嵌套的 JAR）；其他 URL 被忽略，
 * 不存在的文件也被忽略。</p>
 */
public class UrlClassLoaderScanner implements ClassScanner {
    private static final String FILE_PROTOCOL = "file";
    private static final String JAR_PROTOCOL = "jar";
    private static final String CLASS_EXTENSION = ".class";

    private final URLClassLoader classLoader;
    private final Predicate<URL> urlFilter;
    /**
     * Stays null until a filter is added; while it is null, every class name is accepted.
     */
    private Predicate<String> classNameFilter;
    /**
     * Stays null until an observer is added; without one, detected classes are simply dropped.
     */
    private Consumer<String> classDetectedObserver;

    /**
     * 使用类加载器和 URL 过滤器初始化 {@link UrlClassLoaderScanner} 类的新实例。
     *
     * @param classLoader 表示待扫描的类加载器的 {@link URLClassLoader}。
     * @param urlFilter 表示 URL 过滤器的 {@link Predicate}{@code <}{@link URL}{@code >}，为 {@code null} 时扫描全部 URL。
     * @throws IllegalArgumentException 当 {@code classLoader} 为 {@code null} 时。
     */
    public UrlClassLoaderScanner(URLClassLoader classLoader, Predicate<URL> urlFilter) {
        this.classLoader = Validation.notNull(classLoader, "The class loader to scan cannot be null.");
        this.urlFilter = urlFilter;
    }

    @Override
    public URLClassLoader getClassLoader() {
        return this.classLoader;
    }

    @Override
    public void addClassNameFilter(Predicate<String> classNameFilter) {
        // The new filter is combined with the one already held rather than replacing it.
        this.classNameFilter = FunctionUtils.and(this.classNameFilter, classNameFilter);
    }

    @Override
    public void addClassDetectedObserver(Consumer<String> observer) {
        this.classDetectedObserver = FunctionUtils.connect(this.classDetectedObserver, observer);
    }

    /**
     * 执行扫描。
     *
     * @throws IllegalStateException 当读取 JAR 文件失败时。
     */
    @Override
    public void scan() {
        for (URL url : this.classLoader.getURLs()) {
            if (this.urlFilter == null || this.urlFilter.test(url)) {
                this.scan(url);
            }
        }
    }

    private void scan(URL url) {
        try {
            if (FILE_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
                File file = FileUtils.file(url);
                // A file URL that is neither a directory nor a regular file, for example a missing
                // path, is skipped without error.
                if (file.isDirectory()) {
                    this.scanDirectory(file);
                } else if (file.isFile()) {
                    // Any regular file is opened as a JAR whatever its extension, so a non-archive
                    // file throws here and surfaces as IllegalStateException.
                    try (JarFile jarFile = new JarFile(file)) {
                        this.scanJar(jarFile, "");
                    }
                }
            } else if (JAR_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
                URLConnection connection = url.openConnection();
                // Caching is switched off so that getJarFile returns an instance this scanner
                // owns, because the try-with-resources below closes it.
                connection.setUseCaches(false);
                JarURLConnection jarConnection = (JarURLConnection) connection;
                // The entry name is the part after "!/", or null for a whole archive. It becomes
                // the prefix, so jar:file:/a.jar!/BOOT-INF/classes/ reports
                // BOOT-INF/classes/com/x/A.class as com/x/A.class.
                String entryName = jarConnection.getEntryName();
                try (JarFile jarFile = jarConnection.getJarFile()) {
                    this.scanJar(jarFile, entryName == null ? "" : entryName);
                }
            }
        } catch (IOException e) {
            // One unreadable URL aborts the whole scan, and later URLs are not visited.
            throw new IllegalStateException(StringUtils.format("Fail to scan classes. [url={0}]", url), e);
        }
    }

    private void scanDirectory(File directory) {
        String root = directory.getAbsolutePath();
        // The +1 drops the separator after the root, so with root /c the file /c/com/x/A.class
        // becomes com/x/A.class, and separators become '/' to match JAR entry names.
        FileUtils.traverse(directory)
                .filter(File::isFile)
                .map(File::getAbsolutePath)
                .map(path -> path.substring(root.length() + 1).replace(File.separatorChar, '/'))
                .forEach(this::onEntryDetected);
    }

    private void scanJar(JarFile jarFile, String prefix) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // An empty prefix matches every entry; directory entries are never reported.
            if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                this.onEntryDetected(entry.getName().substring(prefix.length()));
            }
        }
    }

    private void onEntryDetected(String entryName) {
        // Resources other than .class files, such as properties or images, are ignored.
        if (!entryName.endsWith(CLASS_EXTENSION)) {
            return;
        }
        // Removes the six characters of ".class" and turns slashes into dots, so com/x/A$B.class
        // becomes com.x.A$B and nested classes keep their '$'.
        String className = entryName.substring(0, entryName.length() - CLASS_EXTENSION.length()).replace('/', '.');
        if ((this.classNameFilter == null || this.classNameFilter.test(className))
                && this.classDetectedObserver != null) {
            this.classDetectedObserver.accept(className);
        }
    }
}
