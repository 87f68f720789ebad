package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * ### 反注册目标 fitable，规约 c02af9dafb5b4a609f8c586a8e884710。
 */
@Genericable(UnregisterFitables.GENERIC_ID)
@FunctionalInterface
public interface UnregisterFitables {
    /**
     * 表示该规约的唯一标识。
     */
    String GENERIC_ID = "c02af9dafb5b4a609f8c586a8e884710";

    /**
     * 反注册目标 fitable。
     *
     * @param fitables 表示反注册 fitables 的列表的 {@link List}{@code <}{@link Fitable}{@code >}。
     * @param fitableId 表示反注册 fitable 的标识的 {@link String}。
     */
    void process(List<Fitable> fitables, String fitableId);
}
