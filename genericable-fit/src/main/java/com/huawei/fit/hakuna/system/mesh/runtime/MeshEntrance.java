package com.huawei.fit.hakuna.system.mesh.runtime;

import com.huawei.fit.hakuna.system.mesh.runtime.entity.MeshContext;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示微格的入口接口。
 */
@Genericable(MeshEntrance.GENERIC_ID)
@FunctionalInterface
public interface MeshEntrance {
    /**
     * 服务ID。
     */
    String GENERIC_ID = "dfe84c26f39e47a184037cd87861c0c9";

    /**
     * 处理微格逻辑。
     *
     * @param mesh 表示微格 id 的 {@link String}。
     * @param data 表示微格数据的 {@link String}。
     * @param context   表示微格上下文的 {@link MeshContext}。
     */
    void process(String mesh, String data, MeshContext context);
}
