/*
 * Serves genericables whose interface class the proxy factory knows. The class is looked up once
 * when the invoker is built, and the broker client uses it to get a router. The parameter types of
 * the class's "process" method turn each element of the JSON array into a typed argument. The
 * result object is written back to JSON with Jackson. The base class calls these hooks during
 * invoke: it gets the router, applies filters and context, parses the arguments, invokes, then
 * emits the response.
 */
package com.huawei.fit.broker.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fit.broker.GenericProxyErrors;
import com.huawei.fit.broker.GenericProxyException;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * 为泛服务调用器提供已注册的 Genericable 实现。
 *
 * @see AbstractGenericableInvoker
 */
@Slf4j
public class DefaultGenericableInvoker extends AbstractGenericableInvoker {
    /**
     * May be null when the factory has no class for the id; only parseArguments checks this,
     * throwing IllegalStateException.
     */
    private final Class<?> genericableClass;

    /**
     * 创建 {@link DefaultGenericableInvoker} 的新实例。
     *
     * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     */
    public DefaultGenericableInvoker(ProxyFactory proxyFactory, String genericableId) {
        super(proxyFactory, genericableId);
        this.genericableClass = this.getProxyFactory().getGenericableClass(genericableId);
    }

    @Override
    protected RouterV2 getRouter() {
        return this.getProxyFactory().getBrokerClient().get(this.genericableClass);
    }

    @Override
    protected Object[] parseArguments(ObjectMapper mapper, JsonNode requestJson) {
        // Takes any declared method named "process"; if there are overloads, findAny does not
        // define which one is used. A missing class or method fails with IllegalStateException
        // naming the id.
        List<Parameter> parameters = Optional.ofNullable(this.genericableClass)
                .map(ReflectionUtils::getDeclaredMethods)
                .map(Stream::of)
                .orElseThrow(() -> new IllegalStateException(StringUtils.format(
                        "Genericable class not found. [genericableId={0}]",
                        this.getGenericableId())))
                .filter(method -> StringUtils.equals(method.getName(), "process"))
                .map(Method::getParameters)
                .map(Arrays::asList)
                .findAny()
                .orElseThrow(() -> new IllegalStateException(StringUtils.format("No 'process' method found. "
                        + "[genericableId={0}]", this.getGenericableId())));
        // The argument count follows the method, not the JSON. For process(String, Foo), ["a"]
        // gives ["a", null] and ["a", {}, 3] drops the 3.
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            if (i < requestJson.size()) {
                JsonNode arg = requestJson.get(i);
                // Using the parameterized type keeps generic detail, so a List<Foo> parameter gets
                // Foo elements rather than plain maps.
                args[i] = mapper.convertValue(arg, mapper.constructType(parameters.get(i).getParameterizedType()));
            }
        }
        return args;
    }

    @Override
    protected String emitResponse(Object response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // A null response is written as the JSON text "null".
            return mapper.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            log.error("Failed to emit JSON string by response.");
            // Serialization failures surface as SERIALIZE_RESPONSE_ERROR; the cause is only
            // logged, not attached.
            throw new GenericProxyException(GenericProxyErrors.SERIALIZE_RESPONSE_ERROR);
        }
    }
}
