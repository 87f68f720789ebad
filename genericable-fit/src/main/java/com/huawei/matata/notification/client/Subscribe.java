/*
 * Declares a single-method callback interface for handling a subscription, identified by topic,
 * group and target.
 */
package com.huawei.matata.notification.client;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 订阅处理接口。
 */
@Genericable("7a896417dc764a7fbb0381bcf128e9ec")
@FunctionalInterface
public interface Subscribe {
    /**
     * Matches the annotation's identifier, so code can refer to it as a constant.
     */
    String GENERIC_ID = "7a896417dc764a7fbb0381bcf128e9ec";

    void process(String topic, String group, String target);
}
