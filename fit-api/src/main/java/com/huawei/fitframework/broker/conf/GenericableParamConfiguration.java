package com.huawei.fitframework.broker.conf;

import java.util.Collection;
import java.util.Optional;

/**
 * 表示服务的参数配置。
 *
 */
public interface GenericableParamConfiguration {
    /**
     * 获取参数列表的索引，自 0 开始。
     *
     * @return 表示参数列表的索引的 {@code int}。
     */
    int index();

    /**
     * 获取参数的名称。
     *
     * @return 表示参数的名称的 {@link String}。
     */
    String name();

    /**
     * 获取参数的数据类型。
     *
     * @return 表示参数的数据类型的 {@link String}。
     */
    String type();

    /**
     * 获取参数标记器列表。
     *
     * @return 表示参数标记器列表的 {@link Collection}{@code <}{@link TaggerConfiguration}{@code >}。
     */
    Collection<TaggerConfiguration> taggers();

    /**
     * 获取指定 ID 的参数标记器。
     *
     * @param id 表示参数标记器的 ID 的 {@link String}。
     * @return 表示参数标记器的 {@link Optional}{@code <}{@link TaggerConfiguration}{@code >}。
     */
    Optional<TaggerConfiguration> tagger(String id);
}
