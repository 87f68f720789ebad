package com.huawei.yinglong.river.expansion.storage.distribution.expansion;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiExpansionConfig;

/**
 * 查询扩容配置
 */
@FunctionalInterface
@Genericable(QueryExpansionConfig.GENERIC_ID)
public interface QueryExpansionConfig {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "8db72dc516514183a3b43407df069046";

    /**
     * 查询扩容配置信息
     *
     * @param id 任务id
     * @return 扩容配置
     */
    Response<MultiExpansionConfig> process(String id);
}
