package com.huawei.fit.hakuna.kernel.loadbalance;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 负载均衡（V2）
 */
@Genericable(LoadBalanceV2.GENERIC_ID)
@FunctionalInterface
public interface LoadBalanceV2 {
    /**
     * 表示当前服务的一致性标识。
     */
    String GENERIC_ID = "ccd9339353aa4802a8f9ae59e1a6ced6";

    /**
     * 处理请求。
     *
     * @param from 表示请求发起方的应用实例信息的 {@link ApplicationInstance}。
     * @param to 表示请求目标方的信息的 {@link Fitable}。
     * @param instances 表示多个实例的应用实例 {@link List}{@code <}{@link ApplicationInstance}{@code >}。
     * @return 表示应用的实例信息的 {@link ApplicationInstance}。
     */
    ApplicationInstance process(Fitable to, ApplicationInstance from, List<ApplicationInstance> instances);
}
