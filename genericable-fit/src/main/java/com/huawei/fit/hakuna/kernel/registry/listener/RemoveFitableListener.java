package com.huawei.fit.hakuna.kernel.registry.listener;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 表示删除 Fitable 的监听器。
 */
@Genericable(RemoveFitableListener.GENERIC_ID)
@FunctionalInterface
public interface RemoveFitableListener {
    /**
     * 泛服务唯一标识。
     */
    String GENERIC_ID = "a6f089311b7e48308447fed4006de720";

    /**
     * 处理特定通知。
     *
     * @param fitables 表示待通知的服务实现的 {@link List}{@code <}{@link Fitable}{@code >}。
     */
    void process(List<Fitable> fitables);
}
