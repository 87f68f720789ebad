package com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单台设备的巡检概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckdDevOverviewDTO {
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
     * 巡检进度
     */
    private double progress;

    /**
     * 巡检状态
     */
    private String status;
}
