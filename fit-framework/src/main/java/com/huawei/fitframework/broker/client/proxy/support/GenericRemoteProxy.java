package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.NoAvailableFormatException;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 为泛化调用提供远程代理，调用时不需要泛服务接口。
 * <p>每个参数都是一段 JSON 文本，调用结果也以 JSON 文本返回，因此只使用 JSON 格式。</p>
 */
public class GenericRemoteProxy extends AbstractRemoteProxy {
    /**
     * JSON 格式的编号，与 JSON 消息序列化器的别名 {@code serializer:1} 对应。
     */
    private static final int JSON_FORMAT = 1;

    /**
     * 通过代理工厂、泛服务标识、服务实现标识和请求的目标、上下文数据来初始化 {@link GenericRemoteProxy} 类的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示待执行的泛服务的标识的 {@link String}。
     * @param fitableId 表示待执行的服务实现的标识的 {@link String}。
     * @param target 表示请求的目标的 {@link Target}。
     * @param invokeContext 表示调用上下文数据的 {@link InvokeContext}。
     */
    public GenericRemoteProxy(ProxyFactory factory, String genericableId, String fitableId, Target target,
            InvokeContext invokeContext) {
        super(factory, genericableId, fitableId, target, invokeContext);
    }

    /**
     * 计算可用的序列化格式：服务端和客户端都支持 JSON 格式时，只有 JSON 格式可用。
     *
     * @param target 表示待调用目标的 {@link Target}。
     * @return 表示可用序列化格式集合的 {@link Set}{@code <}{@link Integer}{@code >}。
     * @throws NoAvailableFormatException 服务端或客户端不支持 JSON 格式时。
     */
    @Override
    protected Set<Integer> computeAvailableFormats(Target target) {
        Set<Integer> availableFormats = CollectionUtils.intersect(target.getFormats(), this.getSupportedFormats());
        availableFormats.retainAll(Collections.singleton(JSON_FORMAT));
        if (availableFormats.isEmpty()) {
            throw new NoAvailableFormatException(this.getGenericableId(),
                    this.getFitableId(),
                    StringUtils.format("No available format for generic invoke. [endpoint={0}:{1}, genericableId={2}, "
                                    + "fitableId={3}, requiredFormats={4}]",
                            target.getHost(),
                            target.getEndpoints(),
                            this.getGenericableId(),
                            this.getFitableId(),
                            CollectionUtils.toString(target.getFormats())));
        }
        return availableFormats;
    }

    /**
     * 将各参数的 JSON 文本拼为一个 JSON 数组，{@code null} 参数写为 JSON 的 {@code null}。
     *
     * @param args 表示各参数 JSON 文本的 {@link Object}{@code []}。
     * @return 表示 JSON 数组的 UTF-8 字节流的 {@code byte[]}。
     */
    @Override
    protected byte[] serializeRequest(Object[] args) {
        String json = Arrays.stream(args)
                .map(ObjectUtils::<String>cast)
                .collect(Collectors.joining(",", "[", "]"));
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 将响应数据作为 JSON 文本返回。
     *
     * @param data 表示远程调用的响应数据的字节流的 {@code byte[]}。
     * @param <T> 表示返回类型，即 {@link String}。
     * @return 表示响应的 JSON 文本的 {@link T}。
     */
    @Override
    protected <T> T deserializeResponse(byte[] data) {
        return ObjectUtils.cast(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public boolean isGenericProxy() {
        return true;
    }
}
