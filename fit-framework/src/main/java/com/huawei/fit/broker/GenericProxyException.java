package com.huawei.fit.broker;

import com.huawei.fitframework.exception.FitException;

/**
 * 表示泛服务调用的代理运行时异常。
 */
public class GenericProxyException extends FitException {
    /**
     * 创建 {@link GenericProxyException} 的新实例。
     *
     * @param errorCode 表示异常错误码的 32 位整型数值。
     */
    public GenericProxyException(int errorCode) {
        // Callers pass only the code. For example, 0x7f020103 yields "Unknown error occurs.
        // [code=7f020103]".
        super(errorCode, GenericProxyErrors.getMessage(errorCode));
    }
}
