/*
 * Fills a broker configuration tree from nested maps of config values. The broker-level configure
 * reads the "genericables" map and passes each non-null entry to the genericable overload. That
 * overload sends its route, trust, param and fitable sub-maps to their own overloads, and each
 * param sends its taggers on to the tagger overload. Every overload first calls
 * checkConfigValueKeys, which only logs keys outside its whitelist and never stops configuration.
 * Targets come from getOrCreate calls, so repeated runs over several sources update the same
 * objects. Many settings pass the current value as fallback, and some collections are merged while
 * others are replaced, as noted at each method.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableFitableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableRouteConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableRuleRouteConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableTaggerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableTrustConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.GenericableType;
import com.huawei.fitframework.broker.conf.RuleRoutePolicy;
import com.huawei.fitframework.broker.conf.util.ValueUtils;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 {@link ConfigurationConfigurator} 的抽象实现。
 */
@Slf4j
public abstract class AbstractConfigurationConfigurator implements ConfigurationConfigurator {
    /**
     * Keys recognised in a genericable's map; any other key only produces a warning from
     * checkConfigValueKeys. Here "default" is a top-level shortcut for the route's default
     * fitable.
     */
    private static final String KEY_GENERICABLE_NAME = "name";
    private static final String KEY_GENERICABLE_TYPE = "type";
    private static final String KEY_GENERICABLE_TAGS = "tags";
    private static final String KEY_GENERICABLE_ROUTE = "route";
    private static final String KEY_GENERICABLE_TRUST = "trust";
    private static final String KEY_GENERICABLE_PARAMS = "params";
    private static final String KEY_GENERICABLE_FITABLES = "fitables";
    private static final String KEY_GENERICABLE_DEFAULT = "default";

    /**
     * Keys recognised in one fitable's map under "fitables".
     */
    private static final String KEY_FITABLE_ALIASES = "aliases";
    private static final String KEY_FITABLE_TAGS = "tags";
    private static final String KEY_FITABLE_DEGRADATION = "degradation";

    /**
     * Keys recognised in a route map; "default" has the same text as KEY_GENERICABLE_DEFAULT but
     * is read one level deeper, under "route".
     */
    private static final String KEY_ROUTE_DEFAULT = "default";
    private static final String KEY_ROUTE_RULE = "rule";

    /**
     * Keys recognised in the rule-route map found under "route" then "rule".
     */
    private static final String KEY_RULE_ROUTE_ID = "id";
    private static final String KEY_RULE_ROUTE_TYPE = "type";

    /**
     * Keys recognised in a trust map; each value is read as a string.
     */
    private static final String KEY_TRUST_VALIDATE = "validate";
    private static final String KEY_TRUST_BEFORE = "before";
    private static final String KEY_TRUST_AFTER = "after";
    private static final String KEY_TRUST_ERROR = "error";

    /**
     * Keys recognised in one tagger's map under a param's "taggers".
     */
    private static final String KEY_TAGGER_TAG = "tag";
    private static final String KEY_TAGGER_RULE_ID = "rule-id";

    /**
     * Keys recognised in one param's map under "params".
     */
    private static final String KEY_PARAM_INDEX = "index";
    private static final String KEY_PARAM_TYPE = "type";
    private static final String KEY_PARAM_TAGGERS = "taggers";

    @Override
    public void configure(ConfigurableBrokerConfiguration config, Map<String, Object> values) {
        // The "genericables" entry is expected to map genericable ids to their own value maps. A
        // missing or null entry becomes an empty map, so nothing is configured and no error is
        // raised.
        Map<String, Object> genericables = ValueUtils.cast(values.get("genericables"));
        genericables = ObjectUtils.nullIf(genericables, Collections.emptyMap());

        // Entries with null values are skipped before getOrCreateGenericable runs, so an id listed
        // with no body does not create an empty genericable. Each remaining key becomes the
        // genericable id.
        genericables.entrySet()
                .stream()
                .filter(entry -> entry.getValue() != null)
                .forEach(entry -> this.configure(config.getOrCreateGenericable(entry.getKey()),
                        ValueUtils.<Map<String, Object>>cast(entry.getValue())));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableGenericableConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableGenericableConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableGenericableConfiguration configuration, Map<String, Object> values) {
        // Unknown keys are only logged; the known keys below are still applied.
        this.checkConfigValueKeys(values,
                KEY_GENERICABLE_NAME,
                KEY_GENERICABLE_TYPE,
                KEY_GENERICABLE_TAGS,
                KEY_GENERICABLE_ROUTE,
                KEY_GENERICABLE_TRUST,
                KEY_GENERICABLE_PARAMS,
                KEY_GENERICABLE_FITABLES,
                KEY_GENERICABLE_DEFAULT);

        // Name keeps its current value as fallback. Type, just below, falls back to
        // GenericableType.DEFAULT whenever fromCode yields nothing, so a source without "type"
        // resets a type set by an earlier source.
        configuration.name(ValueUtils.stringValue(values, KEY_GENERICABLE_NAME, configuration.name()));
        configuration.type(GenericableType.fromCode(ValueUtils.stringValue(values, KEY_GENERICABLE_TYPE))
                .orElse(GenericableType.DEFAULT));

        // 按扩展点进行聚合。
        Set<String> tags = new HashSet<>(configuration.tags());
        // Tags accumulate across sources: existing {a} plus configured [b] writes back {a, b}. The
        // copy into a new HashSet is needed because the default implementation starts with
        // Collections.emptySet(), which cannot be added to.
        tags.addAll(ValueUtils.stringCollection(values, KEY_GENERICABLE_TAGS, HashSet::new));
        configuration.tags(tags);

        // 配置路由相关信息。
        this.configure(configuration.route(), ValueUtils.children(values, KEY_GENERICABLE_ROUTE));

        // 配置鉴权相关信息。
        this.configure(configuration.trust(), ValueUtils.children(values, KEY_GENERICABLE_TRUST));

        // 配置每个参数的 Tagger 和类型。
        Map<String, Object> params = ValueUtils.children(values, KEY_GENERICABLE_PARAMS);
        // Each key under "params" is a parameter name; the param is created on first sight and its
        // value map is passed to the param overload.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            this.configure(configuration.getOrCreateParam(param.getKey()),
                    ValueUtils.<Map<String, Object>>cast(param.getValue()));
        }

        // 配置实现配置。
        Map<String, Object> fitables = ValueUtils.children(values, KEY_GENERICABLE_FITABLES);
        // Each key under "fitables" is a fitable id, created if absent, then configured from its
        // value map.
        for (Map.Entry<String, Object> fitable : fitables.entrySet()) {
            this.configure(configuration.getOrCreateFitable(fitable.getKey()),
                    ValueUtils.<Map<String, Object>>cast(fitable.getValue()));
        }

        // This is read after route configuration on purpose. The route overload sets
        // defaultFitable from "route.default" with no current-value fallback, so applying this
        // top-level value last lets it win. Example: route.default = f1 and default = f2 leaves
        // f2; if "default" is blank, f1 stays.
        String defaultFitableId = ValueUtils.stringValue(values, KEY_GENERICABLE_DEFAULT);
        if (StringUtils.isNotBlank(defaultFitableId)) {
            configuration.route().defaultFitable(defaultFitableId);
        }
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableFitableConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableFitableConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableFitableConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values,
                KEY_FITABLE_ALIASES,
                KEY_FITABLE_TAGS,
                KEY_FITABLE_DEGRADATION);

        // Unlike genericable tags, fitable aliases and tags are replaced rather than merged, so a
        // later source with aliases [x] discards earlier aliases [y].
        configuration.aliases(ValueUtils.stringCollection(values, KEY_FITABLE_ALIASES, HashSet::new));
        configuration.tags(ValueUtils.stringCollection(values, KEY_FITABLE_TAGS, HashSet::new));
        // The degradation fitable keeps its current value as fallback.
        configuration.degradationFitable(ValueUtils.stringValue(values,
                KEY_FITABLE_DEGRADATION,
                configuration.degradationFitable()));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableRouteConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableRouteConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableRouteConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values, KEY_ROUTE_DEFAULT, KEY_ROUTE_RULE);

        // No current-value fallback is passed for the default fitable, unlike most setters in this
        // class. The nested "rule" map goes to the rule-route overload.
        configuration.defaultFitable(ValueUtils.stringValue(values, KEY_ROUTE_DEFAULT));
        this.configure(configuration.rule(), ValueUtils.children(values, KEY_ROUTE_RULE));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableRuleRouteConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableRuleRouteConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableRuleRouteConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values, KEY_RULE_ROUTE_ID, KEY_RULE_ROUTE_TYPE);

        // Id and policies are set from this map alone, with no current-value fallback. Policies
        // come from the single "type" string through RuleRoutePolicy.fromCodes.
        configuration.id(ValueUtils.stringValue(values, KEY_RULE_ROUTE_ID));
        configuration.policies(RuleRoutePolicy.fromCodes(ValueUtils.stringValue(values, KEY_RULE_ROUTE_TYPE)));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableTrustConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableTrustConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableTrustConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values,
                KEY_TRUST_VALIDATE,
                KEY_TRUST_BEFORE,
                KEY_TRUST_AFTER,
                KEY_TRUST_ERROR);

        // Each of the four trust values takes its current value as fallback, so a source can
        // override just one of them.
        configuration.validate(ValueUtils.stringValue(values, KEY_TRUST_VALIDATE, configuration.validate()));
        configuration.before(ValueUtils.stringValue(values, KEY_TRUST_BEFORE, configuration.before()));
        configuration.after(ValueUtils.stringValue(values, KEY_TRUST_AFTER, configuration.after()));
        configuration.error(ValueUtils.stringValue(values, KEY_TRUST_ERROR, configuration.error()));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableTaggerConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableTaggerConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableTaggerConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values, KEY_TAGGER_TAG, KEY_TAGGER_RULE_ID);

        // Tag and rule each keep their current value as fallback; the rule is read from the
        // hyphenated key "rule-id".
        configuration.tag(ValueUtils.stringValue(values, KEY_TAGGER_TAG, configuration.tag()));
        configuration.rule(ValueUtils.stringValue(values, KEY_TAGGER_RULE_ID, configuration.rule()));
    }

    /**
     * 使用 {@link Map} 来配置 {@link ConfigurableGenericableParamConfiguration} 对象。
     *
     * @param configuration 表示待配置的对象的 {@link ConfigurableGenericableParamConfiguration}。
     * @param values 表示配置值的 {@link Map}。
     */
    @Override
    public void configure(ConfigurableGenericableParamConfiguration configuration, Map<String, Object> values) {
        this.checkConfigValueKeys(values,
                KEY_PARAM_INDEX,
                KEY_PARAM_TYPE,
                KEY_PARAM_TAGGERS);

        // Index and type fall back to their current values, so an index set by an earlier source
        // survives a later map that omits "index".
        configuration.index(ValueUtils.integerValue(values, KEY_PARAM_INDEX, configuration.index()));
        configuration.type(ValueUtils.stringValue(values, KEY_PARAM_TYPE, configuration.type()));

        Map<String, Object> taggers = ValueUtils.children(values, KEY_PARAM_TAGGERS);
        // Each key under "taggers" is a tagger id, created on demand inside this param.
        for (Map.Entry<String, Object> tagger : taggers.entrySet()) {
            this.configure(configuration.getOrCreateTagger(tagger.getKey()),
                    ValueUtils.<Map<String, Object>>cast(tagger.getValue()));
        }
    }

    /**
     * Computes the keys of values that are not in whiteKeys and logs them as a warning. For
     * example, keys {name, foo} checked against the genericable whitelist give {foo}. It never
     * throws and looks only at the key set, so unknown keys are tolerated.
     */
    private void checkConfigValueKeys(Map<String, Object> values, String... whiteKeys) {
        Set<String> diff = CollectionUtils.difference(values.keySet(), Arrays.asList(whiteKeys));
        if (CollectionUtils.isNotEmpty(diff)) {
            log.warn("Configure configuration maybe have exception: unknown extra keys exist. [unknownKeys={}]", diff);
        }
    }
}
