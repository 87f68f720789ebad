package com.huawei.fitframework.core.common.util;

import com.huawei.fitframework.core.common.exception.MethodInvocationException;

/**
 * 为异常提供工具方法。
 */
public final class ExceptionUtils {
    private ExceptionUtils() {}

    /**
     * 获取异常的原因描述：异常的消息，没有消息时为异常的类名。
     *
     * @param throwable 表示异常的 {@link Throwable}。
     * @return 表示原因描述的 {@link String}。
     */
    public static String getReason(Throwable throwable) {
        String message = throwable.getMessage();
        return StringUtils.isBlank(message) ? throwable.getClass().getName() : message;
    }

    /**
     * 逐层拆开 {@link MethodInvocationException}，获取被调用方法实际抛出的异常。
     * <p>没有原因或原因为自身时，返回该层的 {@link MethodInvocationException}。</p>
     *
     * @param exception 表示方法调用异常的 {@link MethodInvocationException}。
     * @return 表示实际异常的 {@link Throwable}。
     */
    public static Throwable getActualCause(MethodInvocationException exception) {
        Throwable current = exception;
        while (current instanceof MethodInvocationException && current.getCause() != null
                && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }
}
