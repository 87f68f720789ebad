package com.huawei.fit.it.generic;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示泛化调用集成测试中问候的泛服务，随共享目录中的测试泛服务包加载。
 */
@Genericable("6a0f4c1e2b3d4e5f8091a2b3c4d5e6f7")
public interface Greet {
    /**
     * 问候。
     *
     * @param name 表示被问候者的 {@link String}。
     * @return 表示问候语的 {@link String}。
     */
    String process(String name);
}
