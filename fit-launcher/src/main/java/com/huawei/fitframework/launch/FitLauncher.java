/*
 * Boots the FIT runtime. It builds a shared class loader, unless one is passed in, and a framework
 * class loader over folders under the framework directory. It then loads
 * com.huawei.fitframework.runtime.FitRuntime through the framework loader and reflectively calls
 * its static start(long, String[]) with the timer's start time and the arguments. The constructor
 * builds the loaders before start looks up the entry class, and every failure in the lookup and
 * invocation steps surfaces as FitFrameworkStartupException. After the entry method returns, a
 * process id file named by the arguments is written, and the entry method's return value is handed
 * back.
 */
package com.huawei.fitframework.launch;

import com.huawei.fitframework.launch.exception.FitFrameworkStartupException;
import com.huawei.fitframework.launch.loader.ClassLoaderSupplier;
import com.huawei.fitframework.launch.loader.support.DefaultClassLoaderSupplier;
import com.huawei.fitframework.launch.timer.StartupTimer;
import com.huawei.fitframework.launch.timer.support.DefaultStartupTimer;
import com.huawei.fitframework.launch.util.ArgumentUtils;
import com.huawei.fitframework.launch.util.ClassLoaderUtils;
import com.huawei.fitframework.launch.util.FileUtils;
import com.huawei.fitframework.launch.util.ProcessUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 表示 FIT 启动器。
 */
public class FitLauncher {
    /**
     * Simple class names of the JDK extension loader (Java 8) and platform loader (Java 9 and
     * later). A loader matching either becomes the shared loader's parent, so delegation from it
     * does not reach the application class path.
     */
    private static final List<String> DEFAULT_PARENT_CLASS_LOADER_NAMES =
            Arrays.asList("ExtClassLoader", "PlatformClassLoader");

    /**
     * Splits the shared-directories argument; for example "a,,b" gives a and b, because empty
     * pieces are dropped before canonicalizing.
     */
    private static final String SEPARATOR_VALUE = ",";

    private static final String SHARED_PARENT_FOLDER = "shared";
    private static final String FRAMEWORK_PARENT_FOLDER = "platform";

    /**
     * Subfolders of the framework directory's platform folder whose contents feed the framework
     * class loader.
     */
    private static final List<String> FRAMEWORK_FOLDERS = Arrays.asList("converter", "lib", "third-party");

    private static final String RUNTIME_CLASS_NAME = "com.huawei.fitframework.runtime.FitRuntime";

    /**
     * Name of the entry method, looked up with the exact parameters (long, String[]).
     */
    private static final String MAIN = "start";

    /**
     * Timestamp format of the error line that main prints to standard error.
     */
    private static final String DATA_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss,SSS";

    private final String[] args;
    /**
     * Built once in the constructor and used both to load the entry class and as the thread
     * context loader while the entry method runs.
     */
    private final ClassLoader frameworkClassLoader;
    private final ClassLoaderSupplier classLoaderSupplier;

    /**
     * 创建 {@link FitLauncher} 类的新实例。
     *
     * @param args 表示程序启动参数的 {@link String}\[]。
     * @param sharedClassLoader 表示共享类加载器的 {@link ClassLoader}。
     * @param classLoaderSupplier 表示类加载器提供者的 {@link ClassLoaderSupplier}。
     */
    FitLauncher(String[] args, ClassLoader sharedClassLoader, ClassLoaderSupplier classLoaderSupplier) {
        this.args = args;
        this.classLoaderSupplier = classLoaderSupplier;
        // Must run after args and classLoaderSupplier are assigned, because building the loaders
        // reads both.
        this.frameworkClassLoader = this.createFrameworkClassLoader(sharedClassLoader);
    }

    /**
     * 从本地目标应用程序启动 FIT runtime 的入口。
     *
     * @param args 表示命令行参数的 {@link String}\[]。
     */
    public static void main(String[] args) {
        try {
            // A null shared loader makes the launcher build its own. Only
            // FitFrameworkStartupException is caught here, so any other exception leaves main
            // uncaught.
            start(args, null);
        } catch (FitFrameworkStartupException e) {
            System.err.printf(Locale.ROOT,
                    "%s %s ERROR %s%n",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATA_TIME_PATTERN)),
                    Thread.currentThread().getName(),
                    e.getMessage());
        }
    }

    /**
     * 从本地目标应用程序启动 FIT runtime 的入口。
     *
     * @param args 表示命令行参数的 {@link String}\[]。
     * @param sharedClassLoader 表示共享类加载器的 {@link ClassLoader}。
     * @return 表示启动结果的 {@link Object}。
     */
    public static Object start(String[] args, ClassLoader sharedClassLoader) {
        // Closing the timer after the runtime's start returns or throws clears the startup
        // property it set.
        try (StartupTimer timer = new DefaultStartupTimer()) {
            return start(args, sharedClassLoader, timer);
        }
    }

    private static Object start(String[] args, ClassLoader sharedClassLoader, StartupTimer timer) {
        String[] actualArgs = (args != null) ? args : new String[0];
        FitLauncher launcher = new FitLauncher(actualArgs, sharedClassLoader, new DefaultClassLoaderSupplier());
        // None of these steps yields an empty Optional, since each throws instead, so null results
        // only when the entry method itself returns null.
        Object fitContext = launcher.getEntryClass()
                .flatMap(launcher::getEntryMethod)
                .filter(launcher::isStatic)
                .map(method -> launcher.invoke(method, timer.getStartTime(), actualArgs))
                .orElse(null);
        // Reached only when startup succeeded; nothing is written if the arguments name no process
        // id file.
        ArgumentUtils.getProcessIdFile(actualArgs).map(FileUtils::canonicalize).ifPresent(ProcessUtils::writeProcessId);
        return fitContext;
    }

    private ClassLoader createFrameworkClassLoader(ClassLoader sharedClassLoader) {
        // A caller-supplied shared loader is used as is; otherwise one is built from the shared
        // directories.
        ClassLoader actualSharedClassLoader = (sharedClassLoader != null)
                ? sharedClassLoader
                : this.createSharedClassLoader();
        Path frameworkParent = this.getFrameworkDirectory().toPath().resolve(FRAMEWORK_PARENT_FOLDER);
        List<File> frameworkDirectories = FRAMEWORK_FOLDERS.stream()
                .map(frameworkParent::resolve)
                .map(Path::toFile)
                .collect(Collectors.toList());
        // The shared loader is the parent, so framework classes can see shared ones. With
        // framework directory D, the folders passed are D/platform/converter, D/platform/lib and
        // D/platform/third-party.
        return this.classLoaderSupplier.getFrameworkClassLoader(frameworkDirectories, actualSharedClassLoader);
    }

    private ClassLoader createSharedClassLoader() {
        ClassLoader parentLoader = ClassLoaderUtils.lookupClassLoader(classLoader -> DEFAULT_PARENT_CLASS_LOADER_NAMES
                .contains(classLoader.getClass().getSimpleName()));
        return this.classLoaderSupplier.getSharedClassLoader(this.getSharedDirectories(), parentLoader);
    }

    private File getFrameworkDirectory() {
        // Without the argument the working directory "." is used, and the canonicalized result
        // must be an existing directory or startup fails.
        String directoryValue = ArgumentUtils.getFrameworkDirectory(this.args).orElse(".");
        File directory = FileUtils.canonicalize(directoryValue);
        if (!directory.isDirectory()) {
            throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                    "Fail to start fit runtime: invalid framework directory. [frameworkDirectory=%s]",
                    directory.getPath()));
        }
        return directory;
    }

    private List<File> getSharedDirectories() {
        // Reads the framework directory again, so the same validation and failure apply here.
        File shared = this.getFrameworkDirectory().toPath().resolve(SHARED_PARENT_FOLDER).toFile();
        List<File> actualSharedDirectories = ArgumentUtils.getSharedDirectories(this.args)
                .map(sharedDirectories -> Arrays.stream(sharedDirectories.split(SEPARATOR_VALUE))
                        .filter(Objects::nonNull)
                        .filter(sharedDirectory -> !sharedDirectory.isEmpty())
                        .map(FileUtils::canonicalize)
                        .collect(Collectors.toList())).orElseGet(ArrayList::new);
        // The framework's own shared folder is appended last, after any directories taken from the
        // arguments.
        actualSharedDirectories.add(shared);
        return actualSharedDirectories;
    }

    private Optional<Class<?>> getEntryClass() {
        try {
            // URLClassLoader delegates parent-first by default, so the runtime class resolves
            // through the shared loader before the platform folders.
            return Optional.of(this.frameworkClassLoader.loadClass(RUNTIME_CLASS_NAME));
        } catch (ClassNotFoundException e) {
            throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                    "Fail to start fit runtime: no entry class. [entryClass=%s]",
                    RUNTIME_CLASS_NAME), e);
        }
    }

    private Optional<Method> getEntryMethod(Class<?> runtimeClass) {
        try {
            // getDeclaredMethod matches exactly (long, String[]) declared on this class, ignoring
            // inherited methods; a Long parameter would not match.
            return Optional.of(runtimeClass.getDeclaredMethod(MAIN, long.class, String[].class));
        } catch (NoSuchMethodException e) {
            throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                    "Fail to start fit runtime: no entry method. [entryMethod=%s#%s(long startTime, String[] "
                            + "args)]",
                    RUNTIME_CLASS_NAME,
                    MAIN), e);
        }
    }

    private boolean isStatic(Method method) {
        // Throws instead of returning false, so the filter in start never silently skips a
        // non-static entry method.
        if (Modifier.isStatic(method.getModifiers())) {
            return true;
        }
        throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                "Fail to start fit runtime: the entry method is not a valid Java main method. [methodModifiers=%s]",
                Modifier.toString(method.getModifiers())));
    }

    private Object invoke(Method method, long startTime, String[] args) {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Code in the runtime that loads through the thread context loader sees framework
            // classes. The finally block restores the caller's loader even when invocation fails.
            Thread.currentThread().setContextClassLoader(this.frameworkClassLoader);
            // A null receiver is accepted because isStatic already confirmed the method is static;
            // startTime is boxed to fit the long parameter.
            return method.invoke(null, startTime, args);
        } catch (IllegalAccessException e) {
            throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                    "Fail to start fit runtime: no access to invoke entry method. [methodModifiers=%s]",
                    Modifier.toString(method.getModifiers())), e);
        } catch (InvocationTargetException e) {
            // Unwraps the runtime's own exception. For example, a cause
            // IllegalStateException("port in use") yields the summary IllegalStateException:port
            // in use and becomes this exception's cause.
            throw new FitFrameworkStartupException(String.format(Locale.ROOT,
                    "Fail to start fit runtime: exception occurs. Below is error summary, for details, see log "
                            + "please. [exception=%s:%s]",
                    this.getExceptionName(e.getCause()),
                    this.getExceptionReason(e.getCause())), e.getCause());
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    private String getExceptionReason(Throwable throwable) {
        // A null throwable and a null message both give "No exception".
        return Optional.ofNullable(throwable).map(Throwable::getMessage).orElse("No exception");
    }

    private String getExceptionName(Throwable throwable) {
        // Falls back to "Unknown" when the invocation exception carries no cause.
        return Optional.ofNullable(throwable).map(Object::getClass).map(Class::getSimpleName).orElse("Unknown");
    }
}
