/*
 * Carries the outcome of a distributed network initialization activity, adding a progress value, a
 * status, task statistics, per-task detail rows and an error message to the ActivityResult base.
 * Lombok generates accessors, toString, both constructors and a builder that also covers the
 * inherited fields.
 */
package com.huawei.yinglong.distributed.deploy.entity;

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
 * 分布式网络初始化部署结果
 * @className: NetworkInitActiveResult
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class NetworkInitActiveResult extends ActivityResult {
    private double progress;

    private ResultStatus status;

    private TaskStatistics statistics;

    private List<DeployTaskDetailVo> overviews;

    /**
     * VersionCheckActiveResult has the same four fields above, and this result adds an error
     * message to them.
     */
    private String errMsg;
}
