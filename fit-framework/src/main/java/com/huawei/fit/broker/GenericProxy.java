/*
 * Exposes the generic-invoke fitable, which takes a genericable id and a JSON array of arguments
 * and returns a JSON result. It first rejects a blank id or request with a GenericProxyException
 * carrying the matching error code. It then asks the injected invoker factory for an invoker bound
 * to the proxy factory and id. Alias, worker and timeout come from the options and are applied
 * before the single invoke call.
 */
package com.huawei.fit.broker;

import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV3;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeOptions;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 {@link com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV3 泛服务调用} 接口的代理。
 *
 * @see com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV3
 */
@Slf4j
@FitableSuite
public class GenericProxy {
    /**
     * Passed to every invoker the factory creates, which uses it to reach the broker client.
     */
    private final ProxyFactory proxyFactory;
    /**
     * Chooses which invoker implementation serves each call; a new invoker is requested per call.
     */
    private final GenericableInvoker.Factory invokerFactory;

    /**
     * 创建代理的新实例。
     *
     * @param proxyFactory 表示代理工厂的实例的 {@link ProxyFactory}。
     * @param invokerFactory 表示供调用器工厂的实例的 {@link GenericableInvoker.Factory}。
     */
    public GenericProxy(@Fit ProxyFactory proxyFactory, @Fit GenericableInvoker.Factory invokerFactory) {
        this.proxyFactory = notNull(proxyFactory, "The proxy factory cannot be null.");
        this.invokerFactory = notNull(invokerFactory, "The invoker factory cannot be null.");
    }

    /**
     * 执行泛化调用。
     *
     * @param genericableId 表示泛服务唯一标识的字符串。
     * @param requestJson 表示请求的 JSON 字符串。
     * @param options 表示泛服务调用的可选参数选项的 {@link GenericInvokeOptions}。
     * @return 表示调用结果的字符串。
     */
    @Fitable(id = "24e0f8be6292486d9c0c8d7281127b15",
            generic = GenericInvokeV3.class)
    public String genericInvokeV3(String genericableId, String requestJson, GenericInvokeOptions options) {
        // The id is checked before the request, so if both are blank the error is
        // GENERICABLE_ID_REQUIRED.
        require(genericableId, Validation::notBlank, GenericProxyErrors.GENERICABLE_ID_REQUIRED);
        require(requestJson, Validation::notBlank, GenericProxyErrors.REQUEST_JSON_REQUIRED);
        // setAlias and setWorker return the same invoker, so the chain configures one instance;
        // the timeout travels separately inside the InvokeContext handed to invoke.
        return this.invokerFactory.create(this.proxyFactory, genericableId)
                .setAlias(options.getAlias())
                .setWorker(options.getWorkerId())
                .invoke(requestJson, InvokeContext.builder().timeout(options.getTimeout()).build());
    }

    /**
     * Adapts a Validation check that takes a value and an exception supplier to an int error code;
     * the exception's message comes from GenericProxyErrors.getMessage.
     */
    private static <T> void require(T value, BiFunction<T, Supplier<? extends FitException>, T> validator, int error) {
        // The lambda builds the exception only if the validator calls the supplier.
        validator.apply(value, () -> new GenericProxyException(error));
    }
}
