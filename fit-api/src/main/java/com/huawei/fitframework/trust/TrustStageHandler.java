package com.huawei.fitframework.trust;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示运行阶段处理器。
 */
@Genericable
public interface TrustStageHandler {
    /**
     * 设置运行阶段。
     *
     * @param stage 表示执行阶段的 {@link TrustStage}。
     */
    void set(TrustStage stage);

    /**
     * 获取运行阶段。
     *
     * @return 表示执行阶段的 {@link TrustStage}。
     */
    TrustStage get();
}
