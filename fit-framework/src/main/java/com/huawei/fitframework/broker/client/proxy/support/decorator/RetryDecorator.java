/*
 * Wraps a delegate proxy so that a call failing with a RetryableException, thrown directly or as
 * the actual cause of a MethodInvocationException, is repeated up to the retry count from the
 * invoke context. execute makes the first attempt and hands any retryable failure to doRetry,
 * which marks the trust stage as RETRY before looping. Every other exception passes through
 * unchanged.
 */
package com.huawei.fitframework.broker.client.proxy.support.decorator;

import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.RetryableException;
import com.huawei.fitframework.exception.SystemError;
import com.huawei.fitframework.trust.TrustStage;
import com.huawei.fitframework.trust.TrustStageHandler;

/**
 * 代表服务代理的重试装饰器。
 *
 */
public class RetryDecorator extends ProxyDecorator {
    /**
     * 使用委托的服务代理来初始化 {@link RetryDecorator}。
     *
     * @param proxy 表示委托的服务代理的 {@link Proxy}。
     */
    public RetryDecorator(Proxy proxy) {
        super(proxy);
    }

    @Override
    public <T> T execute(Object... args) {
        try {
            return super.execute(args);
        } catch (RetryableException e) {
            return doRetry(e, args);
        } catch (MethodInvocationException e) {
            Throwable cause = ExceptionUtils.getActualCause(e);
            if (cause instanceof RetryableException) {
                return doRetry((RetryableException) cause, args);
            } else {
                throw e;
            }
        }
    }

    /**
     * With retry 2 and every attempt failing retryably, two more calls run and the last retryable
     * exception is rethrown. With retry 0, the first failure is rethrown without another call. A
     * non-retryable MethodInvocationException inside the loop escapes at once.
     */
    private <T> T doRetry(RetryableException retryableException, Object... args) {
        // 当重试次数大于 0 时才进行重试。
        int retry = this.getInvokeContext().retry();
        // A negative retry count is a configuration error, raised as FitException before any
        // repeat attempt.
        Validation.greaterThanOrEquals(retry,
                0,
                () -> new FitException(SystemError.USER_ERROR.getCode(), "retry must not less than 0"));
        if (retry <= 0) {
            throw retryableException;
        }
        Throwable actualException = retryableException;
        TrustStageHandler trustStageHandler = this.getFactory()
                .getCachedBrokerClient()
                .getProxy(TrustStageHandler.class);
        // The stage is set once, before the loop, so every repeated attempt runs under RETRY
        // unless the delegate changes it.
        if (trustStageHandler != null) {
            trustStageHandler.set(TrustStage.RETRY);
        }
        while (retry > 0) {
            try {
                return super.execute(args);
            } catch (RetryableException e) {
                retry--;
                actualException = e;
            } catch (MethodInvocationException e) {
                Throwable cause = ExceptionUtils.getActualCause(e);
                if (cause instanceof RetryableException) {
                    retry--;
                    actualException = cause;
                } else {
                    throw e;
                }
            }
        }
        // actualException only ever holds a RetryableException, so this cast holds.
        throw (RuntimeException) actualException;
    }

    /**
     * 使用传递的代理 {@code proxy} 来装饰。
     *
     * @param proxy 表示服务代理的 {@link Proxy}。
     * @return 表示重试代理的 {@link Proxy}。
     * @throws IllegalArgumentException {@code proxy} 为 {@code null}。
     */
    public static Proxy decorate(Proxy proxy) {
        Validation.notNull(proxy, "No proxy in RetryDecorator.");
        return new RetryDecorator(proxy);
    }
}
