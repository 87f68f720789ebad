package com.huawei.fit.hakuna.system.context.worldwide;

import com.huawei.fitframework.annotation.Genericable;

@Genericable(RemoveRouteContext.GENERIC_ID)
@FunctionalInterface
public interface RemoveRouteContext {

    String GENERIC_ID = "f45b500b4a8041dc99932746990067ae";

    /**
     * 根据 routId 移除路由上下文。
     *
     * @param routId 路由 ID
     * @return 处理结果
     */
    Boolean process(String routId);

}
