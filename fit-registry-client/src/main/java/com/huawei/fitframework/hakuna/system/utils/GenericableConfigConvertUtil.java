/*
 * Builds the worker-facing GenericableConfig from the framework's GenericableConfiguration.
 * toGenericableConfig copies the scalar fields and hands the route, params and fitables to private
 * helpers. Those helpers map nested structures one level at a time and turn null elements into
 * empty builder results rather than dropping them. Fitables are the only part narrowed by the
 * QueryConfigurationsFilter: each one is converted first and then kept or dropped by
 * filterFitable.
 */
package com.huawei.fitframework.hakuna.system.utils;

import com.huawei.fit.hakuna.system.worker.entity.FitableConfig;
import com.huawei.fit.hakuna.system.worker.entity.GenericableConfig;
import com.huawei.fit.hakuna.system.worker.entity.GenericableParamConfig;
import com.huawei.fit.hakuna.system.worker.entity.QueryConfigurationsFilter;
import com.huawei.fit.hakuna.system.worker.entity.RouteConfig;
import com.huawei.fit.hakuna.system.worker.entity.RuleRouteConfig;
import com.huawei.fit.hakuna.system.worker.entity.TaggerConfig;
import com.huawei.fitframework.broker.conf.FitableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.RouteConfiguration;
import com.huawei.fitframework.broker.conf.RuleRouteConfiguration;
import com.huawei.fitframework.broker.conf.RuleRoutePolicy;
import com.huawei.fitframework.broker.conf.TaggerConfiguration;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 转换配置文件信息。
 */
public class GenericableConfigConvertUtil {
    /**
     * 将 {@link GenericableConfiguration} 转换为 {@link GenericableConfig}。
     *
     * @param genericableConfiguration 表示服务组件配置的 {@link GenericableConfiguration}。
     * @param filter 表示过滤条件的 {@link QueryConfigurationsFilter}。
     * @return 表示服务组件所有配置的 {@link GenericableConfig}。
     */
    public static GenericableConfig toGenericableConfig(GenericableConfiguration genericableConfiguration,
            QueryConfigurationsFilter filter) {
        // The configuration, its type, and its tags, params and fitables collections must be
        // non-null, since each is dereferenced directly; only route is null-checked. Tags are
        // copied into a new list.
        return GenericableConfig.builder()
                .id(genericableConfiguration.id())
                .name(genericableConfiguration.name())
                .type(genericableConfiguration.type().code())
                .route(toRouteConfig(genericableConfiguration.route()))
                .tags(new ArrayList<>(genericableConfiguration.tags()))
                .params(toParams(genericableConfiguration.params()))
                .fitables(toFitables(genericableConfiguration.fitables(), filter))
                .build();
    }

    private static RouteConfig toRouteConfig(RouteConfiguration route) {
        if (route == null) {
            // A missing route yields an empty RouteConfig rather than null.
            return RouteConfig.builder().build();
        }
        return RouteConfig.builder().defaultFitableId(route.defaultFitable()).rule(toRule(route.rule())).build();
    }

    private static RuleRouteConfig toRule(RuleRouteConfiguration rule) {
        if (rule == null) {
            return RuleRouteConfig.builder().build();
        }
        // Each policy's char code becomes one character of the type string, in policy order:
        // hypothetically, policies with codes 'x' and 'y' give "xy", and no policies give an empty
        // string.
        String type = rule.policies()
                .stream()
                .map(RuleRoutePolicy::code)
                .map(code -> Character.toString(code))
                .collect(Collectors.joining(""));
        return RuleRouteConfig.builder().id(rule.id()).type(type).build();
    }

    private static List<GenericableParamConfig> toParams(Collection<GenericableParamConfiguration> params) {
        // Keeps order and size: a null parameter entry becomes an empty GenericableParamConfig
        // instead of being removed.
        return params.stream()
                .map(GenericableConfigConvertUtil::toGenericableParamConfig)
                .collect(Collectors.toList());
    }

    private static GenericableParamConfig toGenericableParamConfig(GenericableParamConfiguration paramConfiguration) {
        if (paramConfiguration == null) {
            return GenericableParamConfig.builder().build();
        }
        return GenericableParamConfig.builder()
                .name(paramConfiguration.name())
                .index(paramConfiguration.index())
                .type(paramConfiguration.type())
                .taggers(toTaggers(paramConfiguration.taggers()))
                .build();
    }

    private static List<TaggerConfig> toTaggers(Collection<TaggerConfiguration> taggers) {
        // Follows the same pattern as toParams; the taggers collection itself must be non-null.
        return taggers.stream()
                .map(GenericableConfigConvertUtil::toTaggerConfig)
                .collect(Collectors.toList());
    }

    private static TaggerConfig toTaggerConfig(TaggerConfiguration taggerConfiguration) {
        if (taggerConfiguration == null) {
            return TaggerConfig.builder().build();
        }
        return TaggerConfig.builder()
                .id(taggerConfiguration.id())
                .tag(taggerConfiguration.tag())
                .ruleId(taggerConfiguration.rule())
                .build();
    }

    private static List<FitableConfig> toFitables(Collection<FitableConfiguration> fitables,
            QueryConfigurationsFilter filter) {
        // Conversion happens before filtering, so filterFitable always receives a FitableConfig
        // with non-null aliases; a null entry becomes one with a null id and empty aliases.
        return fitables.stream()
                .map(GenericableConfigConvertUtil::toFitableConfig)
                .filter(fitableConfig -> filterFitable(fitableConfig, filter))
                .collect(Collectors.toList());
    }

    private static boolean filterFitable(FitableConfig fitableConfig, QueryConfigurationsFilter filter) {
        // An empty id list accepts every fitable; otherwise the fitable's id must be listed.
        boolean containsFitableId = CollectionUtils.isEmpty(filter.getFitableIds()) || filter.getFitableIds()
                .contains(fitableConfig.getId());
        // Likewise, an empty alias list accepts every fitable; otherwise at least one of the
        // fitable's aliases must appear in the filter. Example: with filter ids [a] and aliases
        // [p], fitable a with aliases [p, q] is kept, while fitable a with [q] and fitable b with
        // [p] are dropped.
        boolean containsAlias = CollectionUtils.isEmpty(filter.getAliases()) || fitableConfig.getAliases()
                .stream()
                .anyMatch(alias -> filter.getAliases().contains(alias));
        // Both conditions must hold; the non-short-circuit & evaluates both sides, which gives the
        // same result as && here.
        return containsFitableId & containsAlias;
    }

    private static FitableConfig toFitableConfig(FitableConfiguration fitableConfiguration) {
        if (fitableConfiguration == null) {
            // Empty lists rather than null keep the alias stream in filterFitable from failing.
            return FitableConfig.builder()
                    .aliases(Collections.emptyList())
                    .tags(Collections.emptyList())
                    .build();
        }
        // Aliases and tags are copied into new lists, and a null source is replaced by an empty
        // list, so the result holds its own lists instead of null.
        List<String> aliases = ObjectUtils.mapIfNotNull(fitableConfiguration.aliases(), ArrayList::new);
        aliases = ObjectUtils.nullIf(aliases, new ArrayList<>());
        List<String> tags = ObjectUtils.mapIfNotNull(fitableConfiguration.tags(), ArrayList::new);
        tags = ObjectUtils.nullIf(tags, new ArrayList<>());
        return FitableConfig.builder()
                .id(fitableConfiguration.id())
                .aliases(aliases)
                .tags(tags)
                .degradation(fitableConfiguration.degradationFitable())
                .build();
    }
}
