package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.util.StringUtils;

/**
 * 该异常表示组件创建失败。
 *
 */
public class ComponentCreationException extends IocException {
    /**
     * 使用异常消息和导致该异常的原因来实例化 {@link ComponentCreationException} 类的新实例。
     *
     * @param componentName 表示组件名字的 {@link String}。
     * @param cause 表示异常原因的 {@link Throwable}。
     */
    public ComponentCreationException(String componentName, Throwable cause) {
        // Only the component name goes into the message. The underlying failure is kept as the
        // cause.
        super(StringUtils.format("Fail to create component. [name={0}]", componentName), cause);
    }

    /**
     * 使用异常消息和导致该异常的原因来实例化 {@link ComponentCreationException} 类的新实例。
     *
     * @param componentClass 表示组件类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param cause 表示异常原因的 {@link Throwable}。
     */
    public ComponentCreationException(Class<?> componentClass, Throwable cause) {
        // componentClass must not be null, because getName is called while the message is built,
        // before the super constructor runs.
        super(StringUtils.format("Fail to create component. [class={0}]", componentClass.getName()), cause);
    }
}
