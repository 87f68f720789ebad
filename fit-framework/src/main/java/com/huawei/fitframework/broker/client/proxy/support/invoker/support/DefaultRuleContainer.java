/*
 * Picks a fitable id for a genericable call by sending a configured rule to a rule engine. getRule
 * reads the genericable's route rule id from the loaded configuration and, when that id is not
 * blank, asks the rule factory for a rule bound to that id, the genericable id and the call
 * arguments. Executing the rule serializes the arguments, the tags of each tagged parameter and
 * the route context into JSON, passes it to the rule executor, and turns a blank or failed answer
 * into a RoutingException. Tags come from a separate tagger call for each tagged parameter, which
 * sees only that argument plus the context. The factory settles once, when it is built, which
 * environment every rule and tagger call is sent to.
 */
package com.huawei.fitframework.broker.client.proxy.support.invoker.support;

import com.huawei.fit.hakuna.system.context.worldwide.GetAllRouteContext;
import com.huawei.fit.matata.tagCenter.tagger.Tag;
import com.huawei.fitLab.matata.ruleEngine.rule.json.Execute;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.exception.RoutingException;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.support.invoker.RuleContainer;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.RouteConfiguration;
import com.huawei.fitframework.broker.conf.RuleRouteConfiguration;
import com.huawei.fitframework.broker.conf.TaggerConfiguration;
import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.JsonSerializer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 {@link RuleContainer} 的默认实现。
 *
 */
@Fitable
@Slf4j
public class DefaultRuleContainer implements RuleContainer {
    /**
     * Supplies the configuration loader, which is asked again on every getRule call.
     */
    private final ProxyFactory factory;
    /**
     * Builds a new rule each time a rule id is found; the container keeps no rules between calls.
     */
    private final RuleFactory ruleFactory;

    /**
     * 通过代理工厂和规则工厂初始化 {@link DefaultRuleContainer}。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param ruleFactory 表示规则工厂的 {@link RuleFactory}。
     */
    public DefaultRuleContainer(ProxyFactory factory, RuleFactory ruleFactory) {
        this.factory = factory;
        this.ruleFactory = ruleFactory;
    }

    /**
     * Any missing link yields an empty Optional: no configuration for the genericable, no route,
     * no rule, or a null or blank rule id, because Optional.map turns a null result into empty.
     * For example, a rule id of "  " is filtered out and no rule is created.
     */
    @Override
    public Optional<Rule> getRule(String genericableId, Object[] args) {
        return this.factory.getConfigurationLoader()
                .load()
                .genericable(genericableId)
                .map(GenericableConfiguration::route)
                .map(RouteConfiguration::rule)
                .map(RuleRouteConfiguration::id)
                .filter(StringUtils::isNotBlank)
                .map(ruleId -> this.ruleFactory.create(ruleId, genericableId, args));
    }

    /**
     * 表示 {@link Rule} 的默认实现。
     */
    public static class DefaultRule implements Rule {
        /**
         * All fields are set once in the constructor; args holds the caller's array reference, so
         * the arguments are read when execute builds the parameters.
         */
        private final Execute ruleExecutor;
        private final Tag tagGetter;
        private final ProxyFactory factory;
        private final JsonSerializer jsonSerializer;
        private final String ruleId;
        private final String genericableId;
        private final Object[] args;
        /**
         * The environment chosen by the factory, passed unchanged to both the rule executor and
         * the tagger.
         */
        private final String environment;
        private final Map<String, String> routeContextMap;

        DefaultRule(Execute ruleExecutor, Tag tagGetter, ProxyFactory factory, JsonSerializer jsonSerializer,
                GetAllRouteContext getAllRouteContext, String ruleId, String genericableId, Object[] args,
                String environment) {
            this.ruleExecutor = ruleExecutor;
            this.tagGetter = tagGetter;
            this.factory = factory;
            this.jsonSerializer = jsonSerializer;
            this.ruleId = ruleId;
            this.genericableId = genericableId;
            this.args = args;
            this.environment = environment;
            // The route context is read once here, so both rule and tag parameters see the context
            // as it was when the rule was created.
            this.routeContextMap = getAllRouteContext.process();
        }

        /**
         * Tags and the JSON parameter are built first, then the rule runs once; an empty result,
         * whether from a blank fitable id or a FitException from the engine, becomes a
         * RoutingException naming the genericable and rule id.
         */
        @Override
        public String execute() {
            log.debug("Prepare to execute rule. [ruleId={}]", this.ruleId);
            return executeRule(this.constructRuleParameter()).orElseThrow(() -> new RoutingException(this.genericableId,
                    StringUtils.format("No matched fitable id. [genericableId={0}, ruleId={1}]",
                            this.genericableId,
                            this.ruleId)));
        }

        /**
         * Serialized shape: {"P": {"arg0": ..., "arg1": ...}, "T": {"arg1": [tags]}, "C":
         * {context}}. Empty sections are left out.
         */
        private String constructRuleParameter() {
            // An absent tag section becomes null here, which toJsonObject treats the same as an
            // empty one and leaves out.
            RuleParameter ruleParameter = new RuleParameter(new RuleParameter.Params(this.args),
                    this.constructTags().orElse(null),
                    this.constructContexts());
            return this.jsonSerializer.serialize(ruleParameter.toJsonObject());
        }

        private RuleParameter.Contexts constructContexts() {
            return new RuleParameter.Contexts(this.routeContextMap);
        }

        /**
         * Only parameters with taggers are tagged. A parameter whose tag call yields nothing is
         * still added with an empty list, so "T" is dropped only when no parameter has taggers.
         */
        private Optional<RuleParameter.Tags> constructTags() {
            // Asks the loader again rather than reusing what getRule read; a missing genericable
            // configuration gives an empty list.
            Collection<GenericableParamConfiguration> parameterConfigurations = this.factory.getConfigurationLoader()
                    .load()
                    .genericable(this.genericableId)
                    .map(GenericableConfiguration::params)
                    .orElse(Collections.emptyList());
            // With no parameter configurations there is nothing to tag, so no tagger call is made
            // at all.
            if (CollectionUtils.isEmpty(parameterConfigurations)) {
                return Optional.empty();
            }
            RuleParameter.Tags tags = new RuleParameter.Tags();
            // Each parameter that has taggers triggers its own tagger call, so three tagged
            // parameters mean three calls before the rule runs.
            parameterConfigurations.stream()
                    .filter(parameterConfiguration -> CollectionUtils.isNotEmpty(parameterConfiguration.taggers()))
                    .forEach(parameterConfiguration -> tags.addTags(parameterConfiguration.index(),
                            this.getTags(parameterConfiguration)));
            if (tags.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(tags);
        }

        /**
         * Sends all of the parameter's tagger ids in one call, together with a parameter built
         * from that argument alone.
         */
        private List<String> getTags(GenericableParamConfiguration parameterConfiguration) {
            List<String> taggerIds = this.getTaggerIds(parameterConfiguration);
            String parameter = this.constructTagRuleParameter(parameterConfiguration);
            return executeTag(taggerIds, parameter);
        }

        /**
         * Null tagger entries are skipped; the ids keep their configured order.
         */
        private List<String> getTaggerIds(GenericableParamConfiguration parameterConfiguration) {
            return parameterConfiguration.taggers()
                    .stream()
                    .filter(Objects::nonNull)
                    .map(TaggerConfiguration::id)
                    .collect(Collectors.toList());
        }

        /**
         * The tag call sees only the one argument, keyed by its original index: index 2 gives
         * {"P": {"arg2": value}, "C": {...}}. The configured index must be a valid position in
         * args.
         */
        private String constructTagRuleParameter(GenericableParamConfiguration parameterConfiguration) {
            int index = parameterConfiguration.index();
            // Uses the index-and-value form of Params, so only this argument appears, under its
            // original index; tags are passed as null, so the tag call never sees a "T" section.
            RuleParameter tagParam = new RuleParameter(new RuleParameter.Params(index, this.args[index]),
                    null,
                    this.constructContexts());
            return this.jsonSerializer.serialize(tagParam.toJsonObject());
        }

        /**
         * Only a FitException from the rule engine becomes an empty result; other exceptions
         * propagate.
         */
        private Optional<String> executeRule(String ruleJsonParameter) {
            try {
                // The executor receives the environment, the rule id and the serialized JSON
                // string, and answers with a fitable id.
                String fitableId = this.ruleExecutor.process(this.environment, this.ruleId, ruleJsonParameter);
                log.debug("Calculate fitable id by executing rule from rule engine successfully, result is "
                                + "'{}'. [environment={}, ruleId={}, parameter={}]",
                        fitableId,
                        this.environment,
                        this.ruleId,
                        ruleJsonParameter);
                // A null or blank answer counts as no match, just like a failed call.
                return StringUtils.isBlank(fitableId) ? Optional.empty() : Optional.of(fitableId);
            } catch (FitException e) {
                log.warn("Fail to calculate fitable id by executing rule from rule engine. "
                                + "[environment={}, ruleId={}, parameter={}]",
                        this.environment,
                        this.ruleId,
                        ruleJsonParameter,
                        e);
                return Optional.empty();
            }
        }

        /**
         * Tagging is best-effort: a FitException yields no tags rather than failing the call, and
         * blank tags are dropped.
         */
        private List<String> executeTag(List<String> taggerIds, String parameter) {
            try {
                // One call covers the whole list of tagger ids for this parameter.
                List<String> tags = this.tagGetter.process(this.environment, taggerIds, parameter);
                log.debug("Calculate tags from tag center successfully, result is {}. "
                                + "[environment={}, taggerIds={}, parameter={}]",
                        tags,
                        this.environment,
                        taggerIds,
                        parameter);
                // A null or empty answer gives an empty list; otherwise blank entries are removed,
                // so ["a", "", "  "] becomes ["a"].
                return CollectionUtils.isEmpty(tags)
                        ? Collections.emptyList()
                        : tags.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
            } catch (FitException e) {
                log.warn("Fail to calculate tags from tag center. [environment={}, taggerIds={}, parameter={}]",
                        this.environment,
                        taggerIds,
                        parameter,
                        e);
                return Collections.emptyList();
            }
        }

        /**
         * Top-level keys are the single letters P, T and C. Argument keys are "arg" plus the
         * zero-based index, so index 0 gives "arg0".
         */
        private static class RuleParameter {
            private static final String PARAM = "P";
            private static final String TAG = "T";
            private static final String CONTEXT = "C";
            private static final String ARGUMENT_PREFIX = "arg";

            private final Params params;
            private final Tags tags;
            private final Contexts contexts;

            /**
             * Any of the three sections may be null; toJsonObject checks each before adding it.
             */
            RuleParameter(Params params, Tags tags, Contexts contexts) {
                this.params = params;
                this.tags = tags;
                this.contexts = contexts;
            }

            /**
             * The index is appended as a decimal number, so 12 gives "arg12".
             */
            private static String constructArgumentName(Integer idx) {
                return ARGUMENT_PREFIX + idx;
            }

            private Map<String, Object> toJsonObject() {
                // A HashMap holds the sections, so the order in which they are iterated is not
                // fixed.
                Map<String, Object> jsonObject = new HashMap<>();
                // Each section is added only when present and not empty, so an empty argument
                // array, no tags and no context give an empty object.
                if (this.params != null && !this.params.isEmpty()) {
                    jsonObject.put(PARAM, this.params.toJsonObject());
                }
                if (this.tags != null && !this.tags.isEmpty()) {
                    jsonObject.put(TAG, this.tags.toJsonObject());
                }
                if (this.contexts != null && !this.contexts.isEmpty()) {
                    jsonObject.put(CONTEXT, this.contexts.toJsonObject());
                }
                return jsonObject;
            }

            private static class Params {
                private final Map<Integer, Object> argIndexArgMappings = new HashMap<>();

                private Params(Object[] args) {
                    // Null or empty args leave the map empty, so "P" is omitted.
                    if (ArrayUtils.isEmpty(args)) {
                        return;
                    }
                    // Every position is stored, a null argument too, which is kept as a null value
                    // under its key.
                    IntStream.range(0, args.length)
                            .forEach(index -> this.argIndexArgMappings.put(index, args[index]));
                }

                /**
                 * Single-argument form used for the tagger parameter; the key keeps the argument's
                 * position in the full array.
                 */
                private Params(int index, Object value) {
                    this.argIndexArgMappings.put(index, value);
                }

                private boolean isEmpty() {
                    return this.argIndexArgMappings.isEmpty();
                }

                /**
                 * Collects into a new HashMap with string keys, so indexes 0 and 1 become "arg0"
                 * and "arg1" with their values unchanged.
                 */
                private Map<String, Object> toJsonObject() {
                    return this.argIndexArgMappings.entrySet()
                            .stream()
                            .collect(HashMap<String, Object>::new,
                                    (map, entry) -> map.put(constructArgumentName(entry.getKey()), entry.getValue()),
                                    HashMap::putAll);
                }
            }

            private static class Tags {
                private final Map<Integer, List<String>> argIndexTagsMappings = new HashMap<>();

                /**
                 * Blank tags are dropped again here; a later call for the same index replaces the
                 * earlier list.
                 */
                private void addTags(int index, List<String> tags) {
                    List<String> actualTags = tags.stream()
                            .filter(StringUtils::isNotBlank)
                            .collect(Collectors.toList());
                    // An all-blank list is still stored as an empty entry, so the index still
                    // counts toward a non-empty Tags.
                    this.argIndexTagsMappings.put(index, actualTags);
                }

                private boolean isEmpty() {
                    return this.argIndexTagsMappings.isEmpty();
                }

                /**
                 * Keys come from distinct indexes and values are the filtered lists, which are
                 * never null, so Collectors.toMap meets neither a duplicate key nor a null value.
                 */
                private Map<String, Object> toJsonObject() {
                    return this.argIndexTagsMappings.entrySet()
                            .stream()
                            .collect(Collectors.toMap(entry -> constructArgumentName(entry.getKey()),
                                    Map.Entry::getValue));
                }
            }

            private static class Contexts {
                private final Map<String, String> contextMap;

                private Contexts(Map<String, String> contextMap) {
                    this.contextMap = contextMap;
                }

                private boolean isEmpty() {
                    // A null map counts as empty as well, so a null route context leaves out the
                    // "C" section.
                    return MapUtils.isEmpty(this.contextMap);
                }

                /**
                 * Returns the map itself, not a copy.
                 */
                private Map<String, String> toJsonObject() {
                    return this.contextMap;
                }
            }
        }
    }

    /**
     * 表示 {@link RuleContainer.RuleFactory} 的默认实现。
     */
    @Fitable
    @Slf4j
    public static class DefaultRuleFactory implements RuleFactory {
        /**
         * Built-in environments are split on a bare comma with no trimming, so "dev, test" does
         * not match "test".
         */
        private static final String ENVIRONMENT_DELIMITER = ",";
        /**
         * These dependencies are handed unchanged to every rule this factory creates.
         */
        private final Execute ruleExecutor;
        private final Tag tagGetter;
        private final ProxyFactory factory;
        private final JsonSerializer jsonSerializer;
        private final GetAllRouteContext getAllRouteContext;
        /**
         * Set once in the constructor to either the worker environment or the rule-center default.
         */
        private final String environment;

        public DefaultRuleFactory(@Fit Execute ruleExecutor, @Fit Tag tagGetter, ProxyFactory factory,
                JsonSerializer jsonSerializer, @Fit GetAllRouteContext getAllRouteContext,
                @Value("${worker.environment}") String environment,
                @Value("${worker.built-in-environments}") String builtInEnvironments,
                @Value("${matata.rule-center.default-environment}") String defaultRuleCenterEnvironment) {
            this.ruleExecutor = ruleExecutor;
            this.tagGetter = tagGetter;
            this.factory = factory;
            this.jsonSerializer = jsonSerializer;
            this.getAllRouteContext = getAllRouteContext;
            // The values are logged before validation, so a blank setting still shows in the log
            // when construction fails.
            log.info("Worker environment is {}. [config=worker.environment]", environment);
            log.info("Worker built-in environments is {}. [config=worker.built-in-environments]", builtInEnvironments);
            log.info("Rule-center default environment is {}. [config=matata.rule-center.default-environment]",
                    defaultRuleCenterEnvironment);
            // All three settings must be non-blank or construction fails.
            Validation.notBlank(environment, "No environment. [config=worker.environment]");
            Validation.notBlank(builtInEnvironments, "No built-in environments. [config=worker.built-in-environments]");
            Validation.notBlank(defaultRuleCenterEnvironment,
                    "No default Rule-Center environment. [config=matata.rule-center.default-environment]");
            // Uses the worker environment only if it is one of the built-in ones, and the
            // rule-center default otherwise. With built-ins "dev,test", worker "test" stays "test"
            // and worker "prod" becomes the default.
            this.environment =
                    isContains(builtInEnvironments, environment) ? environment : defaultRuleCenterEnvironment;
            log.info("Worker environment of Rule-Center is {}.", this.environment);
        }

        /**
         * Compares whole entries with equals, so "test" does not match "testing"; a trailing comma
         * adds no entry because String.split drops trailing empty strings.
         */
        private boolean isContains(String builtInEnvironments, String environment) {
            return Arrays.asList(builtInEnvironments.split(ENVIRONMENT_DELIMITER)).contains(environment);
        }

        @Override
        public Rule create(String ruleId, String genericableId, Object[] args) {
            // Each call builds a new rule, and since the rule reads the route context in its
            // constructor, that context is taken once per call here.
            return new DefaultRule(this.ruleExecutor,
                    this.tagGetter,
                    this.factory,
                    this.jsonSerializer,
                    this.getAllRouteContext,
                    ruleId,
                    genericableId,
                    args,
                    this.environment);
        }
    }
}
