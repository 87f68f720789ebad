package com.huawei.fitframework.debug.service;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 描述：泛化调用服务.
 */
@Genericable
public interface ProxyService {
    /**
     * 根据输入的泛化模糊输入，返回能够满足的泛化代理类.
     *
     * @param fuzzyGeneric 模糊泛化调用名称.
     * @return 表示泛化代理类.
     */
    Object requireByFuzzyInput(String fuzzyGeneric);

    /**
     * 根据输入的泛化模糊输入和别名，返回能够满足的泛化代理类.
     *
     * @param fuzzyGeneric 模糊泛化调用名称.
     * @param alias 调用的别名.
     * @return 表示泛化代理类.
     */
    Object requireByFuzzyInput(String fuzzyGeneric, String alias);
}
