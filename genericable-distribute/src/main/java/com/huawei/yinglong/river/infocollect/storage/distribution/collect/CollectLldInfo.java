package com.huawei.yinglong.river.infocollect.storage.distribution.collect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectLldDevParam;

/**
 * 启动LLD信息采集
 */
@FunctionalInterface
@Genericable(CollectLldInfo.GENERIC_ID)
public interface CollectLldInfo {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "e1adc3429af1473d8ddfd3e33f48a4fa";

    /**
     * 启动信息采集任务
     *
     * @param param 采集参数
     * @return 执行结果
     */
    Response<String> process(CollectLldDevParam param);
}
