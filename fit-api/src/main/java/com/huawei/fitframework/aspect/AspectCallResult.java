/*
 * Carries the user method's outcome to AspectHandler. A new instance starts with a null result,
 * status OK and succeeded true, until the setters change them.
 */
package com.huawei.fitframework.aspect;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 为 {@link AspectHandler} 的前置方法提供用户方法的结果。
 *
 */
@Setter
@Getter
@NoArgsConstructor
public class AspectCallResult {
    public static final String STATUS_OK = "OK";

    public static final String STATUS_EXCEPTION = "EXCEPTION";

    private Object result;

    private String status = STATUS_OK;

    /**
     * Kept apart from status, so the two are updated independently.
     */
    private boolean succeeded = true;
}
