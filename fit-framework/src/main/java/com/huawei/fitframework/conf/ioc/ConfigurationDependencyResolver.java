/*
 * Supplies values for constructor parameters and fields annotated with @Value. Both paths parse
 * the annotation text with RESOLVER and pass its variables to a ConfigResolver strategy.
 * Parameters read only the local Config. Fields first try the config service at the annotation's
 * configPath, then the plugin's default path, then the local Config, and also register observers
 * that rewrite the field when a new value is pushed. getConfig then accepts only a single variable
 * at position 0 and converts its value to the target type.
 */
package com.huawei.fitframework.conf.ioc;

import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.config.ConfigService;
import com.huawei.fitframework.conf.exception.ConfigurationInjectionException;
import com.huawei.fitframework.core.common.parameterization.ParameterizedString;
import com.huawei.fitframework.core.common.parameterization.ParameterizedStringResolver;
import com.huawei.fitframework.core.common.parameterization.ResolvedParameter;
import com.huawei.fitframework.core.common.parameterization.support.DefaultParameterizedStringResolver;
import com.huawei.fitframework.core.common.util.OptionalUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.core.common.util.ValueConverter;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 {@code '@Value'} 注解依赖解决器。
 * <p>通过 {@link Value} 注解和 {@link #RESOLVER 模板解析器} 支持以下情况：</p>
 * <ol>
 * <li>配置。</li>
 * <li>通过 {@link #config 本地配置} 或 {@link #brokerClient 配置中心} 读取配置。</li>
 * </ol>
 */
@Slf4j
public class ConfigurationDependencyResolver implements DependencyResolver {
    private static final ParameterizedStringResolver RESOLVER =
            new DefaultParameterizedStringResolver("${", "}", '/');

    private final Config config;
    /**
     * Not null-checked here. It is used only in field resolution, to obtain the ConfigService
     * proxy.
     */
    private final BrokerClient brokerClient;

    /**
     * 用配置创建 {@link ConfigurationDependencyResolver}。
     *
     * @param config 表示配置的 {@link Config}。
     * @param brokerClient {@link BrokerClient} 的实例。
     * @throws IllegalArgumentException 当 {@code config} 为 {@code null} 时。
     */
    public ConfigurationDependencyResolver(Config config, BrokerClient brokerClient) {
        this.config = Validation.notNull(config, "The configuration to resolve dependencies cannot be null.");
        this.brokerClient = brokerClient;
    }

    @Override
    public boolean isPreferredConstructor(Constructor<?> constructor) {
        // Never marks a constructor as preferred.
        return false;
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Parameter parameter) {
        // Resolvable exactly when @Value is present; the component itself is not inspected.
        return isAnnotationDeclared(parameter);
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Field field) {
        return isAnnotationDeclared(field);
    }

    private static boolean isAnnotationDeclared(AnnotatedElement element) {
        return element.isAnnotationPresent(Value.class);
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Parameter parameter) {
        // Uses local config only and registers no observer, so a constructor-injected value is not
        // updated later.
        return getConfig(component, parameter, parameter.getType(), new ParameterConfigResolver(this.config));
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Object bean, Field field) {
        // A fresh FieldConfigResolver per field binds this bean, so pushed updates are written
        // back to this instance.
        return getConfig(component,
                field,
                field.getType(),
                new FieldConfigResolver(bean,
                        this.config,
                        this.brokerClient.getProxyByDefault(ConfigService.class)));
    }

    private DependencyResolvingResult getConfig(ComponentBrief component, AnnotatedElement element, Class<?> resultClass,
            ConfigResolver configResolver) {
        Value annotation = element.getAnnotation(Value.class);
        // Returns failure instead of throwing when the element is not annotated, though
        // isResolvable normally screens these out.
        if (annotation == null) {
            // Discard non-exist annotation.
            return DependencyResolvingResult.failure();
        }

        ParameterizedString resolved = RESOLVER.resolve(annotation.value());
        // Fetches every variable's value into a name-to-value map. For fields, this step also
        // registers the observers.
        Map<String, Object> parameters = configResolver.resolve(component, element, resolved.getParameters());
        // "${a}" passes this check; "${a}${b}" yields two variables and is rejected.
        if (resolved.getParameters().size() != 1) {
            throw new ConfigurationInjectionException(StringUtils.format(
                    "Not support more than 1 variable in @Value annotation. [value={0}]", annotation.value()));
        }
        ResolvedParameter parameter = resolved.getParameters().get(0);
        // Only a variable at position 0 is accepted; anything else is taken as extra text in the
        // template.
        if (parameter.getPosition() != 0) {
            throw new ConfigurationInjectionException(StringUtils.format(
                    "Not support extra info in @Value annotation. [value={0}]", annotation.value()));
        }
        Object actualValue = parameters.get(parameter.getName());
        // A missing value injects null rather than failing.
        if (actualValue == null) {
            return DependencyResolvingResult.create(null);
        } else if (resultClass.isAssignableFrom(actualValue.getClass())) {
            return DependencyResolvingResult.create(actualValue);
        }
        // Otherwise the template is rendered and the string converted. For example, the String
        // "8080" for an int field is not assignable, so "8080" is converted to 8080.
        Object value = ValueConverter.convert(resolved.format(parameters), resultClass);
        return DependencyResolvingResult.create(value);
    }

    /**
     * Strategy that maps each template variable name to its value, or to null when none is found.
     */
    private interface ConfigResolver {
        Map<String, Object> resolve(ComponentBrief component, AnnotatedElement element,
                List<ResolvedParameter> parameters);
    }

    private static class ParameterConfigResolver implements ConfigResolver {
        private final Config config;

        public ParameterConfigResolver(Config config) {
            this.config = config;
        }

        @Override
        public Map<String, Object> resolve(ComponentBrief component, AnnotatedElement element,
                List<ResolvedParameter> parameters) {
            // The three-argument collect with HashMap keeps null values. Collectors.toMap would
            // throw on a null value, so a missing key becomes a null entry here instead.
            return parameters.stream()
                    .collect(HashMap::new,
                            (map, parameter) -> map.put(parameter.getName(),
                                    this.config.get(component.getComponentClass(), parameter.getName())),
                            HashMap::putAll);
        }
    }

    private static class FieldConfigResolver implements ConfigResolver {
        /**
         * Prefix joined with the plugin name to form the default path; a plugin named "demo" gives
         * "/fit/public/plugins/demo".
         */
        private static final String DEFAULT_CONFIG_PATH_PREFIX = "/fit/public/plugins/";
        /**
         * The loader is matched by class name, and getPluginName is invoked reflectively, so no
         * plugin loader type is referenced here.
         */
        private static final String PLUGIN_CLASS_LOADER =
                "com.huawei.fitframework.plugin.loader.PluginClassLoader";
        private static final String GET_PLUGIN_NAME_METHOD_NAME = "getPluginName";
        private final Object bean;
        private final Config config;
        private final ConfigService configService;

        public FieldConfigResolver(Object bean, Config config, ConfigService configService) {
            this.bean = bean;
            this.config = config;
            this.configService = configService;
        }

        @Override
        public Map<String, Object> resolve(ComponentBrief component, AnnotatedElement element,
                List<ResolvedParameter> parameters) {
            Value value = element.getAnnotation(Value.class);
            String configPath = value.configPath();
            Map<String, Object> parameterMap = parameters.stream()
                    .collect(HashMap::new,
                            (map, parameter) -> map.put(parameter.getName(),
                                    this.get(component.getComponentClass(), configPath, parameter.getName())),
                            HashMap::putAll);
            // An explicit configPath wins. Otherwise the plugin default path is used, and when
            // that is null no observer is registered. Observers attach only to this one path, even
            // if the value came from a later fallback.
            String realConfigPath = StringUtils.isBlank(configPath) ? this.getDefaultConfigPath() : configPath;
            if (StringUtils.isNotBlank(realConfigPath)) {
                parameterMap.keySet()
                        .forEach(key -> this.addObserver(realConfigPath, key, (Field) element));
            }
            return parameterMap;
        }

        /**
         * Each observer captures this bean and field, so an update only affects the instance being
         * injected.
         */
        private void addObserver(String path, String key, Field field) {
            // A pushed value is converted to the field type in the same way as at injection.
            this.configService.addObserver(path,
                    key,
                    value -> ReflectionUtils.setField(this.bean, field,
                            ValueConverter.convert(value, field.getType())));
        }

        private Object get(Class<?> componentClass, String path, String key) {
            // Lookup order: for configPath "/app", try the service at "/app", then at the plugin
            // default path, then the local config for the component class.
            return OptionalUtils.get(() -> this.getByConfigPath(path, key))
                    .orElse(() -> this.getByConfigPath(this.getDefaultConfigPath(), key))
                    .orGetDefault(() -> this.config.get(componentClass, key));
        }

        private Optional<Object> getByConfigPath(String configPath, String key) {
            // A blank or null path yields empty without calling the service, so the next source is
            // tried.
            if (StringUtils.isBlank(configPath)) {
                return Optional.empty();
            }
            // A null returned by the service counts as absent.
            return Optional.ofNullable(this.configService.getConfig(configPath, key));
        }

        private String getDefaultConfigPath() {
            ClassLoader classLoader = this.bean.getClass().getClassLoader();
            // Beans not loaded by the plugin loader have no default path. The null that flows
            // onward is treated as blank by getByConfigPath.
            if (!PLUGIN_CLASS_LOADER.equals(classLoader.getClass().getName())) {
                return null;
            }
            Method method =
                    ReflectionUtils.getDeclaredMethod(classLoader.getClass(), GET_PLUGIN_NAME_METHOD_NAME);
            return DEFAULT_CONFIG_PATH_PREFIX + ReflectionUtils.invoke(classLoader, method);
        }
    }
}
