package com.huawei.fit.hakuna.kernel.registry.listener;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * Genericable定义。
 */
@Genericable(AddFitableListener.GENERIC_ID)
@FunctionalInterface
public interface AddFitableListener {
    /**
     * Genericable id.
     */
    String GENERIC_ID = "2ad2cb39e0414774a949f3ddd362604e";

    /**
     * 处理新增的服务实现。
     *
     * @param fitableInfo 新增的服务实现列表
     */
    void process(List<Fitable> fitableInfo);

}
