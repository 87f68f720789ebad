package com.huawei.fit.hakuna.system.context.worldwide;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 功能描述：存储服务的路由发布到上下文中。<br>
 * 使用了Genericable注解，GENERIC_ID为该接口的泛服务标识。
 */
@Genericable(PutRouteContext.GENERIC_ID)
@FunctionalInterface
public interface PutRouteContext {
    String GENERIC_ID = "23e5a8c3e98d4639913799cde09f34ab";

    /**
     * 将路由信息发布到上下文中。
     *
     * @param microServiceName 微服务的名称
     * @param workAreaName 工作区的名称
     * @return 处理结果
     */
    Boolean process(String microServiceName, String workAreaName);
}
