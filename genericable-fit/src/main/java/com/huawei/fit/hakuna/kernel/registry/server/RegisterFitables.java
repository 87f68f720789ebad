package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.Application;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 微型注册中心的注册接口
 */
@FunctionalInterface
@Genericable(RegisterFitables.GENERIC_ID)
public interface RegisterFitables {
    /**
     * 泛服务唯一值
     */
    String GENERIC_ID = "85bdce64cf724589b87cb6b6a950999d";

    /**
     * 处理 fitables 注册数据
     *
     * @param fitables 提供服务的 fitables
     * @param worker 注册端 worker
     * @param app 注册的应用
     */
    void process(List<FitableMeta> fitables, Worker worker, Application app);
}
