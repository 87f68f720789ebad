package com.huawei.fitframework.broker.conf;

import java.util.Collection;
import java.util.Optional;

/**
 * 表示服务配置。
 *
 */
public interface GenericableConfiguration {
    /**
     * 获取服务的 ID。
     *
     * @return 表示服务的 ID 的 {@link String}。
     */
    String id();

    /**
     * 获取服务的使用名称。
     *
     * @return 表示服务使用名称的 {@link String}。
     */
    String name();

    /**
     * 获取服务类型。
     *
     * @return 表示服务类型的 {@link GenericableType}。
     */
    GenericableType type();

    /**
     * 获取安全认证配置。
     *
     * @return 表示安全认证配置的 {@link TrustConfiguration}。
     */
    TrustConfiguration trust();

    /**
     * 获取路由配置。
     *
     * @return 表示路由配置的 {@link RouteConfiguration}。
     */
    RouteConfiguration route();

    /** 是否只允许本地调用 */
    boolean localOnly();

    /**
     * 获取参数列表。
     *
     * @return 表示参数配置列表的
     * {@link Collection}{@code <}{@link GenericableParamConfiguration}{@code >}。
     */
    Collection<GenericableParamConfiguration> params();

    /**
     * 获取指定名称的参数配置。
     *
     * @param name 表示参数配置的名称的 {@link String}。
     * @return 表示参数配置的 {@link Optional}{@code <}{@link GenericableParamConfiguration}{@code >}。
     */
    Optional<GenericableParamConfiguration> param(String name);

    /**
     * 获取标签列表。
     *
     * @return 表示标签列表的 {@link Collection}{@code <}{@link String}{@code >}。
     */
    Collection<String> tags();

    /**
     * 判断服务配置中是否包含指定名称的标签。
     *
     * @param name 表示标签的名称的 {@link String}。
     * @return 若服务配置中包含指定名称的标签，则为 {@code true}，否则为 {@code false}。
     */
    boolean containsTag(String name);

    /**
     * 获取服务实现列表。
     *
     * @return 表示服务实现列表的 {@link Collection}{@code <}{@link FitableConfiguration}{@code >}。
     */
    Collection<FitableConfiguration> fitables();

    /**
     * 获取指定 ID 的服务实现。
     *
     * @param id 表示服务实现的 ID 的 {@link String}。
     * @return 表示服务实现配置的 {@link Optional}{@code <}{@link FitableConfiguration}{@code >}。
     */
    Optional<FitableConfiguration> fitable(String id);
}
