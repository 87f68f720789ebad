package com.huawei.fitframework.exception;

/**
 * 表示泛服务的代理类不存在的异常类。
 *
 */
public class NoGenericableClassException extends FitException {
    /**
     * 使用泛服务标识和指定的错误信息初始化 {@link NoGenericableClassException} 的新实例。
     *
     * @param genericableId 表示异常所属的泛服务的标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public NoGenericableClassException(String genericableId, String detailMessage) {
        // The fitable identifier is always the empty string, as callers supply only the
        // genericable identifier.
        super(genericableId, "", detailMessage);
    }
}
