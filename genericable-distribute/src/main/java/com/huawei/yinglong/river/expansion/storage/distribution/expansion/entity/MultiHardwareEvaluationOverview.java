package com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 硬件评估任务概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiHardwareEvaluationOverview {
    /**
     * 各设备的评估概览
     */
    private List<HardwareEvaluationOverview> hardwareEvaluationOverview;

    /**
     * 任务进度
     */
    private double progress;

    /**
     * 任务状态
     */
    private String status;
}
