package com.huawei.fit.broker.server;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 处理正常返回结果
 */
@FunctionalInterface
@Genericable("d5529ab96b4f440ea9861dc300689c8a")
public interface ConvertSuccessfulResponse {
    String GENERIC_ID = "d5529ab96b4f440ea9861dc300689c8a";

    /**
     * 转换正常返回的结果
     *
     * @param id 表示ID
     * @param result 表示正常返回的结果
     * @return 返回处理正常返回的结果信息
     */
    String process(String id, String result);
}
