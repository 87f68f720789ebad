package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ItemParams;

/**
 * 重试部署项
 */
@FunctionalInterface
@Genericable(RetryItem.GENERIC_ID)
public interface RetryItem {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "c515023b4dc94c519b4257249774b4b7";

    /**
     * 重试部署项
     *
     * @param params 部署项参数
     * @return 执行结果
     */
    Response<String> process(ItemParams params);
}
