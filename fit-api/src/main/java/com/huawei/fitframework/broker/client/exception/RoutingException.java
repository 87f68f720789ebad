package com.huawei.fitframework.broker.client.exception;

import com.huawei.fitframework.exception.FitException;

/**
 * 表示路由失败的异常。
 */
public class RoutingException extends FitException {
    /**
     * 使用泛服务标识和异常消息初始化 {@link RoutingException}。
     *
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     * @param message 表示异常消息的 {@link String}。
     */
    public RoutingException(String genericableId, String message) {
        super(genericableId, "", message);
    }
}
