/*
 * Holds a worker's id and directory as an immutable value, with equality generated by Lombok over
 * both fields. Its Builder starts empty, copies an existing Worker, or reads a map. build() wraps
 * the fields without checking them. The directory is what DefaultStartupConfig.Builder passes as
 * the base for relative plugin locations.
 */
package com.huawei.fitframework.conf.startup.support;

import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.conf.startup.WorkerConfigBuilder;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * 表示 {@link StartupConfig.Worker} 的默认实现。
 *
 */
@EqualsAndHashCode
public class DefaultWorker implements StartupConfig.Worker {
    private final String id;
    private final String directory;

    private DefaultWorker(String id, String directory) {
        this.id = id;
        this.directory = directory;
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String directory() {
        return this.directory;
    }

    public static class Builder implements WorkerConfigBuilder {
        private static final String KEY_ID = "id";
        private static final String KEY_DIRECTORY = "directory";

        private String id;
        private String directory;

        /**
         * 使用工位配置信息来初始化 {@link Builder} 类的新实例。
         *
         * @param worker 表示已有的工位配置信息的 {@link StartupConfig.Worker}。
         */
        public Builder(StartupConfig.Worker worker) {
            if (worker != null) {
                this.id = worker.id();
                this.directory = worker.directory();
            }
        }

        /**
         * Reads the "id" and "directory" keys and ignores any other key; an empty map leaves both
         * fields null.
         */
        public Builder(Map<String, Object> map) {
            if (MapUtils.isNotEmpty(map)) {
                this.id = ObjectUtils.cast(map.get(KEY_ID));
                this.directory = ObjectUtils.cast(map.get(KEY_DIRECTORY));
            }
        }

        @Override
        public WorkerConfigBuilder id(String id) {
            this.id = id;
            return this;
        }

        @Override
        public WorkerConfigBuilder directory(String directory) {
            this.directory = directory;
            return this;
        }

        @Override
        public StartupConfig.Worker build() {
            // Both fields may be null here. A null directory makes relative plugin locations
            // resolve from their own text alone.
            return new DefaultWorker(this.id, this.directory);
        }
    }
}
