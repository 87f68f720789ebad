/*
 * 替代说明：本文件替代外部配置中心发布配置的入口（其管理界面和接口），该入口不在本工程中；
 * 这里以泛服务的形式提供，以便经泛化调用或代理把配置放入配置中心的替身。
 */

package com.huawei.fit.stub.config;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

/**
 * 表示向配置中心发布配置的泛服务。
 */
@Genericable(Publish.GENERIC_ID)
@FunctionalInterface
public interface Publish {
    /** 泛服务的唯一标识。 */
    String GENERIC_ID = "50dc43cdda47429289227789c73321ad";

    /**
     * 发布指定路径的配置，替换该路径原有的配置，并通知订阅了该路径的订阅者。
     *
     * @param path 表示配置路径的 {@link String}。
     * @param values 表示配置键值对的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    void process(String path, Map<String, String> values);
}
