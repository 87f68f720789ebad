/*
 * Builds the candidate Fitable list for a genericable from the loaded configuration and then
 * applies an optional router filter. filterFitables loads the configuration, finds the
 * genericable, and maps each fitable configuration to a Fitable, marking the route's default. It
 * then hands the list and the call arguments to the filter. A missing genericable or an empty
 * fitable list raises FitableNotFoundException.
 */
package com.huawei.fitframework.broker.client.util;

import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 表示路由工具类的实现。
 */
public class RouterUtils {
    /**
     * 根据服务信息和过滤器信息，获取一组满足过滤条件的{@link Fitable 服务实现}。
     *
     * @param genericableId 表示服务信息的字符串。
     * @param filter 表示过滤器信息的{@link RouterV2.Filter 过滤器}。
     * @param args 表示调用方法参数的 Object[]。
     * @param loader 表示服务实现列表加载器的{@link ConfigurationLoader}。
     * @return 表示满足过滤条件的服务实现列表的{@link Fitable}。
     */
    public static List<Fitable> filterFitables(String genericableId, RouterV2.Filter filter, Object[] args,
            ConfigurationLoader loader) {
        // Only the loader is checked; genericableId is passed on unchecked to the configuration
        // lookup.
        Validation.notNull(loader, "No loader.");
        List<Fitable> toFilterFitables = constructFitables(genericableId, loader);
        // Without a filter, every configured fitable is returned in configuration order.
        if (filter == null) {
            return toFilterFitables;
        }
        // The filter receives the call arguments and its result is returned as is, so it may
        // narrow the list down to nothing.
        return filter.filter(toFilterFitables, args);
    }

    /**
     * 构建服务实现列表。
     *
     * @param genericableId 表示服务信息的字符串。
     * @param loader 表示服务配置加载器的{@link ConfigurationLoader}。
     * @return 服务实现列表。
     */
    private static List<Fitable> constructFitables(String genericableId, ConfigurationLoader loader) {
        GenericableConfiguration genericableConfiguration = loadGenericableConfiguration(genericableId, loader);
        // The default flag is true only where the fitable id equals the route's default fitable:
        // configured fitables a and b with default b give a (false) and b (true). Aliases are
        // copied into a new list for each Fitable.
        List<Fitable> fitables = genericableConfiguration.fitables()
                .stream()
                .map(fitableConfiguration -> new Fitable(genericableId,
                        fitableConfiguration.id(),
                        new ArrayList<>(fitableConfiguration.aliases()),
                        Objects.equals(fitableConfiguration.id(), genericableConfiguration.route().defaultFitable())))
                .collect(Collectors.toList());
        // A genericable that is configured but has no fitables fails here, with an empty fitable
        // id in the exception.
        Validation.isTrue(CollectionUtils.isNotEmpty(fitables),
                () -> new FitableNotFoundException(genericableId,
                        "",
                        StringUtils.format("Fitable configurations not found. [genericableId={0}]", genericableId)));
        return fitables;
    }

    /**
     * 加载服务配置
     *
     * @param genericableId 表示服务唯一标识的字符串。
     * @param loader 表示服务配置加载器的{@link ConfigurationLoader}。
     * @return 表示服务配置信息的{@link GenericableConfiguration}。
     */
    private static GenericableConfiguration loadGenericableConfiguration(String genericableId,
            ConfigurationLoader loader) {
        // The configuration is loaded again on every filterFitables call; an unknown genericable
        // id raises FitableNotFoundException with an empty fitable id.
        return loader.load()
                .genericable(genericableId)
                .orElseThrow(() -> new FitableNotFoundException(genericableId,
                        "",
                        StringUtils.format("Genericable configuration not found. [genericableId={0}]",
                                genericableId)));
    }
}
