package com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单台设备的硬件评估概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HardwareEvaluationOverview {
    /**
     * 设备IP
     */
    private String ip;

    /**
     * 序列号
     */
    private String sn;

    /**
     * 主机名
     */
    private String hostName;

    /**
     * 型号
     */
    private String model;

    /**
     * 版本
     */
    private String version;

    /**
     * 评估进度
     */
    private double progress;

    /**
     * 评估状态
     */
    private String status;
}
