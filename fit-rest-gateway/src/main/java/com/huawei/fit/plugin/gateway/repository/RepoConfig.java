package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fitframework.annotation.Genericable;

import java.io.File;
import java.util.List;

/**
 * 表示REST配置映射文件的配置。
 */
@Genericable
public interface RepoConfig {
    /**
     * 表示刷新的配置。
     */
    RefreshConfig refresh();

    /**
     * 表示REST映射的配置。
     */
    RestMappingsConfig restMappings();

    /**
     * 表示通用服务的配置。
     */
    GenericablesConfig genericables();

    /**
     * 获取签名的配置。
     */
    DigestConfig digest();

    /**
     * 表示刷新的配置。
     */
    interface RefreshConfig {
        /**
         * 表示刷新的间隔。
         *
         * @return {@code int} 表示间隔秒数。
         */
        int interval();
    }

    /**
     * 表示通用服务的配置。
     */
    interface GenericablesConfig {
        /**
         * 表示查找通用服务文件的根目录。
         *
         * @return {@link File} 表示查找通用服务文件的根目录。
         */
        File directory();

        /**
         * 表示通用服务文件的扩展名。
         *
         * @return {@link String} 表示通用服务文件的扩展名。
         */
        String extension();
    }

    /**
     * 表示REST映射的配置。
     */
    interface RestMappingsConfig {
        /**
         * 表示查找REST配置文件的根目录。
         *
         * @return {@link File} 表示查找REST配置文件的根目录。
         */
        File directory();

        /**
         * 表示REST配置文件的扩展名。
         *
         * @return {@link String} 表示REST配置文件的扩展名。
         */
        String extension();

        /**
         * 表示生效的REST映射配置文件列表。
         *
         * @return {@link String} 表示生效的REST映射配置文件列表。
         */
        List<String> active();
    }

    /**
     * 获取签名的配置。
     */
    interface DigestConfig {
        /**
         * 表示 digest 的算法。
         *
         * @return {@link String} 表示算法的名字。
         */
        String algorithm();

        /**
         * 表示 digest 计算时的缓存区大小，单位为字节。
         *
         * @return {@code int} 表示缓存区大小。
         */
        int bufferSize();
    }
}
