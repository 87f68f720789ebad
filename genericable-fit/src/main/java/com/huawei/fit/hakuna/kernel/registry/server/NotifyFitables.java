package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 表示通知 Fitable 可用列表的泛服务接口。
 */
@Genericable(NotifyFitables.GENERIC_ID)
@FunctionalInterface
public interface NotifyFitables {
    /**
     * 泛服务的唯一标识。
     */
    String GENERIC_ID = "b69df5e8cbcd4166aa5029602e7a58cf";

    /**
     * 处理 Fitable 可用列表的通知。
     *
     * @param instances 表示通知的实例的 {@link FitableInstance} 的列表。
     */
    void process(List<FitableInstance> instances);
}
