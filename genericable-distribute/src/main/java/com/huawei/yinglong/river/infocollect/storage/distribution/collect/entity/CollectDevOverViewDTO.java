package com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单个设备的采集概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CollectDevOverViewDTO {
    /**
     * 采集进度
     */
    private double progress;

    /**
     * 采集状态
     */
    private String status;
}
