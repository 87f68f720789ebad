package com.huawei.yinglong.drop.entity.task.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 任务执行统计
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskStatistics {
    /**
     * 成功数
     */
    private int successNum;

    /**
     * 失败数
     */
    private int failedNum;

    /**
     * 未执行数
     */
    private int noExecutedNum;

    /**
     * 执行中数
     */
    private int runningNum;
}
