package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.NoAvailableFormatException;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 为具体实现类提供远程代理。
 */
@Slf4j
public class ConcreteRemoteProxy extends AbstractRemoteProxy {
    /**
     * 通过代理工厂、泛服务类型、伪实现标识和请求的目标、上下文数据来初始化 {@link ConcreteRemoteProxy} 类的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableClass 表示待执行的泛服务所在接口的类型的 {@link Class}{@code <?>}。
     * @param fitableId 表示待执行的伪实现的标识的 {@link String}。
     * @param target 表示请求的目标的 {@link Target}。
     * @param invokeContext 表示调用上下文数据的 {@link InvokeContext}。
     */
    public ConcreteRemoteProxy(ProxyFactory factory, Class<?> genericableClass, String fitableId, Target target,
            InvokeContext invokeContext) {
        // The superclass constructor calls computeAvailableFormats, so that method runs before
        // this constructor body.
        super(factory, genericableClass, fitableId, target, invokeContext);
    }

    /**
     * 计算可用的序列化格式。
     *
     * <p>计算客户端和服务端双方所支持的序列化格式的交集。</p>
     *
     * @param target 表示待调用目标的 {@link Target}。
     * @return 表示可用序列化格式集合的 {@link Set}{@code <}{@link Integer}{@code >}。
     * @throws NoAvailableFormatException 计算结果为空时抛出该异常。
     */
    @Override
    protected Set<Integer> computeAvailableFormats(Target target) {
        List<Integer> requiredFormats = target.getFormats();
        Set<Integer> supportedFormats = this.getSupportedFormats();

        // Intersection of the formats the target accepts and those supported locally for this
        // genericable.
        Set<Integer> availableFormats = CollectionUtils.intersect(requiredFormats, supportedFormats);
        // Removes null so that a null entry can never be chosen as the format.
        availableFormats.remove(null);
        // Throwing here guarantees that chooseFormat always receives a non-empty set.
        if (availableFormats.isEmpty()) {
            throw new NoAvailableFormatException(this.getGenericableId(),
                    this.getFitableId(),
                    StringUtils.format(
                            "No available format. [endpoint={0}:{1}, genericableId={2}, "
                                    + "fitableId={3}, requiredFormats={4}, supportedFormats={5}]",
                            target.getHost(),
                            target.getEndpoints(),
                            this.getGenericableId(),
                            this.getFitableId(),
                            CollectionUtils.toString(target.getFormats()),
                            CollectionUtils.toString(supportedFormats)));
        }
        return availableFormats;
    }

    /**
     * 将请求参数序列化成字节流。
     *
     * @param args 表示待序列化的请求参数的实例的 {@link Object}{@code []}。
     * @return 表示序列化之后的数据的字节流的 {@code byte[]}。
     */
    @Override
    protected byte[] serializeRequest(Object[] args) {
        // Parameterized types keep type arguments, for example List<String> rather than List, so
        // the serializer can build element types.
        Type[] parameters = this.getParameters()
                .stream()
                .map(Parameter::getParameterizedType)
                .toArray(Type[]::new);
        return this.getMessageSerializer().serializeRequest(parameters, args);
    }

    /**
     * 将远程调用的响应数据反序化成对象。
     *
     * @param data 表示远程调用的响应数据的字节流的 {@code byte[]}。
     * @param <T> 表示反序列化之后对象类型的 {@link T}。
     * @return 表示反序列化之后的数据 {@link T}。
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T deserializeResponse(byte[] data) {
        // An unchecked cast. A mismatch with the caller's expected type shows up as a
        // ClassCastException where the caller uses the result.
        return (T) this.getMessageSerializer().deserializeResponse(this.getReturnType(), data);
    }

    /**
     * 获取该代理实例是否为泛型代理实例。
     *
     * @return 表示该代理实例是否为泛型代理实例的 {@code boolean} 值。
     * 若是泛型实例，返回 {@code true}；否则，返回 {@code false}。
     */
    @Override
    public boolean isGenericProxy() {
        return false;
    }
}
