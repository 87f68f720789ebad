package com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 巡检任务概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskOverviewDTO {
    /**
     * 任务进度
     */
    private double progress;

    /**
     * 任务状态
     */
    private String status;

    /**
     * 各设备的巡检概览
     */
    private List<CheckdDevOverviewDTO> overviews;
}
