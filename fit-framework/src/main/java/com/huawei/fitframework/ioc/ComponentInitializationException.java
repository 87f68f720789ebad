package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.lang.reflect.Method;

/**
 * 表示组件实例初始化异常。
 *
 */
public class ComponentInitializationException extends IocException {
    /**
     * 使用初始化方法和引发的异常实例化 {@link ComponentInitializationException} 类的新实例。
     *
     * @param initializeMethod 表示初始化方法 {@link Method}。
     * @param cause 表示引发异常的 {@link Throwable}。
     */
    public ComponentInitializationException(Method initializeMethod, Throwable cause) {
        // The message names the failing method's signature, and the original failure stays
        // available as the cause.
        super(StringUtils.format("Fail to initialize component. [method={0}]",
                ReflectionUtils.toString(initializeMethod)),
                cause);
    }
}
