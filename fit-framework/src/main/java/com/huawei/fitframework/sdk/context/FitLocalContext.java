/*
 * Gives each thread its own string map for local context, with get, put and remove offered as
 * Fitable operations that delegate to ThreadLocalUtils. Unlike the global context, it offers no
 * listing, restore or clear.
 */
package com.huawei.fitframework.sdk.context;

import com.huawei.fit.sdk.context.GetLocalContext;
import com.huawei.fit.sdk.context.PutLocalContext;
import com.huawei.fit.sdk.context.RemoveLocalContext;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;

import java.util.HashMap;
import java.util.Map;

/**
 * 上下文对象的标准注册实现。
 */
@FitableSuite
public class FitLocalContext {
    /**
     * This map is separate from the global context's map, so local and global entries never see
     * each other's keys.
     */
    private final ThreadLocal<Map<String, String>> localContext = ThreadLocal.withInitial(HashMap::new);

    /**
     * 获取指定Key的本地上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @return 表示Key对应的Value的字符串类型。
     */
    @Fitable(generic = GetLocalContext.class, id = "f33e901d0b814837971ec1a4bdcc3ecf")
    public String getLocalContext(String key) {
        // Returns null for a blank key as well as for a missing one.
        return ThreadLocalUtils.get(this.localContext, key).orElse(null);
    }

    /**
     * 添加指定Key、Value的本地上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @param value 表示Key对应的Value的字符串类型。
     * @return 表示是否成功添加的布尔类型。
     */
    @Fitable(generic = PutLocalContext.class, id = "a82ccebe5e3d4f059dfe09600069c831")
    public Boolean putLocalContext(String key, String value) {
        // A blank key returns false. A null value returns true but stores nothing.
        return ThreadLocalUtils.put(this.localContext, key, value);
    }

    /**
     * 移除指定Key的本地上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @return 表示是否成功移除的布尔类型。
     */
    @Fitable(generic = RemoveLocalContext.class, id = "9f83c1bf4b92465aa593a9ec48fbcef2")
    public Boolean removeLocalContext(String key) {
        // Removing the last entry drops this thread's map; the next access gets a fresh empty one.
        return ThreadLocalUtils.remove(this.localContext, key);
    }
}
