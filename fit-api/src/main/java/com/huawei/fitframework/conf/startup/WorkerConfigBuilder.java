package com.huawei.fitframework.conf.startup;

/**
 * 表示工位配置的建造者。
 *
 */
public interface WorkerConfigBuilder {
    /**
     * 填入工位的标识。
     *
     * @param id 表示工位标识的 {@link String}。
     * @return 表示工位配置的建造者的 {@link WorkerConfigBuilder}。
     */
    WorkerConfigBuilder id(String id);

    /**
     * 填入工位的物理路径，实际上是工位根目录的路径。
     *
     * @param directory 表示物理路径的 {@link String}。
     * @return 表示工位配置的建造者的 {@link WorkerConfigBuilder}。
     */
    WorkerConfigBuilder directory(String directory);

    /**
     * 基于已配置的属性构造出工位配置。
     *
     * @return 表示已构造的工位配置的 {@link StartupConfig.Worker}。
     */
    StartupConfig.Worker build();
}
