package com.huawei.fitframework.core.common.exception;

/**
 * 表示方法调用过程中被调用方法抛出的异常。
 * <p>被调用方法抛出的原始异常可以通过 {@link #getCause()} 获取。</p>
 */
public class MethodInvocationException extends RuntimeException {
    /**
     * 使用被调用方法抛出的异常初始化 {@link MethodInvocationException} 类的新实例。
     *
     * @param cause 表示被调用方法抛出的异常的 {@link Throwable}。
     */
    public MethodInvocationException(Throwable cause) {
        super(cause);
    }
}
