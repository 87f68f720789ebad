package com.huawei.fit.hakuna.system.worker;

import com.huawei.fit.hakuna.system.worker.entity.GenericableInfo;
import com.huawei.fit.hakuna.system.worker.entity.QueryGenericableInfosFilter;
import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

/**
 * 通过过滤条件{@link QueryGenericableInfosFilter}获取所有满足要求的GenericableInfo.
 */
@Genericable("b137f86fab684a60b2aff0f3b2bdab0e")
@FunctionalInterface
public interface QueryGenericableInfos {
    /**
     * 该服务的唯一标识.
     */
    String GENERIC_ID = "b137f86fab684a60b2aff0f3b2bdab0e";

    /**
     * 服务发布入口.
     *
     * @param filter 过滤条件接口{@link QueryGenericableInfosFilter}.
     * @return 返回满足过滤条件的GenericableInfo集合.
     */
    Map<String, GenericableInfo> process(QueryGenericableInfosFilter filter);
}
