package com.huawei.fitframework.broker.client.proxy.support.decorator;

import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.core.common.util.Validation;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示服务端收到的网格请求的装饰器，记录请求的来源进程和本地主机。
 */
@Slf4j
public class MeshInDecorator extends ProxyDecorator {
    private final String sourceWorkerId;
    private final String workerHost;

    /**
     * 使用委托的服务代理、来源进程标识和本地主机初始化 {@link MeshInDecorator}。
     *
     * @param proxy 表示委托的服务代理的 {@link Proxy}。
     * @param sourceWorkerId 表示请求来源进程标识的 {@link String}。
     * @param workerHost 表示本地主机的 {@link String}。
     */
    public MeshInDecorator(Proxy proxy, String sourceWorkerId, String workerHost) {
        super(proxy);
        this.sourceWorkerId = sourceWorkerId;
        this.workerHost = workerHost;
    }

    @Override
    public <T> T execute(Object... args) {
        log.debug("Mesh request received. [genericableId={}, fitableId={}, sourceWorkerId={}, workerHost={}]",
                this.getGenericableId(),
                this.getFitableId(),
                this.sourceWorkerId,
                this.workerHost);
        return super.execute(args);
    }

    /**
     * 使用网格装饰器装饰指定的代理。忽略网格的代理不被装饰。
     *
     * @param proxy 表示服务代理的 {@link Proxy}。
     * @param sourceWorkerId 表示请求来源进程标识的 {@link String}。
     * @param workerHost 表示本地主机的 {@link String}。
     * @return 表示装饰后的代理的 {@link Proxy}。
     * @throws IllegalArgumentException {@code proxy} 为 {@code null}。
     */
    public static Proxy decorate(Proxy proxy, String sourceWorkerId, String workerHost) {
        Validation.notNull(proxy, "The proxy to decorate with mesh decorator cannot be null.");
        if (proxy.isMeshIgnored()) {
            return proxy;
        }
        return new MeshInDecorator(proxy, sourceWorkerId, workerHost);
    }
}
