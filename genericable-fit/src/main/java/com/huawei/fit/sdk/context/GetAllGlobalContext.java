package com.huawei.fit.sdk.context;

import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fitframework.annotation.Genericable;

/**
 * GlobalContext的服务提供接口
 */
@FunctionalInterface
@Genericable(GetAllGlobalContext.GENERIC_ID)
public interface GetAllGlobalContext {
    /**
     * 方法的生成代码
     */
    String GENERIC_ID = "3788e36a1faf4fed8c50410ebc9bffa8";

    /**
     * 获取全局上下文
     *
     * @return 全局上下文
     */
    GlobalContext process();
}
