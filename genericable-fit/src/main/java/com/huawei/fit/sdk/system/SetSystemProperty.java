package com.huawei.fit.sdk.system;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 设置系统属性函数式接口
 */
@Genericable(SetSystemProperty.GENERIC_ID)
@FunctionalInterface
public interface SetSystemProperty {
    String GENERIC_ID = "d3af91c10c334f26aaae9c619ce67453";

    /**
     * 设置系统属性接口
     *
     * @param key        系统属性key
     * @param value      系统属性
     * @param persistent 系统属性是否需要持久化
     * @return true表示设置成功, false表示设置失败
     */
    Boolean process(String key, String value, Boolean persistent);
}
