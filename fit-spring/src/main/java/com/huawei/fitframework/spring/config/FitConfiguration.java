/*
 * Loads the FIT settings once per JVM and builds launcher arguments from them. instance lazily
 * runs load under a lock, which maps default-fit.properties and fit.properties from the classpath
 * onto two FitConfiguration objects by reflection. It then fills the custom one's missing sections
 * from the defaults and initialises its server. buildArgs feeds a Spring Environment into the held
 * Fit and returns its arguments.
 */
package com.huawei.fitframework.spring.config;

import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.PropertiesUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;

/**
 * 表示解析 FIT 框架的配置文件的工具类。
 *
 */
@Data
@Slf4j
public class FitConfiguration {
    private static final String FIT_CONFIG_PROPERTIES = "fit.properties";
    private static final String FIT_DEFAULT_CONFIG_PROPERTIES = "default-fit.properties";
    private static final Object LOCK = LockUtils.newSynchronizedLock();
    /**
     * Declared volatile so that the unlocked first check in instance sees a fully built
     * configuration published by another thread.
     */
    private static volatile FitConfiguration instance;

    private Fit fit = new Fit();

    private FitConfiguration() {}

    public static FitConfiguration instance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = load();
                }
            }
        }
        return instance;
    }

    private static FitConfiguration load() {
        // Only the matata, server, worker and log sections fall back to these defaults; the
        // directory fields come from fit.properties alone.
        FitConfiguration defaultFitConfiguration = getFitConfiguration(FIT_DEFAULT_CONFIG_PROPERTIES);
        FitConfiguration customFitConfiguration = getFitConfiguration(FIT_CONFIG_PROPERTIES);
        Fit defaultFit = defaultFitConfiguration.getFit();
        Fit customFit = customFitConfiguration.getFit();
        setDefaultValueIfNull(customFit, defaultFit);
        customFit.getServer().init();
        return customFitConfiguration;
    }

    private static FitConfiguration getFitConfiguration(String resourceName) {
        try (InputStream input = FitConfiguration.class.getClassLoader().getResourceAsStream(resourceName)) {
            // A missing resource yields an empty configuration whose Fit has no sections, so an
            // absent fit.properties takes every section from the defaults.
            return Optional.ofNullable(input)
                    .map(in -> mapToObject(FitConfiguration.class, PropertiesUtils.mapFrom(input)))
                    .orElseGet(FitConfiguration::new);
        } catch (IOException e) {
            log.warn("Fail to get fit configuration. [file={}]", resourceName);
            throw new IllegalStateException("Fail to get fit configuration.", e);
        }
    }

    private static <T> T mapToObject(Class<T> cls, Map<String, Object> map) {
        T obj = ReflectionUtils.instantiate(cls);
        // Keys must equal Java field names exactly, such as fit, with server nested inside it;
        // keys that match no declared field are ignored.
        Arrays.stream(cls.getDeclaredFields())
                .filter(field -> map.containsKey(field.getName()))
                .forEach(field -> setField(obj, field, map));
        return obj;
    }

    private static void setField(Object obj, Field field, Map<String, Object> map) {
        Object value = map.get(field.getName());
        Class<?> fieldCls = field.getType();
        // A nested map is built recursively into the field's type unless the field itself accepts
        // a Map; other values are assigned as they are, so their type must already fit the field.
        if (value instanceof Map && !fieldCls.isAssignableFrom(Map.class)) {
            ReflectionUtils.setField(obj, field, mapToObject(fieldCls, (Map<String, Object>) value));
        } else {
            ReflectionUtils.setField(obj, field, value);
        }
    }

    private static void setDefaultValueIfNull(Fit customFit, Fit defaultFit) {
        if (customFit.getMatata() == null) {
            customFit.setMatata(defaultFit.getMatata());
        }
        if (customFit.getServer() == null) {
            customFit.setServer(defaultFit.getServer());
        }
        if (customFit.getWorker() == null) {
            customFit.setWorker(defaultFit.getWorker());
        }
        if (customFit.getLog() == null) {
            customFit.setLog(defaultFit.getLog());
        }
    }

    /**
     * 按照配置信息构建启动参数。
     *
     * @param environment 表示环境配置的 {@link Environment}。
     * @return 表示包含参数的数组的 {@link String[]}。
     */
    public String[] buildArgs(Environment environment) {
        Validation.notNull(environment, "No environment.");
        // Covers a fit field set to null through the generated setter; accept must precede toArgs
        // because it resolves the home directory and the sections.
        this.fit = ObjectUtils.getIfNull(this.fit, Fit::new);
        this.fit.accept(environment);
        return this.fit.toArgs().toArray(new String[0]);
    }
}
