/*
 * Declares a one-method functional interface, registered as a generic service under the identifier
 * that GENERIC_ID repeats, which maps web exception details to a web response.
 */
package com.huawei.fit.hakuna.system.exception;

import com.huawei.fit.hakuna.system.exception.entity.WebExceptionInfo;
import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 处理Web异常的泛服务。
 */
@Genericable("685271b69c81495883f1ca30b1edc1e1")
@FunctionalInterface
public interface HandleWebException {
    /**
     * 泛服务的唯一标识。
     */
    String GENERIC_ID = "685271b69c81495883f1ca30b1edc1e1";

    /**
     * Implementations receive the exception details and return the response to send.
     */
    WebResponse process(WebExceptionInfo webExceptionInfo);
}
