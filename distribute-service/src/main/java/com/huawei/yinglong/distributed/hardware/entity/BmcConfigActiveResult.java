package com.huawei.yinglong.distributed.hardware.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * BMC命令流转结果数据
 *
 */
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
public class BmcConfigActiveResult extends ActivityResult {
    /**
     * 概览参数
     */
    @Setter
    private List<DeployTaskDetailVo> overviews;
    /**
     * 统计结果
     */
    @Setter
    private TaskStatistics statistics;
    /**
     * 进度
     */
    @Setter
    private double progress;
    /**
     * 描述
     */
    @Setter
    private String description;
    /**
     * 任务结果
     */
    @Setter
    private ResultStatus status;
}
