/*
 * Runs generic calls received as a genericable id plus JSON-string parameters, and returns either
 * a string response or a file descriptor. Each call first ensures the genericable's configuration
 * is available, subscribing to and downloading it from the config center when local configuration
 * lacks fitables. It then builds arguments and routes the call through the broker client,
 * narrowing targets by alias or prefer rule and by worker id. Genericables known to the proxy
 * factory get typed deserialization of arguments and serialization of results here. Other
 * genericables pass strings through unchanged.
 */
package com.huawei.fitframework.broker.server.server;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.hakuna.kernel.broker.client.GenericDownload;
import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV2;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fit.hakuna.system.shared.entity.StringResponse;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.route.AliasFilter;
import com.huawei.fitframework.broker.client.filter.route.PreferRuleFilter;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.serialization.SerializationException;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * 泛化调用的服务端实现类。
 */
@Slf4j
@FitableSuite
public class GenericProxy {
    /**
     * Joined with the genericable id to form the config-center path, so id "abc" gives
     * "fit.public.genericables.abc".
     */
    private static final String GENERICABLE_RESOURCE_PREFIX = "fit" + ".public.genericables.";

    private final ProxyFactory proxyFactory;
    private final JsonSerializer jsonSerializer;
    private final ConfigCenterClient configCenterClient;
    private final ConfigurationLoader configurationLoader;
    private final ConfigCenterListener configCenterListener;
    private final String appName;
    private final PreferRuleFilter preferRuleFilter;

    /**
     * The application name is injected from the "${app.name}" property and forms the key used when
     * subscribing to genericable configuration.
     */
    public GenericProxy(ProxyFactory proxyFactory, JsonSerializer jsonSerializer,
            ConfigCenterClient configCenterClient, ConfigurationLoader configurationLoader,
            ConfigCenterListener configCenterListener, @Value("${app.name}") String appName,
            @Fit PreferRuleFilter preferRuleFilter) {
        this.proxyFactory = proxyFactory;
        this.jsonSerializer = jsonSerializer;
        this.configCenterClient = configCenterClient;
        this.configurationLoader = configurationLoader;
        this.configCenterListener = configCenterListener;
        this.appName = appName;
        this.preferRuleFilter = preferRuleFilter;
    }

    @Fitable(id = "344e4b1e534a4517abf3d2c4383e134c", generic = GenericInvokeV2.class)
    public StringResponse genericInvokeV2(GenericInvokeContext context) throws Throwable {
        String genericableId = context.getGenericableId();
        Validation.notBlank(genericableId, "No genericableId.");
        try {
            // Configuration is prepared before arguments are built and the call is routed, so a
            // genericable with no local fitables has its configuration requested first.
            this.prepareConfiguration(genericableId);
            log.debug("Method genericInvokeV2 is called. [genericableId={}]", genericableId);

            InvokeContext invokeContext = this.getInvokeContext(context);
            Object[] args = this.getArgs(genericableId, context.getParams());

            Object result = this.invoke(context.getAlias(), context.getWorkerId(), genericableId, invokeContext, args);
            return this.convert2GenericResponse(genericableId, result);
        } catch (MethodInvocationException ex) {
            // Rethrows the innermost non-wrapper cause, so the caller sees the exception raised by
            // the invoked service rather than nested invocation wrappers.
            throw this.handleMethodInvocationException(ex);
        }
    }

    @Fitable(id = "1966bd1a69dc4c8ea350da09f81a4bef", generic = GenericDownload.class)
    public FileDescriptor genericDownload(GenericInvokeContext context) throws Throwable {
        String genericableId = context.getGenericableId();
        Validation.notBlank(genericableId, "No genericableId.");
        try {
            this.prepareConfiguration(genericableId);

            InvokeContext invokeContext = this.getInvokeContext(context);
            Object[] args = this.getArgs(genericableId, context.getParams());

            Object result = this.invoke(context.getAlias(), context.getWorkerId(), genericableId, invokeContext, args);
            // Remote results arrive as JSON strings and are turned into a FileDescriptor here. The
            // type check that follows rejects local results of any other type.
            result = this.deserializeToFileForGenericInvoke(genericableId, result);
            Validation.isTrue(result instanceof FileDescriptor,
                    "Return type of genericable[{0}] is not FileDescriptor, cannot download.",
                    genericableId);
            return ObjectUtils.cast(result);
        } catch (MethodInvocationException ex) {
            throw this.handleMethodInvocationException(ex);
        }
    }

    /**
     * Remote results are assumed already serialized and are cast to String unchanged. Local String
     * results are marked raw so they are not quoted again, while other local objects are
     * JSON-serialized with isRawString false.
     */
    private StringResponse convert2GenericResponse(String genericableId, Object result) {
        if (!this.isGenericableOnLocal(genericableId)) {
            return StringResponse.builder().isRawString(false).data(ObjectUtils.cast(result)).build();
        }

        if (result instanceof String) {
            return StringResponse.builder().isRawString(true).data(ObjectUtils.<String>cast(result)).build();
        } else {
            return StringResponse.builder()
                    .isRawString(false)
                    .data(this.jsonSerializer.serialize(result))
                    .build();
        }
    }

    private Object invoke(String alias, String workerId, String genericableId, InvokeContext invokeContext,
            Object[] args) {
        BrokerClient brokerClient = this.proxyFactory.getBrokerClient();
        RouterV2 router;
        // Local genericables are routed through their interface class, and unknown ones by id
        // only, through the generic-invoke router.
        if (this.isGenericableOnLocal(genericableId)) {
            router = brokerClient.get(this.proxyFactory.getGenericableClass(genericableId));
        } else {
            router = brokerClient.get4GenericInvoke(genericableId);
        }
        // A non-blank alias selects fitables by alias. Otherwise the injected prefer-rule filter
        // decides.
        RouterV2.Filter filter = StringUtils.isNotBlank(alias) ? new AliasFilter(alias) : this.preferRuleFilter;
        return router.route(filter)
                .filter((fitable, localWorkerId, toFilterTargets) -> {
                    // A blank worker id keeps every candidate target. Otherwise only targets whose
                    // worker id matches exactly remain, which may leave none.
                    if (StringUtils.isBlank(workerId)) {
                        return toFilterTargets;
                    }

                    return toFilterTargets.stream()
                            .filter(toFilterTarget -> Objects.equals(toFilterTarget.getWorkerId(), workerId))
                            .collect(Collectors.toList());
                })
                .context(invokeContext)
                .invoke(args);
    }

    private Object deserializeToFileForGenericInvoke(String genericableId, Object result) {
        // Local calls already return typed objects, so no conversion is needed.
        if (this.isGenericableOnLocal(genericableId)) {
            return result;
        }

        if (result instanceof String) {
            return this.jsonSerializer.deserialize(ObjectUtils.<String>cast(result), FileDescriptor.class);
        }
        // A remote download whose result is not a JSON string cannot be turned into a file
        // descriptor.
        throw new FitException("invalid result type in generic download. [genericableId=" + genericableId + "]");
    }

    /**
     * Decides whether typed conversion happens locally: true only when the proxy factory knows
     * this genericable id.
     */
    private boolean isGenericableOnLocal(String genericableId) {
        return this.proxyFactory.contains(genericableId);
    }

    /**
     * 判断本地配置中是否包含对应的genericable id，且其服务实现不为空。
     *
     * @param genericableId 表示泛服务id的 {@link String}。
     * @return 若包含对应id的泛服务且其服务实现不为空返回true，否则返回false。
     */
    private boolean containsGenericable(String genericableId) {
        Optional<GenericableConfiguration> genericable = this.configurationLoader.load().genericable(genericableId);
        return genericable.isPresent() && CollectionUtils.isNotEmpty(genericable.get().fitables());
    }

    /**
     * Subscription and download happen only when no local configuration with fitables exists. With
     * app name "demo", the subscription key is "demo:genericables", and the downloaded properties
     * are handed to the listener's change handler.
     */
    private void prepareConfiguration(String genericableId) {
        // 本地有缓存则不需要订阅了，包括有本地加载的泛服务。
        if (this.containsGenericable(genericableId)) {
            return;
        }
        // 订阅配置中心，并下载泛服务配置
        String configPath = GENERICABLE_RESOURCE_PREFIX + genericableId;
        this.configCenterClient.subscribe(StringUtils.format("{0}:genericables", this.appName), configPath);
        this.configCenterClient.download(configPath, this.configCenterListener::onPropertiesChanged);
    }

    /**
     * The parameter list comes from the first declared method named "process" on the genericable
     * class. A missing method fails the call with IllegalStateException.
     */
    private List<Parameter> getParameters(String genericableId) {
        Class<?> genericableClass = this.proxyFactory.getGenericableClass(genericableId);
        Method processMethod = Arrays.stream(ReflectionUtils.getDeclaredMethods(genericableClass))
                .filter(method -> StringUtils.equals(method.getName(), "process"))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(StringUtils.format(
                        "No 'process' method found. [genericableId={0}]", genericableClass)));
        Parameter[] parameters = processMethod.getParameters();
        return Stream.of(parameters).collect(Collectors.toList());
    }

    /**
     * For A wrapping B wrapping X, where A and B are MethodInvocationExceptions, the loop moves
     * from A to B and returns X. The self-cause check stops the loop on a self-referencing
     * exception.
     */
    private Throwable handleMethodInvocationException(MethodInvocationException methodInvocationException) {
        for (; ; ) {
            Throwable cause = methodInvocationException.getCause();
            if (!(cause instanceof MethodInvocationException) || cause == methodInvocationException) {
                return cause;
            }

            methodInvocationException = ObjectUtils.cast(cause);
        }
    }

    /**
     * For remote genericables the JSON strings are forwarded untouched, and a null list becomes an
     * empty argument array.
     */
    private Object[] getArgs(String genericableId, List<String> params) {
        if (!this.isGenericableOnLocal(genericableId)) {
            return ObjectUtils.nullIf(params, Collections.<String>emptyList()).toArray();
        }

        List<String> actualParams = ObjectUtils.nullIf(params, Collections.emptyList());
        List<Parameter> parameters = this.getParameters(genericableId);
        return this.convertParams(actualParams,
                parameters.stream().map(Parameter::getParameterizedType).collect(Collectors.toList()));
    }

    /**
     * The argument count follows the parameter types, not the supplied strings. With three types
     * and two strings, the third argument is null. With one type and two strings, the second
     * string is ignored.
     */
    private Object[] convertParams(List<String> params, List<Type> parameterTypes) {
        int len = parameterTypes.size();
        Object[] args = new Object[len];
        for (int i = 0; i < len; i++) {
            String paramValue;
            if (params.size() <= i) {
                paramValue = null;
            } else {
                paramValue = params.get(i);
            }
            args[i] = this.convertParam(paramValue, parameterTypes.get(i));
        }
        return args;
    }

    /**
     * A null string yields a null argument without deserializing. Deserialization failures are
     * rethrown as FitException carrying the raw value and the expected type name.
     */
    private Object convertParam(String value, Type type) {
        try {
            return Optional.ofNullable(value).map(value0 -> this.jsonSerializer.deserialize(value0, type)).orElse(null);
        } catch (SerializationException e) {
            throw new FitException(
                    StringUtils.format("Fail to convert param. [param={0}, expectedType={1}]", value, type.getTypeName()),
                    e);
        }
    }

    /**
     * The timeout is copied as given, and a missing retry count becomes 0.
     */
    private InvokeContext getInvokeContext(GenericInvokeContext genericInvokeContext) {
        return InvokeContext.builder()
                .timeout(genericInvokeContext.getTimeout())
                .retry(ObjectUtils.nullIf(genericInvokeContext.getRetry(), 0L).intValue())
                .build();
    }
}
