package com.huawei.fit.it.generic;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示泛化调用集成测试中告别的泛服务，只随另一个运行时的测试插件加载，调用方的运行时没有它的接口。
 */
@Genericable("8c2f6e3a4d5b4c7d9e0f1a2b3c4d5e6f")
public interface Farewell {
    /**
     * 告别。
     *
     * @param name 表示被告别者的 {@link String}。
     * @return 表示告别语的 {@link String}。
     */
    String process(String name);
}
