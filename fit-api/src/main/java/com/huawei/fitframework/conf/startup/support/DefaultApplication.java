/*
 * Holds an application's name as an immutable value, with equality generated by Lombok over that
 * name. Its Builder starts empty, copies an existing Application, or reads the "name" entry of a
 * map. build() wraps whatever name the builder holds without checking it, so a null name passes
 * through.
 */
package com.huawei.fitframework.conf.startup.support;

import com.huawei.fitframework.conf.startup.ApplicationConfigBuilder;
import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * 表示 {@link StartupConfig.Application} 的默认实现。
 *
 */
@EqualsAndHashCode
public class DefaultApplication implements StartupConfig.Application {
    private final String name;

    private DefaultApplication(String name) {
        this.name = name;
    }

    @Override
    public String name() {
        return this.name;
    }

    public static class Builder implements ApplicationConfigBuilder {
        private static final String KEY_NAME = "name";

        private String name;

        /**
         * 使用应用配置信息来初始化 {@link Builder} 类的新实例。
         *
         * @param application 表示已有的应用配置信息的 {@link StartupConfig.Application}。
         */
        public Builder(StartupConfig.Application application) {
            if (application != null) {
                this.name = application.name();
            }
        }

        /**
         * Reads only the "name" key and ignores any other key; an empty map leaves the name null.
         */
        public Builder(Map<String, Object> map) {
            if (MapUtils.isNotEmpty(map)) {
                this.name = ObjectUtils.cast(map.get(KEY_NAME));
            }
        }

        @Override
        public ApplicationConfigBuilder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public StartupConfig.Application build() {
            // No validation happens here, so a builder that was never given a name builds an
            // Application whose name() is null.
            return new DefaultApplication(this.name);
        }
    }
}
