package com.huawei.fit.hakuna.system.context.worldwide;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

/**
 * The {@link Genericable} interface, which specifies the generic id, of getting all route info.
 */
@Genericable(GetAllRouteContext.GENERIC_ID)
@FunctionalInterface
public interface GetAllRouteContext {
    /**
     * The {@link String} stands for specified id.
     */
    String GENERIC_ID = "fd3244e74b044cf0af5a43c045601160";

    /**
     * obtain all route info in the system
     *
     * @return All route info in the system
     */
    Map<String, String> process();
}
