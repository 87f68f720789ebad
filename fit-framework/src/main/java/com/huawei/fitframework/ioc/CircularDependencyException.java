package com.huawei.fitframework.ioc;

/**
 * 该异常用于在发生组件循环依赖时抛出。
 *
 */
public class CircularDependencyException extends IocException {
    /**
     * 使用异常消息来实例化 {@link CircularDependencyException} 类的新实例。
     *
     * @param message 表示异常消息的 {@link String}。
     */
    public CircularDependencyException(String message) {
        // The message is passed through unchanged and no cause is attached.
        super(message);
    }
}
