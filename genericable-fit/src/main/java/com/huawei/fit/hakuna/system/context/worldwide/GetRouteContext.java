/*
 * One-method contract, registered through @Genericable under GENERIC_ID, that maps an input string
 * to a context string.
 */
package com.huawei.fit.hakuna.system.context.worldwide;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 根据输入内容取出上下文内容
 *
 */
@Genericable(GetRouteContext.GENERIC_ID)
@FunctionalInterface
public interface GetRouteContext {
    String GENERIC_ID = "93498bbcea8249eeb63d63dcc627dd40";

    /**
     * 获取该路由请求下的上下文内容
     *
     * @param inputStr 输入内容
     * @return 上下文内容
     */
    String process(String inputStr);
}
