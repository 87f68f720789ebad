package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

import java.util.Map;

/**
 * update concurrent number
 *
 */
@Genericable("a1126723a6d91e0249a10867dc0b67ae")
@FunctionalInterface
public interface UpdateConcurrentNumber {
    String GENERIC_ID = "a1126723a6d91e0249a10867dc0b67ae";

    /**
     * update concurrent number for different storage
     * @param concurrentNumberMap map of concurrent number for every storage instances
     */
    Response<String> process(Map<String, Integer> concurrentNumberMap);
}
