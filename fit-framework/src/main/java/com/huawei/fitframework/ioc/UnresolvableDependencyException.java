package com.huawei.fitframework.ioc;

/**
 * 表示依赖项无法解析。
 *
 */
public class UnresolvableDependencyException extends IocException {
    /**
     * 通过错误消息与原因来实例化 {@link UnresolvableDependencyException} 类的对象。
     *
     * @param message 表示错误消息的 {@link String}。
     * @param cause 表示错误原因的 {@link Throwable}。
     */
    public UnresolvableDependencyException(String message, Throwable cause) {
        // Keeps the cause, so the underlying resolution failure stays in the chain.
        super(message, cause);
    }
}
