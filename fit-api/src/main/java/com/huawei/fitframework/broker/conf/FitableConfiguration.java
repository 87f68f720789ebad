package com.huawei.fitframework.broker.conf;

import java.util.Collection;

/**
 * 表示服务中的实现。
 *
 */
public interface FitableConfiguration {
    /**
     * 获取服务实现的生成标识。
     *
     * @return 表示服务实现的生成标识的 {@link String}。
     */
    String id();

    /**
     * 获取服务实现的别名列表。
     *
     * @return 表示服务实现的别名列表的 {@link Collection}{@code <}{@link String}{@code >}。
     */
    Collection<String> aliases();

    /**
     * 判断服务实现中是否包含指定的别名。
     *
     * @param alias 表示待检测的别名的 {@link String}。
     * @return 若服务实现中包含指定的别名，则为 {@code true}，否则为 {@code false}。
     */
    boolean containsAlias(String alias);

    /**
     * 获取服务实现的标签列表。
     *
     * @return 表示服务实现的标签列表的 {@link Collection}{@code <}{@link String}{@code >}。
     */
    Collection<String> tags();

    /**
     * 判断服务实现中是否包含指定的标签。
     *
     * @param tag 表示待检测的标签的 {@link String}。
     * @return 若服务实现中包含指定的标签，则为 {@code true}，否则为 {@code false}。
     */
    boolean containsTag(String tag);

    /**
     * 获取降级服务实现的ID。
     *
     * @return 代表降级服务实现的ID的 {@link String}。
     */
    String degradationFitable();
}
