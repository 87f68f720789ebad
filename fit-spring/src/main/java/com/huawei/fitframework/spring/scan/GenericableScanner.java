/*
 * Collects classes that declare the Genericable annotation themselves, by reacting to each class
 * name that the ClassScanner reports. The constructor registers onClassDetected as an observer.
 * scan then resets the result set and runs the class scanner, so detected classes land in the
 * fresh set. getGenericableClasses returns an empty set before the first scan and a read-only view
 * after it.
 */
package com.huawei.fitframework.spring.scan;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.ClassScanner;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 泛服务扫描器。
 */
@Slf4j
public class GenericableScanner {
    private final ClassScanner classScanner;
    /**
     * Replaced with a new set at the start of each scan, which discards earlier results.
     */
    private Set<Class<?>> genericableClasses;

    /**
     * 使用类扫描器来初始化 {@link GenericableScanner} 类的新实例。
     *
     * @param classScanner 表示类扫描器的 {@link ClassScanner}。
     */
    public GenericableScanner(ClassScanner classScanner) {
        this.classScanner = Validation.notNull(classScanner,
                "Class scanner to scan genericables cannot be null.");
        // Because the observer is registered here, each later run of this class scanner feeds
        // detected names to this instance.
        this.classScanner.addClassDetectedObserver(this::onClassDetected);
    }

    /**
     * 扫描泛服务。
     */
    public void scan() {
        // The set must exist before the class scanner runs, since onClassDetected adds to it
        // during the scan.
        this.genericableClasses = new HashSet<>();
        this.classScanner.scan();
    }

    /**
     * 处理类扫描器检测到的类。
     *
     * @param className 表示检测到的类的名称的 {@link String}。
     */
    protected void onClassDetected(String className) {
        Class<?> objectClass;

        try {
            // Catching Throwable also covers linkage errors, such as a missing dependency, so a
            // class that cannot load is skipped with a warning and the scan continues.
            objectClass = this.getClass().getClassLoader().loadClass(className);
        } catch (Throwable t) {
            log.warn("Fail to load class: [name={}]", className);
            log.debug(t.getClass().getName(), t);
            return;
        }

        // Only whether the annotation is present matters. The returned id is not stored.
        String genericableId = identifyGenericable(objectClass);
        if (genericableId != null) {
            this.genericableClasses.add(objectClass);
        }
    }

    private static String identifyGenericable(Class<?> genericableClass) {
        // getDeclaredAnnotation ignores annotations inherited from superclasses, so only classes
        // that declare Genericable themselves are kept.
        Genericable annotation = genericableClass.getDeclaredAnnotation(Genericable.class);
        if (annotation == null) {
            return null;
        }
        return annotation.value();
    }

    /**
     * 获取泛服务类的集合。
     *
     * @return 表示泛服务类集合的 {@link Set}{@code <}{@link Class}{@code <?>>}。
     */
    public Set<Class<?>> getGenericableClasses() {
        if (this.genericableClasses == null) {
            return Collections.emptySet();
        }
        // The view wraps the current set. A later scan assigns a new set, so views returned
        // earlier keep showing the old results.
        return Collections.unmodifiableSet(this.genericableClasses);
    }
}
