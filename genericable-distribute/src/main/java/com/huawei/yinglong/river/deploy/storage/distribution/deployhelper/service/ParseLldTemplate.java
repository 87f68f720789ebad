package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;

/**
 * 解析LLD模板
 */
@FunctionalInterface
@Genericable(ParseLldTemplate.GENERIC_ID)
public interface ParseLldTemplate {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "52da5737ec064e37918fd6b356aba45d";

    /**
     * 解析LLD模板文件
     *
     * @param taskId 任务id
     * @param lldFilePath LLD文件路径
     * @param scene 场景
     * @return 解析详情
     */
    Response<ParseDetail> process(String taskId, String lldFilePath, String scene);
}
