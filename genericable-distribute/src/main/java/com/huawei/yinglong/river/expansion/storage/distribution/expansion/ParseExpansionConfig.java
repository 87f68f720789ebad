package com.huawei.yinglong.river.expansion.storage.distribution.expansion;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 解析配置文件接口
 */
@FunctionalInterface
@Genericable(ParseExpansionConfig.GENERIC_ID)
public interface ParseExpansionConfig {
    /**
     * 泛化id
     */
    String GENERIC_ID = "e038eaddfd744e189ca25403f36f33c3";

    /**
     * 解析配置
     *
     * @param path 路径
     * @param name 文件名
     * @return 应答
     */
    Response<String> process(String path, String name);
}
