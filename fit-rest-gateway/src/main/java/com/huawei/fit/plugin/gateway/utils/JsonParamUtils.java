package com.huawei.fit.plugin.gateway.utils;

import com.huawei.fitframework.core.common.util.StringUtils;

/**
 * 定义与 json 参数相关的工具类。
 * <p>用于处理 HTTP 请求中 json body 类型的请求。</p>
 *
 */
public class JsonParamUtils {
    private static final String JSON_KEY_PREFIX_DOLLAR = "$";
    private static final String JSON_KEY_PREFIX_DOLLAR_DOT = "$.";

    /**
     * 根据入参 key 生成出参 key。
     * <p>在 json path 搜索中，$ 表示根节点。</p>
     *
     * @param jsonKey 表示参数映射的 json key 的 {@link String}。
     * @return 表示生成之后的 json key 的 {@link String}。
     */
    public static String decorateJsonKey(String jsonKey) {
        if (jsonKey != null && jsonKey.startsWith(JSON_KEY_PREFIX_DOLLAR)) {
            return jsonKey;
        }
        return StringUtils.isBlank(jsonKey) ? JSON_KEY_PREFIX_DOLLAR : JSON_KEY_PREFIX_DOLLAR_DOT + jsonKey;
    }
}
