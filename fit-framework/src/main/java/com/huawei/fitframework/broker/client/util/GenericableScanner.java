/*
 * Gathers classes carrying the Genericable annotation, keyed by the annotation's value, by
 * observing a class scanner. The constructor registers onClassDetected as the scanner's observer.
 * scan resets the map and runs the scanner, which calls back with each class name it finds.
 * getGenericableClasses returns an empty map until scan has run.
 */
package com.huawei.fitframework.broker.client.util;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.ClassScanner;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 服务接口扫描器实现。
 */
@Slf4j
public class GenericableScanner {
    private final ClassScanner classScanner;
    /**
     * Null until the first scan; each scan replaces it with a fresh map, so classes found by an
     * earlier scan are discarded.
     */
    private Map<String, Class<?>> genericableClasses;

    /**
     * 使用服务接口类扫描器初始化 {@link GenericableScanner} 类的新实例。
     *
     * @param classScanner 表示服务接口类扫描器的 {@link ClassScanner}。
     * @throws IllegalArgumentException {@code classScanner} 为 {@code null}。
     */
    public GenericableScanner(ClassScanner classScanner) {
        this.classScanner = Validation.notNull(classScanner, "Class scanner to scan genericables cannot be null.");
        this.classScanner.addClassDetectedObserver(this::onClassDetected);
    }

    /**
     * 开始扫描服务接口。
     */
    public void scan() {
        this.genericableClasses = new HashMap<>();
        this.classScanner.scan();
    }

    /**
     * 处理类扫描器发现的类。
     *
     * @param className 表示类全名的 {@link String}。
     */
    protected void onClassDetected(String className) {
        Class<?> objectClass;
        try {
            // Classes are loaded with the scanner's own class loader; any Throwable, linkage
            // errors included, is logged and that class is skipped.
            objectClass = this.classScanner.getClassLoader().loadClass(className);
        } catch (Throwable t) {
            log.warn("Fail to load class: [name={}]", className);
            log.debug(t.getClass().getName(), t);
            return;
        }
        String genericableId = identifyGenericable(objectClass);
        // Classes without the annotation are ignored; if two classes declare the same id, the one
        // detected later replaces the earlier one.
        if (genericableId != null) {
            genericableClasses.put(genericableId, objectClass);
        }
    }

    private static String identifyGenericable(Class<?> genericableClass) {
        // getDeclaredAnnotation sees only an annotation placed directly on the class; one
        // inherited from a superclass is not found.
        Genericable annotation = genericableClass.getDeclaredAnnotation(Genericable.class);
        if (annotation == null) {
            return null;
        }
        return annotation.value();
    }

    /**
     * 获取已扫描到的服务接口列表。
     *
     * @return 表示已扫描到的服务接口列表的 {@link Map}{@code <}{@link String}{@code , }{@link Class}{@code >>}。
     */
    public Map<String, Class<?>> getGenericableClasses() {
        if (this.genericableClasses == null) {
            return Collections.emptyMap();
        }
        // The read-only view wraps the map current at call time; a later scan installs a new map,
        // so a previously returned view keeps the old contents.
        return Collections.unmodifiableMap(this.genericableClasses);
    }
}
