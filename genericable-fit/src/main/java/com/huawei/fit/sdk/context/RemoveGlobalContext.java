package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 以空间删除全局上下文服务
 *
 */
@Genericable(RemoveGlobalContext.GENERIC_ID)
@FunctionalInterface
public interface RemoveGlobalContext {
    /**
     * 以空间删除全局上下文服务默认泛化性的字符串标识
     */
    String GENERIC_ID = "978284dbbd87450f82f3cc5b4f122c9d";

    /**
     * 删除指定空间的全局上下文
     *
     * @param namespace 空间名称
     * @return 删除是否成功
     */
    Boolean process(String namespace);
}
