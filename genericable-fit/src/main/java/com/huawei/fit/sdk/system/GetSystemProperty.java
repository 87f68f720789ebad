/*
 * Declares a one-method functional interface, tagged by the Genericable annotation with
 * GENERIC_ID, that returns the value for a system property name.
 */
package com.huawei.fit.sdk.system;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 查询系统属性的接口
 *
 */
@Genericable(GetSystemProperty.GENERIC_ID)
@FunctionalInterface
public interface GetSystemProperty {
    /**
     * The Genericable annotation on this interface reads this constant, so both share one
     * identifier.
     */
    String GENERIC_ID = "3212c92035dc402fa6e758225546ed6f";

    /**
     * 处理属性查询
     *
     * @param systemProperty 属性名
     * @return 属性值
     */
    String process(String systemProperty);
}
