/*
 * Declares the two hooks that handle a global context's pairs, one before sending and one after
 * receiving.
 */
package com.huawei.fitframework.sdk.context.filter;

import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fitframework.annotation.Genericable;

@Genericable
public interface GlobalContextFilter {
    void beforeSend(GlobalContext globalContext);

    void afterReceive(GlobalContext globalContext);
}
