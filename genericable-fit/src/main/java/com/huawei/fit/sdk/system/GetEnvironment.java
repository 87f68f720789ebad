/*
 * Declares a one-method genericable interface that returns the environment as a string.
 */
package com.huawei.fit.sdk.system;

import com.huawei.fitframework.annotation.Genericable;

@FunctionalInterface
@Genericable("e450e17f9b3b4383a79d5ba0a5b0d4ab")
public interface GetEnvironment {
    /**
     * Holds the same id as the annotation above, so change both together.
     */
    String GENERIC_ID = "e450e17f9b3b4383a79d5ba0a5b0d4ab";

    /**
     * 获取环境变量。
     *
     * @return 表示环境变量的 {@link String}。
     */
    String process();
}
