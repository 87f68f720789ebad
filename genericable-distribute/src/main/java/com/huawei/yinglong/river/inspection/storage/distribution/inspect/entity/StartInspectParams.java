package com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 澜舟分布式存储巡检启动参数domain
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StartInspectParams {
    /**
     * 任务id
     */
    private String taskId;
    /**
     * 巡检场景
     */
    private String scene;
    /**
     * 收集参数
     */
    private List<CheckDevParams> checkDevParams;
}
