package com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * LLD信息采集参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CollectLldDevParam {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 采集结果目录
     */
    private String resultDir;

    /**
     * 采集的设备id列表
     */
    private List<String> devIds;
}
