package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.util.StringUtils;

import java.lang.reflect.Type;

/**
 * 该异常表示所需的组件不存在。
 *
 */
public class NoSuchComponentException extends IocException {
    /**
     * 使用异常消息来实例化 {@link NoSuchComponentException} 类的新实例。
     *
     * @param componentName 表示组件名字的 {@link String}。
     */
    public NoSuchComponentException(String componentName) {
        // Name-based lookups report the name in the message.
        super(StringUtils.format("Component required but not found. [name={0}]", componentName));
    }

    /**
     * 使用异常消息来实例化 {@link NoSuchComponentException} 类的新实例。
     *
     * @param componentType 表示组件类型的 {@link Type}。
     */
    public NoSuchComponentException(Type componentType) {
        // getTypeName keeps generic arguments in the message. componentType must not be null.
        super(StringUtils.format("Component required but not found. [class={0}]", componentType.getTypeName()));
    }
}
