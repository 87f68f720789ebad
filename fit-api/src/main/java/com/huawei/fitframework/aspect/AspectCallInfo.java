/*
 * Holds the context of a user method call that AspectHandler before and after steps read:
 * arguments, class, target and bundle. The all-args constructor is package-private, so outside
 * code builds instances through the Lombok builder.
 */
package com.huawei.fitframework.aspect;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.filter.Target;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 为 {@link AspectHandler} 的前置后置方法提供用户方法的调用上下文信息。
 *
 */
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class AspectCallInfo {
    private Object[] args;

    private Class<?> clazz;

    private Target target;

    /**
     * Both call-type fields are either LOCAL or REMOTE.
     */
    private ProxyCallType invokerType;

    private ProxyCallType handlerType;

    private BundleIdentity targetBundle;
}
